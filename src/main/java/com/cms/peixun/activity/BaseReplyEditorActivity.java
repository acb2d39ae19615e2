/*
 * Edits a reply made of text plus a list of attachments and returns both to the caller in the
 * result intent. onCreate reads the starting text, the attachments and the allow flags from the
 * launching intent, then fills an emoji-capable editor and a grid backed by AttachmentAdapter. It
 * presets a canceled result, so leaving without submitting returns nothing new. Adding an image or
 * video goes through a bottom popup menu, a permission check and startActivityForResult, and
 * onActivityResult turns the returned file into an Attachment with a fresh negative att_att_id.
 * Tapping a grid item plays audio through one shared AsyncMediaPlayer, opens an image gallery,
 * plays a video or opens the file, while submit writes the adapter list and trimmed text back into
 * the same intent.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.AsyncMediaPlayer.Command;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class BaseReplyEditorActivity extends BaseFragmentActivity {

    /**
     * Extra keys read from the launching intent; the content and attachments keys are also used to
     * write the edited values back into the result intent.
     */
    public static final String EXTRA_IN_ALLOW_ATTACHMENT = "allowAttachment";
    public static final String EXTRA_IN_ALLOW_ATTACHMENT_VOICE = "allowAttachmentVoice";
    public static final String EXTRA_IN_ALLOW_ATTACHMENT_VIDEO = "allowAttachmentVideo";
    public static final String EXTRA_IN_ALLOW_ATTACHMENT_IMAGE = "allowAttachmentImage";
    public static final String EXTRA_IN_ALLOW_CONTENT_FACE = "allowContentFace";
    /**
     * When this flag is false, submit refuses a reply that has neither text nor attachments; it
     * defaults to true, so empty replies pass unless the caller forbids them.
     */
    public static final String EXTRA_IN_CONTENT_ALLOW_EMPTY = "content_allow_empty";
    public static final String EXTRA_IN_TITLE = "title";
    public static final String EXTRA_IN_CONTENT = "content";
    public static final String EXTRA_IN_ARRAY_ATTACHMENTS = "attachments";
    /**
     * Request codes used by onActivityResult to tell the four pick and capture results apart;
     * codes it does not know go to the superclass.
     */
    private static final int REQUEST_CODE_PICKUP_PICTURE = 1;
    private static final int REQUEST_CODE_PICKUP_VIDEO = 2;
    private static final int REQUEST_CODE_CAPTURE_PICTURE = 3;
    private static final int REQUEST_CODE_CAPTURE_VIDEO = 4;
    /**
     * Pre-decremented before each newly added attachment, so the first added file gets -1, the
     * next -2 and so on. The value identifies an attachment when finding the tapped picture's
     * gallery index and serves as the player command id that toggles audio playback.
     */
    public int last_att_att_id = 0;
    /**
     * Server prefix joined to att_path and att_id to build URLs for attachments that came from the
     * server.
     */
    private String httpBase;
    private EmojiconEditText mEditorContent;

    private AttachmentAdapter m_attachmentAdapter;
    /**
     * Created on the first audio tap by play() and reused afterwards; onDestroy stops it.
     */
    private AsyncMediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_reply_editor);
        httpBase = Constants.getHttpBase(this);

        TextForTextToImage textForTextToImage = new TextForTextToImage(this);

        final Intent intent = getIntent();
        final String title = intent.getStringExtra(EXTRA_IN_TITLE);
        final String content = intent.getStringExtra(EXTRA_IN_CONTENT);
        // A missing list becomes an empty one so addAll below and the later list handling always
        // have a list to work with.
        ArrayList<Attachment> attachments = intent.getParcelableArrayListExtra(EXTRA_IN_ARRAY_ATTACHMENTS);
        if (attachments == null)
            attachments = new ArrayList<>();
        // Every allow flag defaults to true, so a caller only has to pass the flags it wants to
        // turn off.
        final boolean allowAttachment = intent.getBooleanExtra(EXTRA_IN_ALLOW_ATTACHMENT, true);
        final boolean allowAttachmentImage = intent.getBooleanExtra(EXTRA_IN_ALLOW_ATTACHMENT_IMAGE, true);
        final boolean allowAttachmentVideo = intent.getBooleanExtra(EXTRA_IN_ALLOW_ATTACHMENT_VIDEO, true);
        final boolean allowAttachmentVoice = intent.getBooleanExtra(EXTRA_IN_ALLOW_ATTACHMENT_VOICE, true);
        final boolean allowContentFace = intent.getBooleanExtra(EXTRA_IN_ALLOW_CONTENT_FACE, true);

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tv_base_reply_editor_title);

        // A null or empty title falls back to the fixed default title.
        titleBarView.setTitle(TextUtils.isEmpty(title) ? "回复" : title);

        mEditorContent = (EmojiconEditText) findViewById(R.id.et_base_reply_editor_content);


        // The starting text is shown after passing through textForTextToImage.replace rather than
        // as raw text.
        mEditorContent.setText(textForTextToImage.replace(content));
        // Puts the caret at the original content's length so typing continues after it; skipped
        // when the content is null or empty.
        if (!TextUtils.isEmpty(content))
            mEditorContent.setSelection(content.length());
        if (!allowAttachment)
            ((LinearLayout) findViewById(R.id.ll_attachment)).setVisibility(View.GONE);

        // Delete handler: removes the row at the position its Holder last recorded and refreshes
        // the grid so the remaining rows are refilled with their new positions.
        m_attachmentAdapter = new AttachmentAdapter(this, (adapter, position) -> {
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        });
        m_attachmentAdapter.addAll(attachments);
        View emptyView = findViewById(R.id.tv_base_reply_editor_no_attachments);
        NoScrollGridView gv_attachments = (NoScrollGridView) findViewById(R.id.gv_base_reply_editor_attachments);
        // The grid shows this view in place of the items whenever the adapter holds no
        // attachments.
        gv_attachments.setEmptyView(emptyView);
        gv_attachments.setAdapter(m_attachmentAdapter);
        gv_attachments.setOnItemClickListener((parent, view, position, id) ->
                onAttachmentItemClickListener(parent, view, position)
        );

        ((Button) findViewById(R.id.btn_base_reply_editor_submit)).setOnClickListener(v -> {
            // Rejects only when all three hold: the caller set allow-empty to false, the trimmed
            // text is empty, and no attachments remain. For example, whitespace-only text with one
            // attachment still submits.
            if (!intent.getBooleanExtra(EXTRA_IN_CONTENT_ALLOW_EMPTY, true) && TextUtils.isEmpty(mEditorContent.getText().toString().trim()) &&
                    m_attachmentAdapter.isEmpty()) {

                Toast.makeText(BaseReplyEditorActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The result reuses the launching intent, so every other extra the caller sent
                // comes back unchanged; the cast needs getList to hand back an ArrayList.
                intent.putParcelableArrayListExtra(EXTRA_IN_ARRAY_ATTACHMENTS, (ArrayList<? extends Parcelable>)
                        m_attachmentAdapter.getList());
                intent.putExtra(EXTRA_IN_CONTENT, mEditorContent.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ((ImageButton) findViewById(R.id.btn_base_reply_editor_add_voice)).setOnClickListener(v -> showRecordAudioDialog());
        if (!allowAttachmentVoice)
            ((FrameLayout) findViewById(R.id.fl_voice)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.btn_base_reply_editor_add_video)).setOnClickListener(v -> showSelectOrCaptureVideoDialog());
        if (!allowAttachmentVideo)
            ((FrameLayout) findViewById(R.id.fl_video)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.btn_base_reply_editor_add_picture)).setOnClickListener(v -> showSelectOrCaptureImageDialog());
        if (!allowAttachmentImage)
            ((FrameLayout) findViewById(R.id.fl_image)).setVisibility(View.GONE);
        ImageButton ib_face = (ImageButton) findViewById(R.id.btn_base_reply_editor_add_face);
        ib_face.setOnClickListener(v -> showSelectFaceDialog());
        if (!allowContentFace)
            ib_face.setVisibility(View.GONE);

        // Preset result: backing out returns RESULT_CANCELED with the untouched launching intent,
        // and submit overrides it with RESULT_OK.
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    protected void onDestroy() {
        // Stops any audio still playing so playback does not outlive the screen.
        if (player != null)
            player.stop();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch ignores a canceled result or missing data, so the attachment list changes
        // only on a successful pick or capture.
        if (requestCode == REQUEST_CODE_PICKUP_PICTURE) {
            if (resultCode != RESULT_OK)
                return;
            if (data == null)
                return;
            // Resolves the picked content to a file path; a null or empty path shows a toast and
            // adds nothing.
            String path = FileUtils.getPath(this, data);
            if (path == null || path.isEmpty()) {
                Toast.makeText(BaseReplyEditorActivity.this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            Attachment pic = new Attachment();
            pic.att_name = file.getName();
            pic.att_path = path;
            // Size is the file length in bytes, cast to int, so files of 2 GiB or more wrap
            // around.
            pic.att_size = (int) file.length();
            pic.att_ext = getExtName(file.getName());
            // Pre-decrement: with the counter at 0 this picture gets id -1 and the counter becomes
            // -1.
            pic.att_att_id = --last_att_att_id;
            m_attachmentAdapter.add(pic);
            m_attachmentAdapter.notifyDataSetChanged();

        } else if (requestCode == REQUEST_CODE_PICKUP_VIDEO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            String path = FileUtils.getPath(this, data);
            if (path == null || path.isEmpty()) {
                Toast.makeText(BaseReplyEditorActivity.this, "无法读取视频文件", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            Attachment video = new Attachment();
            video.att_name = file.getName();
            video.att_path = path;
            // For videos att_size holds the value from Util.getMediaMataTime instead of a byte
            // count, and the row formats it with calHMS2 rather than formatFileSize.
            video.att_size = (int) Util.getMediaMataTime(path);
            video.att_ext = getExtName(file.getName());
            video.att_att_id = --last_att_att_id;
            m_attachmentAdapter.add(video);
            m_attachmentAdapter.notifyDataSetChanged();

        } else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            if (resultCode != RESULT_OK)
                return;
            if (data == null)
                return;
            // Unique name from the current time in milliseconds, for example
            // tmp_cap_1700000000000.jpg, inside the chat_input/image folder of the app cache.
            String path = getCacheDir().getAbsolutePath() + File.separator +
                    "chat_input" + File.separator + "image" +
                    File.separator + String.format("tmp_cap_%d.jpg",
                    new Date().getTime());

            File file = new File(path);

            // Removes any file left with the same name, then creates the chat_input/image folders
            // so the FileOutputStream below can open the file.
            if (file.exists()) {
                file.delete();
            }
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            try {
                // The camera was started without an output location, so its result arrives only as
                // a small bitmap in the "data" extra; no extras or no bitmap counts as an
                // unreadable picture.
                Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (photo == null) {
                    Toast.makeText(BaseReplyEditorActivity.this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                OutputStream outStream = new FileOutputStream(file);
                // Writes the bitmap as JPEG at quality 100; the stream is closed before
                // file.length() is read, so the size counts every written byte.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();

                Attachment pic = new Attachment();
                pic.att_name = file.getName();
                pic.att_path = path;
                pic.att_size = (int) file.length();
                pic.att_ext = getExtName(file.getName());
                pic.att_att_id = --last_att_att_id;
                m_attachmentAdapter.add(pic);
                m_attachmentAdapter.notifyDataSetChanged();

            } catch (IOException e) {
                Toast.makeText(BaseReplyEditorActivity.this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {//录制完成之后回调
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            // The recorder reports the finished file through its "path" extra; that path becomes
            // the attachment's path and name source.
            String path = data.getStringExtra("path");
            File file = new File(path);
            Attachment video = new Attachment();
            video.att_name = file.getName();
            video.att_path = path;
            video.att_size = (int) Util.getMediaMataTime(path);
            video.att_ext = getExtName(file.getName());
            video.att_att_id = --last_att_att_id;
            m_attachmentAdapter.add(video);
            m_attachmentAdapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Returns the extension with its dot from the last dot onward, for example "a.b.jpg" gives
     * ".jpg"; a name without a dot gives an empty string. Util.getAttachmentType and the server
     * URLs both rely on the dot being kept.
     */
    private static String getExtName(String filename) {
        if (filename.lastIndexOf(".") >= 0) {
            return filename.substring(filename.lastIndexOf("."));
        }
        return "";
    }

    /**
     * Bottom menu for adding a video: menu id 0 picks one from the gallery after a storage check,
     * and recording needs the video permission check.
     */
    private void showSelectOrCaptureVideoDialog() {
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "从相册选择"));
        menus.add(new DialogUtils.Menu(1, "使用相机录制"));
        menus.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu menu : menus) {
            // Gives each menu entry a 15 dp bottom spacing, converted to pixels for the current
            // screen.
            menu.bottom = DisplayUtil.dip2px(BaseReplyEditorActivity.this, 15);
        }
        DialogUtils.showPopupMenuFromBottom(BaseReplyEditorActivity.this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (menu.id == 0) {//选择视频
                    PermissionUtils.checkStorage(BaseReplyEditorActivity.this,
                            hasPermission -> {

                                if (hasPermission) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("video/*");
                                    // The chosen video comes back to the PICKUP_VIDEO branch of
                                    // onActivityResult.
                                    startActivityForResult(intent, REQUEST_CODE_PICKUP_VIDEO);
                                }
                            });

                } else {//录制视频
                    // The target file name and its chat_input/video folder are prepared before the
                    // permission check, so the recorder gets a fresh, empty path.
                    String path = getCacheDir().getAbsolutePath() + File.separator +
                            "chat_input" + File.separator + "video" +
                            File.separator + String.format("tmp_cap_%d.mp4",
                            new Date().getTime());
                    final File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    Objects.requireNonNull(file.getParentFile()).mkdirs();
                    PermissionUtils.checkVideo(BaseReplyEditorActivity.this,
                            hasPermission -> {

                                if (hasPermission) {
                                    // Maximum recording length read from shared preferences, 60
                                    // when never set, and passed to the recorder as "max".
                                    int recordTimeLength = SharedPreferencesUtils.getInstance(BaseReplyEditorActivity.this)
                                            .getParam("RECORD_VIDEO_TIME_LENGTH", 60);//录制时长
                                    Intent intent = new Intent(BaseReplyEditorActivity.this, FFmpegRecordActivity.class);
                                    intent.putExtra("max", recordTimeLength);
                                    intent.putExtra("file", file.getAbsolutePath());
                                    intent.putExtra("fileName", file.getName());
                                    // The recorder's result comes back to the CAPTURE_VIDEO
                                    // branch, which reads the "path" extra.
                                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_VIDEO);
                                }
                            });

                }
            }
        });
    }

    /**
     * Bottom menu for adding a picture: id 0 picks from the gallery after a storage check, id 1
     * takes a photo after a camera check, and any other id does nothing.
     */
    private void showSelectOrCaptureImageDialog() {
        final List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "从相册选择"));
        menus.add(new DialogUtils.Menu(1, "使用相机拍照"));
        menus.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu menu : menus) {
            menu.bottom = DisplayUtil.dip2px(BaseReplyEditorActivity.this, 15);
        }
        DialogUtils.showPopupMenuFromBottom(BaseReplyEditorActivity.this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (menu.id == 0) {//选择图片
                    PermissionUtils.checkStorage(BaseReplyEditorActivity.this,
                            hasPermission -> {
                                if (hasPermission) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, REQUEST_CODE_PICKUP_PICTURE);
                                }
                            });

                } else if (menu.id == 1) {//拍照
                    PermissionUtils.checkCamera(BaseReplyEditorActivity.this,
                            hasPermission -> {
                                if (hasPermission) {
                                    // No output location is given, which is why the
                                    // CAPTURE_PICTURE branch reads the photo from the result's
                                    // "data" bitmap.
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
                                }
                            });

                }
            }
        });
    }

    private void showRecordAudioDialog() {

    }

    private void showSelectFaceDialog() {
        // Hands the editor to the face choice dialog so a chosen face goes into this reply's text.
        DialogUtils.showFaceChoiceDialog(this, "表情", mEditorContent);
    }

    /**
     * Routes a tap by the type Util.getAttachmentType derives from the extension: audio plays
     * inline, images open a gallery, videos open the player, anything else is opened as a file or
     * URL.
     */
    private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {

        AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
        final Attachment attachment = adapter.getItem(position);
        switch (Util.getAttachmentType(attachment.att_ext)) {
            case "audio": //音频
                // The row's Holder comes from the view tag set in getView; its size text and icon
                // are handed to play() so progress updates land on that row.
                AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) view.getTag();
                play(attachment, holder.tv_size, holder.iv_icon);
                break;
            case "image": {//图片
                // Builds URLs for the image attachments only and finds the tapped one's index
                // among them. For example, with [video, image A, audio, image B], tapping B gives
                // the list [A, B] and index 1.
                ArrayList<String> array = new ArrayList<>();
                int clickedIndex = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    final Attachment pic = adapter.getItem(i);
                    if (Util.getAttachmentType(pic.att_ext).equals("image")) {
                        String url;
                        // A non-empty att_id marks a server attachment, whose URL is httpBase,
                        // path, id and extension joined with no separators; a local file gets its
                        // path plus type and from=local query parameters.
                        if (!TextUtils.isEmpty(pic.att_id)) {   //本地可以获取到id, 表示是下载的数据
                            url = String.format("%s%s%s%s", httpBase, pic.att_path, pic.att_id, pic.att_ext);
                        } else {
                            url = pic.att_path + "?type=" + pic.att_ext + "&from=local";
                        }
                        array.add(url);
                        // Matching uses att_att_id rather than position, because positions count
                        // every attachment and the gallery list holds images only.
                        if (attachment.att_att_id == pic.att_att_id) {
                            // position within the image-only list
                            clickedIndex = array.size() - 1;
                        }
                    }
                }

                if (array.size() == 0)
                    return;

                Intent intent = new Intent(BaseReplyEditorActivity.this, MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", clickedIndex);
                intent.putExtra("pic_list", array);
                startActivity(intent);
            }
            break;
            case "video": { //视频
                String url;
                // A local video plays straight from its path; a server video uses the same joined
                // URL form as server images.
                if (TextUtils.isEmpty(attachment.att_id)) {
                    url = attachment.att_path;
                } else {
                    url = String.format("%s%s%s%s", httpBase, attachment.att_path, attachment.att_id, attachment.att_ext);
                }
                Intent intent = new Intent(BaseReplyEditorActivity.this, PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", url);
                startActivity(intent);
            }
            break;
            default: { //其它
                String url;
                // A server file is handed to any app that can view its URL, and the break inside
                // the block leaves the switch before the local branch, which opens the local file
                // through FileUtils.open.
                if (TextUtils.isEmpty(attachment.att_id)) {
                    url = attachment.att_path;
                } else {
                    url = String.format("%s%s%s%s", httpBase, attachment.att_path, attachment.att_id, attachment.att_ext);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                }
                File file = new File(url);
                FileUtils.open(BaseReplyEditorActivity.this, file);
            }
            break;
        }
    }

    /**
     * Toggles inline audio. When a previous command exists, a playing clip is stopped and its row
     * is reset to show the full length and the first animation frame; if that clip is the one
     * tapped again, the method returns, so a second tap just stops it. Otherwise, and on the very
     * first tap when the player and its listeners are created, the tapped clip starts playing.
     */
    private void play(final Attachment att, TextView tv_size, ImageView iv_anim) {
        if (player != null) {

            Command lastCommand = player.getLastCommand();
            if (lastCommand != null) {
                boolean stop = false;
                if (player.isPlaying()) {
                    player.stop();
                    // Compares the last command's id with the tapped att_att_id, the id that was
                    // passed to player.play below.
                    stop = (lastCommand.id == att.att_att_id);
                }
                if (lastCommand.args != null) {
                    // The args list is always built by this method as attachment, size text,
                    // animated icon, and the casts here and in every listener depend on that
                    // order.
                    Attachment lastatt = (Attachment) lastCommand.args.get(0);
                    ((TextView) lastCommand.args.get(1)).setText(Util.calHMS2(false, lastatt.att_size));
                    ImageView ivAnim = (ImageView) lastCommand.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivAnim.getDrawable()).stop();
                        ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                    }
                }
                if (stop)
                    return;
            }
        } else {
            // Created once with its listener; later taps reuse this player and this listener.
            player = new AsyncMediaPlayer("ReplyAdapter");
            player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

                @Override
                public void onPlayProgress(Command cmd, int progress, int duration) {
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, progress / 1000));
                    ImageView ivAnim = (ImageView) cmd.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        // Starts the icon animation only when it is not already running, so
                        // repeated progress callbacks do not restart it from frame 0.
                        if (!((AnimationDrawable) ivAnim.getDrawable()).isRunning()) {
                            ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) ivAnim.getDrawable()).start();
                        }
                    }
                }

                @Override
                public void onPlayStop(Command cmd) {
                    Attachment att = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, att.att_size));
                    ImageView ivAnim = (ImageView) cmd.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivAnim.getDrawable()).stop();
                        ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayPrepared(Command cmd) {
                    ImageView ivAnim = (ImageView) cmd.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                        ((AnimationDrawable) ivAnim.getDrawable()).start();
                    }
                }

                @Override
                public void onPlayCompletion(Command cmd) {
                    Attachment att = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, att.att_size));

                    ImageView ivAnim = (ImageView) cmd.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivAnim.getDrawable()).stop();
                        ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayError(Command cmd) {
                    Attachment att = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, att.att_size));
                    ImageView ivAnim = (ImageView) cmd.args.get(2);
                    if (ivAnim.getDrawable() != null && ivAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivAnim.getDrawable()).stop();
                        ((AnimationDrawable) ivAnim.getDrawable()).selectDrawable(0);
                    }
                }
            });
        }
        String uri;
        // A local clip plays from its path, and a server clip streams from the DownloadFile
        // endpoint by att_id.
        if (TextUtils.isEmpty(att.att_id)) {
            uri = att.att_path;
        } else
            uri = String.format("%s/Attachment/DownloadFile/%s", httpBase, att.att_id);

        ArrayList<Object> args = new ArrayList<>();
        args.add(att);
        args.add(tv_size);
        args.add(iv_anim);
        // att_att_id becomes the command id that the next tap compares against, and args carries
        // the row's views so the callbacks can update them.
        player.play(this, uri, false, AudioManager.STREAM_MUSIC, att.att_att_id, args);
    }

    /**
     * Called by a row's delete button with the adapter and the row's current position.
     */
    public interface OnDeleteAttachmentListener {
        void onDelete(AttachmentAdapter adapter, int position);
    }

    /**
     * One attachment, passed between screens through the EXTRA_IN_ARRAY_ATTACHMENTS list.
     * writeToParcel and the Parcel constructor must handle the fields in the same order.
     * cached_video is not written, so a copy rebuilt from a parcel starts without a thumbnail and
     * the adapter makes it again.
     */
    public static class Attachment implements Parcelable {
        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel in) {
                return new Attachment(in);
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };
        public String att_name;   //显示名称
        public String att_path;   //路径
        public String att_ext;    //扩展名
        /**
         * Holds a byte count for pictures and other files but the getMediaMataTime value for video
         * and audio, which the row formats as a time.
         */
        public int att_size;      //大小
        /**
         * Empty for files added on this device; the URL building and thumbnail code use that to
         * choose between a local path and a server URL.
         */
        public String att_id;     //服务器返回的id
        /**
         * Video thumbnail kept after the first background extraction so a refilled row does not
         * decode the video again.
         */
        Bitmap cached_video;
        /**
         * Identity used to find the tapped picture in the gallery list and as the audio player's
         * command id.
         */
        public int att_att_id;
        public Attachment() {

        }

        protected Attachment(Parcel in) {
            att_name = in.readString();
            att_path = in.readString();
            att_ext = in.readString();
            att_size = in.readInt();
            att_id = in.readString();
            att_att_id = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(att_name);
            dest.writeString(att_path);
            dest.writeString(att_ext);
            dest.writeInt(att_size);
            dest.writeString(att_id);
            dest.writeInt(att_att_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Feeds the attachment grid: getView builds a row and stores its Holder as the view tag, and
     * fillView forwards to that Holder. Deletion goes back through the listener given at
     * construction.
     */
    private class AttachmentAdapter extends BaseAdapter<Attachment, AttachmentAdapter.Holder> {

        private final OnDeleteAttachmentListener onDeleteAttachmentListener;

        private final DisplayImageOptions imageOptions;

        public AttachmentAdapter(Context context, OnDeleteAttachmentListener onDeleteAttachmentListener) {
            super(context);
            this.onDeleteAttachmentListener = onDeleteAttachmentListener;

            // The same placeholder is shown while loading, for an empty URI and on failure; loaded
            // images are cached in memory and on disk and drawn with rounded corners of radius 20.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)         // resource or drawable
                    .showImageForEmptyUri(R.mipmap.tag_no_result)     // resource or drawable
                    .showImageOnFail(R.mipmap.tag_no_result)       // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }

        @Override
        protected View getView(int position) {
            // Inflates a fresh row on every call; the Holder kept as the tag is what the audio tap
            // handler reads back.
            View convertView = mInflater.inflate(R.layout.activity_base_reply_editor_attachment_item, null);
            convertView.setTag(new AttachmentAdapter.Holder(convertView));
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, Attachment item, int position) {
            holder.fillView(item, position);
        }

        public class Holder {
            private final ImageView iv_icon;
            private final TextView tv_size;
            private final TextView tv_name;
            private final ImageView iv_video_play;
            /**
             * Refreshed on each fillView so the delete button reports the row's current position
             * after earlier rows are removed.
             */
            private int m_position;
            public Holder(View itemView) {
                ImageView btn_delete_attachment = (ImageView) itemView
                        .findViewById(R.id.btn_base_reply_editor_attachment_item_delete);
                btn_delete_attachment.setOnClickListener(v -> {
                    if (onDeleteAttachmentListener != null) {
                        onDeleteAttachmentListener.onDelete(AttachmentAdapter.this, m_position);
                    }
                });
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_base_reply_editor_attachment_item_icon);
                iv_video_play = (ImageView) itemView.findViewById(R.id.iv_base_reply_editor_attachment_item_video_play);
                tv_size = (TextView) itemView.findViewById(R.id.tv_base_reply_editor_attachment_item_size);
                tv_name = (TextView) itemView.findViewById(R.id.tv_base_reply_editor_attachment_item_name);
            }

            public void fillView(Attachment att, int position) {
                this.m_position = position;

                tv_name.setText(att.att_name);

                // Each type sets the icon, the size text and whether the video play badge shows;
                // audio and video format att_size as a time, the rest as a file size.
                switch (Util.getAttachmentType(att.att_ext)) {
                    case "audio":
                        iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.calHMS2(false, att.att_size));
                        break;
                    case "image":
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(att.att_size));
                        if (TextUtils.isEmpty(att.att_id)) {
                            // A local picture is loaded straight from its path through the
                            // ImageView.
                            iv_icon.setImageURI(Uri.parse(att.att_path));
                        } else {
                            // A server picture uses the same joined URL as the gallery and loads
                            // through ImageLoader with the options above.
                            String url = String.format("%s%s%s%s", httpBase, att.att_path, att.att_id, att.att_ext);
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                        }
                        break;
                    case "video":
                        iv_video_play.setVisibility(View.VISIBLE);
                        tv_size.setText(Util.calHMS2(false, att.att_size));
                        if (TextUtils.isEmpty(att.att_id)) {
                            if (att.cached_video == null) {
                                // Extracts the thumbnail of a local video off the UI thread,
                                // showing the placeholder first and the result when done.
                                new AsyncTask<String, Void, Bitmap>() {
                                    // Weak reference so the task does not keep the row's image
                                    // view alive after it leaves the screen.
                                    private final WeakReference<ImageView> iv = new WeakReference<>(iv_icon);

                                    @Override
                                    protected void onPreExecute() {
                                        if (iv != null && iv.get() != null) {
                                            iv.get().setImageResource(R.mipmap.tag_no_result);
                                        }
                                    }

                                    @Override
                                    protected Bitmap doInBackground(String... paths) {
                                        return getVideoThumbnail(paths[0], 100, 100, MediaStore.Images.Thumbnails.MINI_KIND);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap result) {
                                        // The thumbnail is cached on the attachment even if the
                                        // view is gone, so the next fill shows it at once.
                                        att.cached_video = result;
                                        if (iv != null && iv.get() != null) {
                                            iv.get().setImageBitmap(result);
                                        }
                                    }
                                }.execute(att.att_path);
                            } else {
                                iv_icon.setImageBitmap(att.cached_video);
                            }
                        } else {
                            // A server video's thumbnail comes from the downloadpic endpoint by
                            // att_id.
                            String url = String.format("%s/attachment/downloadpic/%s", httpBase, att.att_id);
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                        }
                        break;
                    default:
                        // Other types get an icon chosen by Util.setAttImage from the extension.
                        Util.setAttImage(iv_icon, att.att_ext);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(att.att_size));
                        break;
                }
            }


            /**
             * Takes a frame of the video at the requested kind, then crops and scales it to width
             * by height, 100 by 100 here; OPTIONS_RECYCLE_INPUT frees the full-size frame once the
             * smaller one is made.
             */
            private Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                return bitmap;
            }

        }
    }

}
