/*
 * Shows one message-board feedback entry: the author, time, content, reply status and a grid of
 * attachments, all loaded once when the fragment lazily becomes visible. onLazyLoad binds the
 * views and reads the server base URL into httpBase, then loadMessageBoardDetail fills them from
 * /api/bug/GetNewFeedBack. AttachmentAdapter draws each attachment by type, and taps go to
 * onAttachmentItemClickListener. Audio taps go through play, which keeps one lazily created
 * AsyncMediaPlayer for the whole fragment; its callbacks update the tapped row's duration label
 * and icon animation. onDestroyView stops that player.
 */
package com.cms.peixun.activity.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class MessageBoardDetailBaseFragment extends BasePageTitleLazyFragment {
    /**
     * Feedback id sent as the "feedBackId" request parameter; fixed at construction.
     */
    private final int m_messageId;
    /**
     * Server base prefix for every attachment, thumbnail and audio URL. It is set in onLazyLoad
     * before the detail request starts, so the adapter and play never see it unset.
     */
    private String httpBase;
    private TextView mUserNameTextView;
    private TextView mTimeTextView;
    private TextView mContentTextView;
    private TextView mStatusTextView;
    AttachmentAdapter mAttachmentAdapter;
    /**
     * Single shared player, created on the first audio tap and stopped in onDestroyView so audio
     * ends with the view.
     */
    private AsyncMediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_detail_message_board_detail_base_fragment, container, false);
    }

    public MessageBoardDetailBaseFragment(String title, int messageId) {
        super(title);
        m_messageId = messageId;
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onLazyLoad() {
        // requireNonNull throws if lazy loading runs before onCreateView has produced a view.
        View view = Objects.requireNonNull(getView());
        httpBase = Constants.getHttpBase(requireContext());

        mUserNameTextView = view.findViewById(R.id.tv_user_detail_message_board_detail_base_username);
        // Each text field shows "--" until the detail response arrives, and keeps it if the
        // request fails.
        mUserNameTextView.setText("--");

        mTimeTextView = view.findViewById(R.id.tv_user_detail_message_board_detail_base_time);
        mTimeTextView.setText("--");

        mContentTextView = view.findViewById(R.id.tv_user_detail_message_board_detail_base_content);
        mContentTextView.setText("--");

        TextView tv_no_attachment = view.findViewById(R.id.tv_user_detail_message_board_detail_base_no_attachment);
        NoScrollGridView gv_attachment = view.findViewById(R.id.gv_user_detail_message_board_detail_base_attachment);
        // While the adapter is empty, the grid shows the "no attachment" text in its place.
        gv_attachment.setEmptyView(tv_no_attachment);
        mAttachmentAdapter = new AttachmentAdapter(requireContext());
        gv_attachment.setAdapter(mAttachmentAdapter);
        // The clicked item view is passed on because audio playback reads the Holder stored in its
        // tag.
        gv_attachment.setOnItemClickListener((parent, view1, position, id) -> onAttachmentItemClickListener(parent, view1, position));


        mStatusTextView = view.findViewById(R.id.tv_user_detail_message_board_detail_base_status);

        loadMessageBoardDetail();
    }

    private void loadMessageBoardDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("feedBackId", m_messageId + "");
        new NetManager(requireContext()).get("loadMessageBoardDetail", "/api/bug/GetNewFeedBack", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Attachments are appended with no clear beforehand, so the adapter relies on this
                // request running once per view.
                JSONObject object = JSON.parseObject(response.body()).getJSONObject("data");
                mUserNameTextView.setText(object.getString("RealName"));
                mTimeTextView.setText(object.getString("CreateTime"));
                mContentTextView.setText(object.getString("FeedContent"));

                JSONArray attachmentList = object.getJSONArray("AttachmentList");
                for (int i = 0; i < attachmentList.size(); i++) {
                    JSONObject attachment = attachmentList.getJSONObject(i);
                    mAttachmentAdapter.add(attachment);
                }
                mAttachmentAdapter.notifyDataSetChanged();

                // Only status 3 is shown as replied (green "已回复"). Any other value, including a
                // missing field that getIntValue reads as 0, shows red "未回复".
                int status = object.getIntValue("Status");
                if (status != 3) {
                    mStatusTextView.setTextColor(Color.RED);
                    mStatusTextView.setText("未回复");
                } else {
                    mStatusTextView.setTextColor(Color.GREEN);
                    mStatusTextView.setText("已回复");
                }
            }
        });
    }

    /**
     * Renders attachment JSON objects. Each view is inflated with its Holder as the view tag, and
     * the click handler later reads that tag to get the row's size label and icon.
     */
    private class AttachmentAdapter extends BaseAdapter<JSONObject, AttachmentAdapter.Holder> {
        private final DisplayImageOptions imageOptions;
        /**
         * Icon edge length in pixels, converted from the space_100 dimension and applied as both
         * min and max size so every cell has the same square icon.
         */
        private final int m_iconSize;

        public AttachmentAdapter(Context context) {
            super(context);
            m_iconSize = DisplayUtil.read_dip2px(context, R.dimen.space_100);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)            // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.tag_no_result)        // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.tag_no_result)            // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                            // 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(20))  // 设置成圆角图片
                    .build();
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_attachment_item, null);
            // The tag set here is what onAttachmentItemClickListener casts back to Holder for
            // audio rows.
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject itemData, int position) {
            holder.fillView(itemData);
        }

        public class Holder {
            private final ImageView iv_icon;
            private final ImageView iv_video_play;
            private final TextView tv_size;
            private final TextView tv_name;

            public Holder(View view) {
                iv_icon = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_icon);
                iv_icon.setMaxHeight(m_iconSize);
                iv_icon.setMaxWidth(m_iconSize);
                iv_icon.setMinimumHeight(m_iconSize);
                iv_icon.setMinimumWidth(m_iconSize);

                iv_video_play = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_video_play);
                iv_video_play.setMaxHeight(m_iconSize);
                iv_video_play.setMaxWidth(m_iconSize);
                iv_video_play.setMinimumHeight(m_iconSize);
                iv_video_play.setMinimumWidth(m_iconSize);

                tv_size = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_size);
                tv_name = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_name);
            }

            public void fillView(JSONObject itemData) {
                // The file extension picks the branch. Every branch sets the play-overlay
                // visibility itself, so only video rows show it.
                final String attachmentType = Util.getAttachmentType(itemData.getString("AttachmentFileExt"));
                switch (attachmentType) {
                    case "image": {
                        // The URL is httpBase, AttachmentPath, AttachmentFileId and
                        // AttachmentFileExt joined with no separators, so any slashes must already
                        // be in those values. The image viewer and video player build their URLs
                        // the same way.
                        String url = String.format("%s%s%s%s", httpBase, itemData.getString("AttachmentPath"),
                                itemData.getString("AttachmentFileId"), itemData.getString("AttachmentFileExt"));
                        ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(itemData.getDoubleValue("AttachmentSize")));
                        break;
                    }
                    case "video": {
                        // Videos show a thumbnail fetched by file id from the downloadpic
                        // endpoint, not the video file itself.
                        String url = String.format("%s/attachment/downloadpic/%s", httpBase, itemData.getString("AttachmentFileId"));
                        ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                        iv_video_play.setVisibility(View.VISIBLE);
                        // For video and audio, AttachmentSize is formatted with calHMS2 as a
                        // duration, the same formatter the playback progress label uses, instead
                        // of as a byte size.
                        tv_size.setText(Util.calHMS2(false, itemData.getIntValue("AttachmentSize")));
                        break;
                    }
                    case "audio": {
                        // This drawable is what the player callbacks start and stop when it is an
                        // AnimationDrawable.
                        iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.calHMS2(false, itemData.getIntValue("AttachmentSize")));
                        break;
                    }
                    default: {
                        Util.setAttImage(iv_icon, itemData.getString("AttachmentFileExt"));
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(itemData.getDoubleValue("AttachmentSize")));
                        break;
                    }
                }
                tv_name.setText(itemData.getString("AttachmentFile"));
            }
        }
    }

    /**
     * Toggles audio for one attachment. If the player already has a command, it stops any playback
     * and resets the previous row's label and animation. A second tap on the attachment that is
     * playing (same AttachmentId) only stops it. Otherwise, or on the first call, it creates the
     * player and then starts the new file.
     */
    private void play(final JSONObject attachment, final TextView tv_size, final ImageView iv_icon) {
        if (player != null) {
            // The last command carries the previous row's views in args, so that row can be reset
            // even if it is a different attachment.
            final AsyncMediaPlayer.Command lastCommand = player.getLastCommand();
            if (null != lastCommand) {
                boolean cancel = false;
                if (player.isPlaying()) {
                    player.stop();
                    // The command id is the AttachmentId passed to player.play below, so a match
                    // means the tapped row is the one currently playing.
                    cancel = lastCommand.id == attachment.getIntValue("AttachmentId");
                }
                // The previous row's label goes back to the full duration and its animation to
                // frame 0, whether or not that command was still playing.
                if (lastCommand.args != null) {
                    JSONObject lastAttachment = (JSONObject) lastCommand.args.get(0);
                    ((TextView) lastCommand.args.get(1)).setText(Util.calHMS2(false, lastAttachment.getIntValue("AttachmentSize")));
                    ImageView lastIv_icon = (ImageView) lastCommand.args.get(2);
                    if (lastIv_icon.getDrawable() != null && lastIv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) lastIv_icon.getDrawable()).stop();
                        ((AnimationDrawable) lastIv_icon.getDrawable()).selectDrawable(0);
                    }
                }

                // Returning here makes a second tap a stop. A tap on a different row falls through
                // and starts that attachment.
                if (cancel) return;
            }

        } else {
            // The listener is registered only once, when the player is created. Every callback
            // reads args by index: 0 the attachment JSON, 1 the size TextView, 2 the icon
            // ImageView.
            player = new AsyncMediaPlayer("ReplyAdapter");
            player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                @Override
                public void onPlayProgress(AsyncMediaPlayer.Command cmd, int current, int total) {
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, current / 1000));
                    ImageView iv_icon = (ImageView) cmd.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable && !((AnimationDrawable) iv_icon.getDrawable()).isRunning()) {
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        ((AnimationDrawable) iv_icon.getDrawable()).start();
                    }
                }

                @Override
                public void onPlayStop(AsyncMediaPlayer.Command cmd) {
                    JSONObject attachment = (JSONObject) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) cmd.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                    // Once the audio is prepared, the icon animation starts from its first frame.
                    ImageView iv_icon = (ImageView) cmd.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        ((AnimationDrawable) iv_icon.getDrawable()).start();
                    }
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                    JSONObject attachment = (JSONObject) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) cmd.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command cmd) {
                    JSONObject attachment = (JSONObject) cmd.args.get(0);
                    ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) cmd.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }
            });
        }

        // Audio streams by file id from the DownloadFile endpoint, not from the
        // AttachmentPath-based URL used for images.
        final String audioPlayPath = String.format("%s/Attachment/DownloadFile/%s", httpBase, attachment.getString("AttachmentFileId"));
        // The order attachment, label, icon must match the indices the player callbacks read.
        ArrayList<Object> args = new ArrayList<>();
        args.add(attachment);
        args.add(tv_size);
        args.add(iv_icon);
        // The AttachmentId becomes the command id that the next play call compares against.
        player.play(requireContext(), audioPlayPath, false, 3, attachment.getIntValue("AttachmentId"), args);
    }

    /**
     * Chooses an action by attachment type: audio toggles inline playback, images open a gallery,
     * videos open a player, and anything else goes to FileUtils.openAttachment.
     */
    private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
        final AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
        JSONObject attachment = adapter.getItem(position);
        final String attachmentType = Util.getAttachmentType(attachment.getString("AttachmentFileExt"));
        switch (attachmentType) {
            case "audio": {
                final AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) view.getTag();
                play(attachment, holder.tv_size, holder.iv_icon);
                break;
            }
            case "image": {
                // Builds a gallery of only the image attachments and finds the tapped one's index
                // in it by AttachmentId. For example, with items [document, image A, image B],
                // tapping B gives urlList [A, B] and pic_position 1.
                final int currentAttachmentId = attachment.getIntValue("AttachmentId");
                final ArrayList<String> urlList = new ArrayList<>();
                int pic_position = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    JSONObject attItem = adapter.getItem(i);
                    final String type = Util.getAttachmentType(attItem.getString("AttachmentFileExt"));
                    if (type.equals("image")) {
                        urlList.add(String.format("%s%s%s%s", httpBase, attItem.getString("AttachmentPath"),
                                attItem.getString("AttachmentFileId"), attItem.getString("AttachmentFileExt")));
                        // position within the image-only list
                        if (currentAttachmentId == attItem.getIntValue("AttachmentId"))
                            pic_position = urlList.size() - 1;
                    }
                }
                // The activity is not started if no image URL was collected.
                if (urlList.size() == 0) return;
                Intent intent = new Intent(requireContext(), MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", pic_position);
                intent.putExtra("pic_list", urlList);
                requireContext().startActivity(intent);
                break;
            }
            case "video": {
                // Unlike the grid thumbnail, playback uses the full file URL built from path, file
                // id and extension.
                String videoPath = String.format("%s%s%s%s", httpBase, attachment.getString("AttachmentPath"),
                        attachment.getString("AttachmentFileId"), attachment.getString("AttachmentFileExt"));
                Intent intent = new Intent(requireContext(), PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", videoPath);
                requireContext().startActivity(intent);
                break;
            }
            default: {
                // Other types are downloaded by file id, and the saved file goes to FileUtils.open.
                FileUtils.openAttachment(requireContext(), attachment.getString("AttachmentFileId"));
                break;
            }
        }
    }
}
