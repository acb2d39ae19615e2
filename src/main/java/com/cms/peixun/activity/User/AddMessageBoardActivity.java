/*
 * Lets the user write a message to another user, whose id must arrive in the teacherUserId extra,
 * attach pictures, videos or other files picked from storage or captured, and post it. Attachments
 * live in an AttachmentAdapter whose last item is an add tile (view_type 1); new files are
 * inserted just before it, and the tile shows no delete button. On submit, doUploadAttachment
 * uploads each attachment that still lacks a server id, one at a time, calling itself again after
 * every success. Only when none remain does addNewFeedBack check the text and post it with the
 * comma-joined ids. Tapping an attachment previews it, and audio plays through one lazily created
 * AsyncMediaPlayer whose commands carry the tapped item's views.
 */
package com.cms.peixun.activity.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 新增留言
 */
public class AddMessageBoardActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the id of the user the message goes to; onCreate closes the screen when
     * it is missing or not positive.
     */
    public static final String EXTRA_TEACHER_USERID = "teacherUserId";

    // 变量
    private final int REQUEST_CODE_PICKUP_PICTURE = 1;
    /**
     * These request codes route onActivityResult: gallery picture, gallery video, camera picture
     * and in-app video recorder. Any other code is passed to the superclass.
     */
    private final int REQUEST_CODE_PICKUP_VIDEO = 2;
    private final int REQUEST_CODE_CAPTURE_PICTURE = 3;
    private final int REQUEST_CODE_CAPTURE_VIDEO = 4;
    /**
     * Read from shared preferences with a default of 0 and sent as the userId of every upload.
     */
    private int m_MyUserId = 0;
    private int m_TeacherUserId = 0;                                // 对方用户编号
    private AttachmentAdapter m_attachmentAdapter;                  // 附件适配器

    /**
     * Created on the first audio tap in play and then reused, so its single listener serves every
     * later audio item.
     */
    private AsyncMediaPlayer player;

    // 控件
    private EditText et_content;                                    // 留言内容
    private Button btn_submit;                                     // 提交按钮
    /**
     * Base address that server-relative attachment paths and ids are appended to when building
     * remote image, video, audio and file URLs.
     */
    private String httpBase;

    /**
     * The teacher id is checked before setContentView, so an invalid launch finishes without
     * inflating any views or wiring listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpBase = Constants.getHttpBase(this);

        m_TeacherUserId = getIntent().getIntExtra(EXTRA_TEACHER_USERID,0);
        if (m_TeacherUserId <= 0) {
            finish();
            return;
        }
        m_MyUserId = SharedPreferencesUtils.getInstance(this).getParam("LOGIN_USER_ID", 0);

        setContentView(R.layout.activity_user_detail_add_message_board);

        // 我的留言
        Button btn_user_detail_add_message_board_my_message = findViewById(R.id.btn_user_detail_add_message_board_my_message);
        // Opens the message list for the same teacher, with isMyOwnerMessage set so that screen
        // can show this user's own messages.
        btn_user_detail_add_message_board_my_message.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.setClass(AddMessageBoardActivity.this,MessageBoardListActivity.class);
            intent.putExtra("teacherUserId",m_TeacherUserId);
            intent.putExtra("isMyOwnerMessage",true);
            startActivity(intent);
        });

        // 留言内容
        et_content = findViewById(R.id.et_user_detail_add_message_board_content);

        // 评论的附件适配器
        m_attachmentAdapter = new AttachmentAdapter(this, (adapter, position) -> {
            // The position comes from the tapped row's holder, which only non-tile rows can
            // report, because the tile hides its delete button. Removing by position and then
            // notifying redraws the grid with the tile still last.
            m_attachmentAdapter.remove(position);
            m_attachmentAdapter.notifyDataSetChanged();
        });
        // 添加首项
        Attachment info = new Attachment();
        // view_type 1 marks the add tile. It is added first and every new attachment is inserted
        // before it, so it stays the last item, which addNewFeedBack relies on when it skips the
        // final entry.
        info.view_type = 1;
        m_attachmentAdapter.add(info);

        NoScrollGridView gv_user_detail_add_message_board_attachments = (NoScrollGridView) findViewById(R.id.gv_user_detail_add_message_board_attachments);
        gv_user_detail_add_message_board_attachments.setAdapter(m_attachmentAdapter);
        gv_user_detail_add_message_board_attachments.setOnItemClickListener((parent, view, position, id) -> {
            // The handler reads the adapter back from the parent, and for audio it reads the row's
            // Holder from the view tag.
            onAttachmentItemClickListener(parent, view, position);
        });

        // 提交按钮
        btn_submit = findViewById(R.id.btn_user_detail_add_message_board_submit);
        btn_submit.setOnClickListener((v) -> {
            // Disabled until the request resolves, so repeated taps cannot start parallel upload
            // chains. It is re-enabled on empty content, a failed upload or a failed post.
            btn_submit.setEnabled(false);
            doUploadAttachment(new OnAllAttachmentUploadComplete() {
                @Override
                void onComplete() {
                    // Runs only after every attachment has a server id, so the text is checked
                    // after the uploads. Uploaded ids stay on the items, so a retry after an
                    // empty-text rejection skips files already sent.
                    addNewFeedBack();
                }
            });
        });

    }

    /**
     * Returns the extension with its dot, taken from the last dot, or an empty string when there
     * is none. For example "clip.mp4" gives ".mp4", "a.tar.gz" gives ".gz" and "README" gives "".
     */
    private static String getExtName(String fileName) {
        if (fileName.lastIndexOf(".") >= 0)
            return fileName.substring(fileName.lastIndexOf("."));
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKUP_PICTURE) {
            // Every branch ignores a cancelled result or a null intent, so backing out of a picker
            // or camera leaves the list unchanged.
            if (resultCode != RESULT_OK) return;
            if (data == null) return;
            // FileUtils.getPath turns the returned intent into a filesystem path. A null or empty
            // result means the file cannot be read, and nothing is added.
            String filePathColumn = FileUtils.getPath(this, data);
            if (filePathColumn == null || filePathColumn.isEmpty()) {
                Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(filePathColumn);
            Attachment newAttachment = new Attachment();
            newAttachment.att_name = file.getName();
            newAttachment.att_path = filePathColumn;
            // For pictures and other files att_size holds the byte length, cast to int; the
            // adapter shows it with formatFileSize.
            newAttachment.att_size = (int) file.length();
            newAttachment.att_ext = getExtName(file.getName());
            // Inserting at getCount() - 1 puts the new item just before the add tile. For example,
            // with [photo, tile] the count is 2, the insert goes at index 1, and the list becomes
            // [photo, new, tile].
            m_attachmentAdapter.insert(newAttachment, m_attachmentAdapter.getCount() - 1);
            m_attachmentAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_PICKUP_VIDEO) {
            if (resultCode != RESULT_OK) return;
            if (data == null) return;
            String filePathColumn = FileUtils.getPath(this, data);
            if (filePathColumn == null || filePathColumn.isEmpty()) {
                Toast.makeText(this, "无法读取视频文件", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(filePathColumn);
            Attachment newAttachment = new Attachment();
            newAttachment.att_name = file.getName();
            newAttachment.att_path = filePathColumn;
            // For videos att_size holds the value from getMediaMataTime instead of a byte count,
            // and the adapter formats it with calHMS2 like an audio duration.
            newAttachment.att_size = (int) Util.getMediaMataTime(filePathColumn);
            newAttachment.att_ext = getExtName(file.getName());
            m_attachmentAdapter.insert(newAttachment, m_attachmentAdapter.getCount() - 1);
            m_attachmentAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            if (resultCode != RESULT_OK) return;
            if (data == null) return;
            // The camera is started without an output location, so the Bitmap in the result's
            // "data" extra is written to a new JPEG in the cache. The millisecond timestamp makes
            // the name unique for each capture.
            String filePathColumn = AddMessageBoardActivity.this.getCacheDir().getAbsolutePath() +
                    File.separator + "chat_input" + File.separator + "image" + File.separator +
                    String.format("tmp_cap_%d.jpg", new Date().getTime());
            File file = new File(filePathColumn);
            if (file.exists()) file.delete();
            // Creates the chat_input/image folder on the first capture so that the
            // FileOutputStream below can open the file.
            if (!Objects.requireNonNull(file.getParentFile()).exists()) file.getParentFile().mkdirs();
            try {
                Bitmap extra = (Bitmap) Objects.requireNonNull(data).getExtras().get("data");
                OutputStream os = new FileOutputStream(file);
                // JPEG at quality 100. file.length() is read only after close, so att_size
                // reflects the finished file.
                extra.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
                Attachment newAttachment = new Attachment();
                newAttachment.att_name = file.getName();
                newAttachment.att_path = filePathColumn;
                newAttachment.att_size = (int) file.length();
                newAttachment.att_ext = getExtName(file.getName());
                m_attachmentAdapter.insert(newAttachment, m_attachmentAdapter.getCount() - 1);
                m_attachmentAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {
            if (resultCode != RESULT_OK) return;
            if (data == null) return;

            // The recorder started by showSelectOrCaptureVideoDialog returns the path of the
            // recorded file in its "path" extra.
            String filePathColumn = data.getStringExtra("path");
            File file = new File(filePathColumn);
            Attachment newAttachment = new Attachment();
            newAttachment.att_name = file.getName();
            newAttachment.att_path = filePathColumn;
            newAttachment.att_size = (int) Util.getMediaMataTime(filePathColumn);
            newAttachment.att_ext = getExtName(file.getName());
            m_attachmentAdapter.insert(newAttachment, m_attachmentAdapter.getCount() - 1);
            m_attachmentAdapter.notifyDataSetChanged();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传附件
     */
    private void doUploadAttachment(final OnAllAttachmentUploadComplete onAllAttachmentUploadComplete) {
        // Finds the first real attachment, skipping the tile, whose att_att_id is still 0, meaning
        // it has no server id yet. Items that already have an id are skipped, so each file is
        // uploaded once per screen.
        Attachment toUploadAttachment = null;
        for (int i = 0; i < m_attachmentAdapter.getCount(); i++) {
            Attachment attachment = m_attachmentAdapter.getItem(i);
            if (attachment.view_type == 1) continue;
            if (attachment.att_att_id == 0) {
                toUploadAttachment = attachment;
                break;
            }
        }

        // With no attachments, or all of them uploaded, this calls the completion callback at
        // once. That makes a submit with no files go straight to addNewFeedBack.
        if (toUploadAttachment == null) {
            // 所有附件上传完成
            onAllAttachmentUploadComplete.onComplete();
            return;
        }

        final Attachment attachment = toUploadAttachment;
        HashMap<String, String> params = new HashMap<>();
        // Form fields sent with each file: a fixed module id and the logged-in user's id.
        params.put("modelId", "26");//上传到哪个模块
        params.put("userId", m_MyUserId + "");

        NetManager net = new NetManager(this);

        // The chain moves on only when an upload succeeds. A failed upload re-enables submit.
        net.uploadFile("/Attachment/UploadFile", params, new File(toUploadAttachment.att_path), new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(AddMessageBoardActivity.this, "附件上传失败,请检查网络", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
            }
            @Override
            public void onSuccess(Response<String> response) {
                String respString = response.body();

                JSONObject jsonObject = JSON.parseObject(respString);
                JSONArray DataArray = jsonObject.getJSONArray("Data");
                // The new server id is taken from the first element of the Data array in the
                // response and stored on the attachment. That marks it as uploaded, so the next
                // pass of the search above moves on to the following file.
                attachment.att_att_id = DataArray.getJSONObject(0).getIntValue("id");

                // Calling itself again uploads the files one after another in list order. For
                // example, with [A, B, tile] A is uploaded, then B, and a third pass finds nothing
                // and fires onComplete.
                doUploadAttachment(onAllAttachmentUploadComplete);
            }
        });
    }

    /**
     * 增加留言
     */
    final void addNewFeedBack() {
        // The check trims the text, so whitespace alone is rejected, but the untrimmed text is
        // what gets posted.
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Toast.makeText(this,"留言内容不能为空",Toast.LENGTH_SHORT).show();
            btn_submit.setEnabled(true);
            return;
        }

        StringBuilder builder = new StringBuilder();
        // The loop stops at getCount() - 1 to leave out the trailing add tile. A comma follows
        // every id but the last. For example, with ids 12 and 34 plus the tile, the count is 3 and
        // the result is "12,34"; with only the tile the string is empty.
        for (int i = 0; i < m_attachmentAdapter.getCount() - 1; i++) {
            Attachment attachment = m_attachmentAdapter.getItem(i);
            builder.append(attachment.att_att_id);
            if (i < m_attachmentAdapter.getCount() - 2) {
                builder.append(",");
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("AttachmentIds", builder.toString());
        params.put("FeedContent", et_content.getText().toString());
        params.put("TeacherUserId", m_TeacherUserId + "");
        NetManager net = new NetManager(this);
        // On success the button stays disabled and the screen closes once the user confirms the
        // dialog. On failure the button is enabled again for a retry, and the uploaded ids are
        // kept.
        net.post("addNewFeedBack", "/api/Bug/AddNewFeedBack", params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(AddMessageBoardActivity.this, "留言失败,请检查网络", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
            }

            @Override
            public void onSuccess(Response<String> response) {
                DialogUtils.showSingleButtonAlterDialog(AddMessageBoardActivity.this, "提示", "留言发送成功", new DialogUtils.DefaultOnDialogListener<Void>() {
                    @Override
                    public void onDialogSubmit(Void data) {
                        finish();
                    }
                });

            }
        });


    }

    /**
     * 选择或者拍摄视频
     */
    private void showSelectOrCaptureVideoDialog() {
        // Each menu entry gets 15dp of bottom spacing, converted to pixels for the device.
        List<DialogUtils.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtils.Menu(0, "从相册选择"));
        menuList.add(new DialogUtils.Menu(1, "使用相机录制"));
        menuList.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu menu : menuList) {
            menu.bottom = DisplayUtil.dip2px(this, 15);
        }
        DialogUtils.showPopupMenuFromBottom(this, menuList, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                // Entry 0 opens the system content picker for any video type once storage
                // permission is granted. The result comes back under REQUEST_CODE_PICKUP_VIDEO.
                if (menu.id == 0) {
                    PermissionUtils.checkStorage(AddMessageBoardActivity.this, granted -> {
                        if (granted){
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/*");
                            startActivityForResult(intent, REQUEST_CODE_PICKUP_VIDEO);
                        }
                    });
                } else {
                    // Prepares a unique path in the cache's chat_input/video folder before the
                    // permission check. Any old file with that name is removed and the parent
                    // folders are created, so the recorder can write there.
                    String filePathColumn = AddMessageBoardActivity.this.getCacheDir().getAbsolutePath() +
                            File.separator + "chat_input" + File.separator + "video" + File.separator +
                            String.format("tmp_cap_%d.mp4", new Date().getTime());
                    final File file = new File(filePathColumn);
                    if (file.exists()) {
                        file.delete();
                    }
                    Objects.requireNonNull(file.getParentFile()).mkdirs();

                    PermissionUtils.checkVideo(AddMessageBoardActivity.this, granted -> {
                        if (granted){
                            // The recording limit comes from shared preferences, 60 when unset. It
                            // is passed as "max" together with the target path and file name.
                            int recordVideoMaxSecond = SharedPreferencesUtils.getInstance(AddMessageBoardActivity.this).getParam("RECORD_VIDEO_TIME_LENGTH",60);
                            Intent intent = new Intent(AddMessageBoardActivity.this, FFmpegRecordActivity.class);
                            intent.putExtra("max", recordVideoMaxSecond);
                            intent.putExtra("file", file.getAbsolutePath());
                            intent.putExtra("fileName", file.getName());
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE_VIDEO);
                        }
                    });
                }
            }
        });
    }

    /**
     * 选择或者拍摄图片
     */
    private void showSelectOrCaptureImageDialog() {
        // Same bottom menu as the video dialog, but for images. Entry 0 picks from the gallery and
        // entry 1 opens the camera; neither branch handles entry 2.
        List<DialogUtils.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtils.Menu(0, "从相册选择"));
        menuList.add(new DialogUtils.Menu(1, "使用相机拍照"));
        menuList.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu menu : menuList) {
            menu.bottom = DisplayUtil.dip2px(this, 15);
        }
        DialogUtils.showPopupMenuFromBottom(this, menuList, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (menu.id == 0) {
                    PermissionUtils.checkStorage(AddMessageBoardActivity.this, granted -> {
                        if (granted){
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_CODE_PICKUP_PICTURE);
                        }
                    });
                } else if (menu.id == 1) {
                    PermissionUtils.checkCamera(AddMessageBoardActivity.this, granted -> {
                        if (granted){
                            // No output location is passed, so the camera returns only the
                            // in-memory Bitmap that onActivityResult saves.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 附件单击事件
     */
    private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
        // Tapping the add tile opens the image source menu. Any other item is handled by the type
        // that getAttachmentType derives from its extension.
        AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
        Attachment attachment_item = adapter.getItem(position);
        if (1 == attachment_item.view_type) {
            showSelectOrCaptureImageDialog();
        } else {
            switch (Util.getAttachmentType(attachment_item.att_ext)) {
                case "image":
                    // The viewer gets every image attachment in list order, and the start index is
                    // counted within that image list, not the adapter. For example, with [video,
                    // img1, img2, tile], tapping img2 (adapter position 2) opens the viewer at
                    // index 1.
                    ArrayList<String> image_paths = new ArrayList<>();
                    int image_position = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Attachment item = adapter.getItem(i);
                        if (item.view_type != 1 && Util.getAttachmentType(item.att_ext).equals("image")) {
                            // att_id is never assigned in this class, so attachments added here
                            // take the local branch: their path plus type and from=local query
                            // parameters. The remote form joins httpBase, path, id and extension.
                            String pic_url = TextUtils.isEmpty(item.att_id) ? item.att_path + "?type=" + item.att_ext + "&from=local" : String.format("%s%s%s%s", httpBase, item.att_path, item.att_id, item.att_ext);
                            image_paths.add(pic_url);
                            // 位置按图片列表计算
                            if (attachment_item == item) {
                                image_position = image_paths.size() - 1;
                            }
                        }
                    }

                    if (image_paths.size() == 0) return;
                    Intent intent = new Intent(this, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", image_position);
                    intent.putExtra("pic_list", image_paths);
                    startActivity(intent);
                    break;
                case "audio":
                    // The row's Holder is taken from the view tag set in getView, so play can
                    // update that row's duration text and icon while the audio runs.
                    AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) view.getTag();
                    play(attachment_item, holder.tv_size, holder.iv_icon);
                    break;
                case "video":
                    // Local videos are opened by file path, and remote ones by httpBase + path +
                    // id + extension, in PlayVideoActivity.
                    String video_path = TextUtils.isEmpty(attachment_item.att_id) ? attachment_item.att_path : String.format("%s%s%s%s", httpBase, attachment_item.att_path, attachment_item.att_id, attachment_item.att_ext);
                    Intent intent1 = new Intent(this, PlayVideoActivity.class);
                    intent1.putExtra("VIDEO_PATH", video_path);
                    startActivity(intent1);
                    break;
                default:
                    // Other types are opened by FileUtils.open, using a File built from the local
                    // path or from the remote URL string.
                    String file_path = TextUtils.isEmpty(attachment_item.att_id) ? attachment_item.att_path : String.format("%s%s%s%s", httpBase, attachment_item.att_path, attachment_item.att_id, attachment_item.att_ext);
                    FileUtils.open(this, new File(file_path));
                    break;
            }
        }
    }

    /**
     * 播放音频
     */
    private void play(final Attachment attachment, final TextView tv_duration, final ImageView iv_voice_sign) {

        // Tapping the item that is currently playing stops it and does not restart it. Tapping
        // another item stops the current one and starts the new one.
        boolean isThisRecCanPlay = true;

        if (player != null) {
            AsyncMediaPlayer.Command lastCmd = player.getLastCommand();
            if (lastCmd != null) {
                if (player.isPlaying()) {
                    player.stop();
                    // The match uses the id the command was started with, which is the att_att_id
                    // passed to player.play below.
                    if (lastCmd.id == attachment.att_att_id) {
                        isThisRecCanPlay = false;
                    }
                }
                // Before anything starts, the previous item's label goes back to its full att_size
                // and its icon animation stops on the first frame, so two rows never both look
                // active.
                if (lastCmd.args != null) {
                    Attachment lastAttachment = (Attachment) lastCmd.args.get(0);
                    ((TextView) lastCmd.args.get(1)).setText(Util.calHMS2(false, lastAttachment.att_size));
                    ImageView imageView = ((ImageView) lastCmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) imageView.getDrawable()).stop();
                        ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                    }
                }
                if (!isThisRecCanPlay) {
                    return;
                }
            }
        } else {
            // The listener is registered only once, when the player is created. Because of that it
            // reads the attachment, label and icon from each command's args at indices 0, 1 and 2,
            // never from this call's parameters.
            player = new AsyncMediaPlayer("ReplyAdapter");
            player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                @Override
                public void onPlayProgress(AsyncMediaPlayer.Command cmd, int position, int duration) {
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, position / 1000));
                    ImageView imageView = ((ImageView) cmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        if (!((AnimationDrawable) imageView.getDrawable()).isRunning()) {
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) imageView.getDrawable()).start();
                        }
                    }
                }

                @Override
                public void onPlayStop(AsyncMediaPlayer.Command cmd) {
                    // Stopping, completion and errors all do the same thing: restore the full
                    // att_size label and reset the icon to its first frame.
                    Attachment attachment1 = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment1.att_size));
                    ImageView imageView = ((ImageView) cmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) imageView.getDrawable()).stop();
                        ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                    // The icon animation starts as soon as the player is ready, before the first
                    // progress update arrives.
                    ImageView imageView = ((ImageView) cmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                        ((AnimationDrawable) imageView.getDrawable()).start();
                    }
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                    Attachment attachment1 = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment1.att_size));
                    ImageView imageView = ((ImageView) cmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) imageView.getDrawable()).stop();
                        ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command cmd) {
                    Attachment attachment1 = (Attachment) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment1.att_size));
                    ImageView imageView = ((ImageView) cmd.args.get(2));
                    if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) imageView.getDrawable()).stop();
                        ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                    }
                }
            });
        }

        // Local audio is played from its path. Remote audio is fetched from httpBase +
        // "/Attachment/DownloadFile/" + att_id.
        String audio_path = TextUtils.isEmpty(attachment.att_id) ? attachment.att_path : String.format("%s/Attachment/DownloadFile/%s", httpBase, attachment.att_id);
        ArrayList<Object> params = new ArrayList<>();
        params.add(attachment);
        params.add(tv_duration);
        // The order attachment, label, icon must match the indices the listener and the reset code
        // above read from args.
        params.add(iv_voice_sign);
        player.play(this, audio_path, false, AudioManager.STREAM_MUSIC, attachment.att_att_id, params);
    }

    // 附件适配器
    private class AttachmentAdapter extends BaseAdapter<Attachment, AttachmentAdapter.Holder> {

        /**
         * Set once by the constructor and called by each Holder's delete button. The activity's
         * listener removes the item and refreshes the grid.
         */
        private final OnDeleteAttachmentListener onDeleteAttachmentListener;
        private final DisplayImageOptions imageOptions;

        public AttachmentAdapter(Context context, OnDeleteAttachmentListener onDeleteAttachmentListener) {
            super(context);
            this.onDeleteAttachmentListener = onDeleteAttachmentListener;
            // Remote thumbnails are cached in memory and on disk and drawn with rounded corners of
            // 20. The same placeholder shows while loading, for an empty URI and on failure.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result).showImageOnFail(R.mipmap.tag_no_result).cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20)).build();
        }

        @Override
        protected View getView(int position) {
            // Every view gets a new Holder in its tag. The item click handler in the activity
            // reads that tag back to reach the row's widgets.
            View inflate = mInflater.inflate(R.layout.activity_base_reply_editor_attachment_item, null);
            inflate.setTag(new Holder(inflate));
            return inflate;
        }

        @Override
        protected void fillView(Holder holder, Attachment data, int position) {
            holder.fillView(data, position);
        }

        /**
         * Holds one row's widgets, plus the position it was last bound to, which its delete button
         * reports.
         */
        public class Holder {
            private int m_position;
            private final ImageView btn_delete;
            private final ImageView iv_icon;
            private final ImageView iv_video_play;
            private final TextView tv_size;
            private final TextView tv_name;

            public Holder(View inflate) {
                btn_delete = inflate.findViewById(R.id.btn_base_reply_editor_attachment_item_delete);
                // The click handler reads m_position when it is clicked, not when it is created,
                // so it reports the position from the latest fillView.
                btn_delete.setOnClickListener((view) -> {
                    if (onDeleteAttachmentListener != null)
                        onDeleteAttachmentListener.onDelete(AttachmentAdapter.this, m_position);
                });

                iv_icon = inflate.findViewById(R.id.iv_base_reply_editor_attachment_item_icon);
                iv_video_play = inflate.findViewById(R.id.iv_base_reply_editor_attachment_item_video_play);
                tv_size = inflate.findViewById(R.id.tv_base_reply_editor_attachment_item_size);
                tv_name = inflate.findViewById(R.id.tv_base_reply_editor_attachment_item_name);
            }

            /**
             * Storing the position first keeps the delete callback aimed at this item. The tile
             * shows only the upload icon, with name, size, play mark and delete hidden, which
             * keeps the tile from being deleted.
             */
            public void fillView(final Attachment attachment, int position) {
                m_position = position;

                if (attachment.view_type == 1) {
                    iv_icon.setImageResource(R.mipmap.upload_image);
                    iv_video_play.setVisibility(View.GONE);
                    tv_name.setVisibility(View.GONE);
                    tv_size.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                } else {
                    // The views are made visible again for real items and then hidden per type
                    // below, because the tile branch hides all of them.
                    iv_video_play.setVisibility(View.VISIBLE);
                    tv_name.setVisibility(View.VISIBLE);
                    tv_size.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);

                    switch (Util.getAttachmentType(attachment.att_ext)) {
                        case "image":
                            if (TextUtils.isEmpty(attachment.att_id)) {
                                // Local images are shown with Uri.parse on the stored path. Remote
                                // ones load through ImageLoader from httpBase + path + id +
                                // extension.
                                iv_icon.setImageURI(Uri.parse(attachment.att_path));
                            } else {
                                String url_original = String.format("%s%s%s%s", httpBase, attachment.att_path, attachment.att_id, attachment.att_ext);
                                ImageLoader.getInstance().displayImage(url_original, iv_icon, imageOptions);
                            }

                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(attachment.att_size));
                            break;
                        case "audio":
                            iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.calHMS2(false, attachment.att_size));
                            break;
                        case "video":
                            if (TextUtils.isEmpty(attachment.att_id)) {
                                // The first time a local video is bound, its thumbnail is built
                                // off the UI thread. The result is kept in cached_video, so later
                                // binds show it at once without decoding again.
                                if (attachment.cached_video == null) {
                                    new AsyncTask<String, Void, Bitmap>() {
                                        // The weak reference lets the task finish without keeping
                                        // the row's ImageView reachable. If the view is gone when
                                        // the task ends, the bitmap is still cached but not drawn.
                                        private final WeakReference<ImageView> iv = new WeakReference<>(iv_icon);

                                        @Override
                                        protected void onPreExecute() {
                                            if (iv.get() != null) {
                                                iv.get().setImageResource(R.mipmap.tag_no_result);
                                            }
                                        }

                                        @Override
                                        protected Bitmap doInBackground(String... params) {
                                            // Asks for a 100 by 100 thumbnail of the MINI_KIND
                                            // frame.
                                            return getVideoThumbnail(params[0], 100, 100, MediaStore.Video.Thumbnails.MINI_KIND);
                                        }

                                        @Override
                                        protected void onPostExecute(Bitmap bitmap) {
                                            attachment.cached_video = bitmap;
                                            if (iv.get() != null) {
                                                iv.get().setImageBitmap(bitmap);
                                            }
                                        }
                                    }.execute(attachment.att_path);
                                } else {
                                    iv_icon.setImageBitmap(attachment.cached_video);
                                }
                            } else {
                                // Remote video previews come from the downloadpic endpoint keyed
                                // by att_id, not from the video file.
                                String img_url = String.format("%s/attachment/downloadpic/%s", httpBase, attachment.att_id);
                                ImageLoader.getInstance().displayImage(img_url, iv_icon, imageOptions);
                            }
                            iv_video_play.setVisibility(View.VISIBLE);
                            tv_size.setText(Util.calHMS2(false, attachment.att_size));
                            break;
                        default:
                            // Files that are not images, audio or video get an icon chosen by
                            // extension and a formatted byte size.
                            Util.setAttImage(iv_icon, attachment.att_ext);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(attachment.att_size));
                            break;
                    }
                    tv_name.setText(attachment.att_name);
                }
            }


            private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
                // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame after
                // cropping and scaling it to width by height, so only the small bitmap remains.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filePath, kind), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                return bitmap;
            }
        }
    }

    /**
     * Callback passed through every step of doUploadAttachment and fired once, when no attachment
     * is left without a server id.
     */
    abstract static class OnAllAttachmentUploadComplete {
        abstract void onComplete();
    }

    // 附件结构
    private static class Attachment {
        /**
         * view_type 1 marks the add tile. att_size holds bytes for pictures and files and the
         * media time value for videos. att_att_id is the server id from the upload, 0 until then.
         * cached_video holds a generated video thumbnail.
         */
        public int view_type;
        public String att_name;
        public String att_id;
        public String att_path;
        public int att_size;
        public String att_ext;
        Bitmap cached_video;

        public int att_att_id;
    }

    /**
     * Called by a row's delete button with the adapter and the row's bound position; the activity
     * removes that item.
     */
    private interface OnDeleteAttachmentListener {
        void onDelete(AttachmentAdapter adapter, int position);
    }
}
