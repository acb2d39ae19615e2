/*
 * Binds chat messages to rows of a pull-to-refresh list and plays voice messages in place.
 * getItemViewType classifies each message by its text prefix and by whether the sender is the
 * logged-in user. getView inflates the row layout for that class, Holder finds and pre-styles its
 * views, and getView then fills in content and click actions. Voice taps go through play, which
 * keeps one lazily created player and uses getVoiceItemView and getItemPosition to find the
 * on-screen icon whose animation should start or stop. add and addAll change the caller's own list
 * without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.cms.activity.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.chat.MessagesEntity;
import com.cms.common.ChatUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.ImageDetailActivity;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatAdapter extends BaseAdapter {
    /**
     * Read once at construction and used for avatar, video and image addresses. Voice playback
     * builds its own address in play instead.
     */
    String http_base;
    List<MessagesEntity> list = new ArrayList<MessagesEntity>();
    Context mContext;
    int m_me_userId;//本人
    private AsyncMediaPlayer player;
    /**
     * Turns face codes in text into images; used only for plain text rows.
     */
    TextForTextToImage face_parser;
    /**
     * Needed to find the on-screen row of a voice message while it plays.
     */
    PullToRefreshListView m_message_list;

    public ChatAdapter(Context context, List<MessagesEntity> messageList, PullToRefreshListView message_list) {
        this.mContext = context;
        this.http_base = Constants.getHttpBase(context);
        // Read once. If no login id is stored it is 0, and every message's sender is compared with
        // 0.
        this.m_me_userId = SharedPreferencesUtils.getInstance(this.mContext).getParam("LOGIN_USER_ID", 0);
        this.m_message_list = message_list;
        // Keeps the caller's list rather than a copy, replacing the empty list the field starts
        // with, so changes made on either side are seen by both.
        this.list = messageList;
        this.face_parser = new TextForTextToImage(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessagesEntity getItem(int i) {
        return list.get(i);
    }

    public List<MessagesEntity> getList() {
        return list;
    }

    @Override
    public long getItemId(int i) {
        return list.get(i).MessageId;
    }

    public int getItemViewType(MessagesEntity entity) {
        String msg = entity.Message;
        int fromUserId = entity.FromUser;
        if (msg.startsWith("@@.@@Audio")) {
            return fromUserId == m_me_userId ? MessageType.Me_Audio : MessageType.Other_Audio;
        }
        if (msg.startsWith("@@.@@Video")) {
            return fromUserId == m_me_userId ? MessageType.Me_Video : MessageType.Other_Video;
        }
        if (msg.startsWith("@@.@@Image")) {
            return fromUserId == m_me_userId ? MessageType.Me_Image : MessageType.Other_Image;
        }
        if (msg.startsWith("@@.@@File")) {
            return fromUserId == m_me_userId ? MessageType.Me_File : MessageType.Other_File;
        }
        if (msg.startsWith("@@.@@RecallMessage")) {
            return fromUserId == m_me_userId ? MessageType.Me_Recall_Message : MessageType.Other_Recall_Message;
        }
        if (msg.startsWith("@@.@@ShakeMessage")) {
            return fromUserId == m_me_userId ? MessageType.Me_Shake_Message : MessageType.Other_Shake_Message;
        }
        if (msg.startsWith("@@.@@AddGroupUser") || msg.startsWith("@@.@@EditGroup") || msg.startsWith("@@.@@AddGroup") || msg.startsWith("@@.@@DelGroupUser")
        ) {
            return MessageType.Group_Message;
        }
        return fromUserId == m_me_userId ? MessageType.Me_Text : MessageType.Other_Text;
    }

    /**
     * Each call inflates a new row and ignores the recycled view passed in. Every row is therefore
     * bound from scratch, and nothing from an earlier message carries over.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessagesEntity notice = list.get(i);
        final int type = getItemViewType(notice);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (type) {
            case MessageType.Me_Text:
            case MessageType.Me_Audio:
            case MessageType.Me_Video:
            case MessageType.Me_Image:
            case MessageType.Me_File:
            case MessageType.Me_Recall_Message:
            case MessageType.Me_Shake_Message:
                view = inflater.inflate(R.layout.activity_answer_chat_me_media, viewGroup, false);
                break;
            case MessageType.Other_Text:
            case MessageType.Other_Audio:
            case MessageType.Other_Video:
            case MessageType.Other_Image:
            case MessageType.Other_File:
            case MessageType.Other_Recall_Message:
            case MessageType.Other_Shake_Message:
                view = inflater.inflate(R.layout.activity_answer_chat_other_media, viewGroup, false);
                break;
            case MessageType.Group_Message:
                view = inflater.inflate(R.layout.activity_chat_item_group, viewGroup, false);
                break;
            // Every value getItemViewType returns has a case above, so this branch is not reached.
            default:
                break;
        }
        // Creating the holder also looks up and styles the child views for this type before
        // content is set below.
        Holder holder = new Holder(type, Objects.requireNonNull(view));

        // Any failure while binding, such as a media message without enough fields, is printed and
        // swallowed. The row is still returned with whatever had been set.
        try {
            if (holder.iv_avatar != null) {
                // The stored avatar path gets ".60.png" appended before the base address is put in
                // front.
                ImageLoader.getInstance().displayImage(http_base + notice.Avatar + ".60.png", holder.iv_avatar, Util.getAvatarOption(notice.Sex));
            }
            final String msg = notice.Message;
            if (holder.view_type == MessageType.Me_Audio || holder.view_type == MessageType.Other_Audio) {// 音频消息
                // Audio messages look like "@@.@@Audio||5||/x". 12 is the length of
                // "@@.@@Audio||", so the seconds run from index 12 to the next "|", here 13, and
                // the row shows "5s". With no later "|", indexOf returns -1 and substring throws,
                // which the catch below absorbs.
                final int secondsEnd = msg.indexOf("|", 12);//12：@@.@@Audio|| 的长度，秒数从12开始，到secondsEnd结束
                holder.tv_content.setText(String.format("%ss", msg.substring(12, secondsEnd)));
                holder.iv_icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The click plays the message this row was bound to, captured when the row
                        // was built.
                        play(notice);
                    }
                });
            } else if (holder.view_type == MessageType.Me_Video || holder.view_type == MessageType.Other_Video) {// 视频消息
                // The third "||"-separated field is the file path:
                // "@@.@@Video||a||/DownloadFile/v" gives "/DownloadFile/v". The thumbnail uses the
                // full address with DownloadFile replaced by DownloadPic, while the unchanged
                // address goes to the player.
                String strUrl = notice.Message.split("\\|\\|")[2];
                final String url = Constants.getHttpBase(mContext) + strUrl;
                String strUrl_img = url.replace("DownloadFile", "DownloadPic");
                ImageLoader.getInstance().displayImage(strUrl_img, holder.iv_icon,
                        new ImageSize(200, 200));
                holder.iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        intent.putExtra("VIDEO_PATH", url);
                        mContext.startActivity(intent);
                    }
                });

            } else if (holder.view_type == MessageType.Me_Image || holder.view_type == MessageType.Other_Image) {// 图像消息
                // Uses the same third-field path as video. The image is loaded at 200 by 200, and
                // a tap opens the detail view with a one-item list.
                String strUrl = notice.Message.split("\\|\\|")[2];
                final String url = Constants.getHttpBase(mContext) + strUrl;
                ImageLoader.getInstance().displayImage(url, holder.iv_icon,
                        new ImageSize(200, 200));
                holder.iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> img_list = new ArrayList<String>();
                        img_list.add(url);
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("pic_list", img_list);
                        intent.putExtra("isshowdownloadBtn", 0);//隐藏下载按钮
                        mContext.startActivity(intent);
                    }
                });
            } else if (holder.view_type == MessageType.Me_Recall_Message || holder.view_type == MessageType.Other_Recall_Message) {// 撤回消息
                // The wording comes from the same sender check that chose the Me or Other type.
                if (m_me_userId == notice.FromUser) {
                    holder.tv_content.setText("你撤回了一条信息");
                } else {
                    holder.tv_content.setText(notice.RealName + "撤回了一条信息");
                }
            } else if (holder.view_type == MessageType.Me_Shake_Message || holder.view_type == MessageType.Other_Shake_Message) {// 抖动消息
                if (m_me_userId == notice.FromUser) {
                    holder.tv_content.setText("你发送了一个窗口抖动。");
                } else {
                    holder.tv_content.setText(notice.RealName + "发送了一个窗口抖动。");
                }
            } else if (holder.view_type == MessageType.Me_Text || holder.view_type == MessageType.Other_Text) {// 文本消息
                holder.tv_content.setText(face_parser.replace(msg));
            } else if (holder.view_type == MessageType.Group_Message) {// 群消息系统通知
                // Group notices show the time as stored, and ChatUtils builds the text from the
                // notice and the login id.
                holder.tv_time.setText(notice.SendTime);
                holder.tv_message.setText(ChatUtils.getChatMessage(notice, m_me_userId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Holds a row's child views for one type. Only the fields of that type's layout are looked up
     * and the rest stay null, which is why getView checks iv_avatar and branches on view_type
     * before touching them.
     */
    class Holder {
        public final int view_type;
        public ImageView iv_avatar;
        public EmojiconTextView tv_content;
        public ImageView iv_icon;//图片、音频、视频
        public LinearLayout ll_chat_bg;
        public TextView tv_time, tv_message;

        public Holder(int viewType, View view) {
            this.view_type = viewType;
            // 给ViewHolder设置tag，记录生成的view类型，方便后面取出
            view.setTag(this);
            switch (viewType) {
                case MessageType.Me_File:
                case MessageType.Me_Text:
                case MessageType.Me_Audio:
                case MessageType.Me_Video:
                case MessageType.Me_Image:
                case MessageType.Other_Text:
                case MessageType.Other_Audio:
                case MessageType.Other_Video:
                case MessageType.Other_Image:
                case MessageType.Other_File:
                case MessageType.Other_Recall_Message:
                case MessageType.Me_Recall_Message:
                case MessageType.Me_Shake_Message:
                case MessageType.Other_Shake_Message:
                    iv_avatar = (ImageView) view.findViewById(R.id.iv_chat_media_avatar);
                    tv_content = (EmojiconTextView) view.findViewById(R.id.tv_chat_media_content);
                    iv_icon = (ImageView) view.findViewById(R.id.iv_chat_media_icon);
                    ll_chat_bg = (LinearLayout) view.findViewById(R.id.ll_chat_bg);
                    break;
                case MessageType.Group_Message:
                    tv_time = (TextView) view.findViewById(R.id.tv_time);
                    tv_message = (TextView) view.findViewById(R.id.tv_message);
                    break;
                default:
                    break;
            }
            // This second pass styles the row by type. Text, recall and shake rows hide the icon,
            // and the two audio types get their own voice drawables. Video and image rows hide the
            // text and drop the bubble background so only the picture shows. The file types get no
            // change here.
            switch (viewType) {
                case MessageType.Me_Text:
                case MessageType.Other_Text:
                    iv_icon.setVisibility(View.GONE);
                    break;
                case MessageType.Me_Audio:
                    // play and the player callbacks cast this drawable to AnimationDrawable, so
                    // the voice drawables must be animation lists.
                    iv_icon.setImageResource(R.drawable.chat_to_voice_bg);
                    break;
                case MessageType.Other_Audio:
                    iv_icon.setImageResource(R.drawable.chat_from_voice_bg);
                    break;
                case MessageType.Me_Video:
                    iv_icon.setImageResource(R.drawable.chat_to_video_bg);
                    tv_content.setVisibility(View.GONE);
                    if (ll_chat_bg != null)
                        ll_chat_bg.setBackground(null);
                    break;
                case MessageType.Other_Video:
                    iv_icon.setImageResource(R.drawable.chat_from_video_bg);
                    tv_content.setVisibility(View.GONE);
                    if (ll_chat_bg != null)
                        ll_chat_bg.setBackground(null);
                    break;
                case MessageType.Me_Image:
                case MessageType.Other_Image:
                    tv_content.setVisibility(View.GONE);
                    if (ll_chat_bg != null)
                        ll_chat_bg.setBackground(null);
                    break;
                case MessageType.Me_Recall_Message:
                case MessageType.Other_Recall_Message:
                    iv_icon.setVisibility(View.GONE);
                    break;
                case MessageType.Me_Shake_Message:
                case MessageType.Other_Shake_Message:
                    iv_icon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 聊天消息类型
     */
    public class MessageType {
        static final int Count = 10;
        static final int Me_Text = 1;
        static final int Other_Text = 2;
        static final int Me_Audio = 3;
        static final int Other_Audio = 4;
        static final int Me_Video = 5;
        static final int Other_Video = 6;
        static final int Me_Image = 7;
        static final int Other_Image = 8;
        static final int Me_File = 9;
        static final int Other_File = 10;
        static final int Me_Recall_Message = 11;
        static final int Other_Recall_Message = 12;
        static final int Me_Shake_Message = 13;
        static final int Other_Shake_Message = 14;
        static final int Group_Message = 15;
    }

    /**
     * Appends to the shared list without notifying the list view.
     */
    public void add(MessagesEntity m) {
        list.add(m);
    }

    public void addAll(List<MessagesEntity> data) {
        list.addAll(data);
    }

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity context for
     * voice taps to work.
     */
    private void hideSoftInputKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
        if (inputMethodManager.isActive()) {//输入法处于激活状态
            View localView = ((Activity) mContext).getCurrentFocus();//获取当前焦点视图
            if (localView != null) {
                inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 2);//隐藏软键盘
            }
        }
    }

    /**
     * A voice tap toggles playback. Tapping the same message while it plays stops it, and any
     * other tap stops the current clip and starts this one. Either way, the last clip's icon is
     * first reset to its first frame.
     */
    private void play(final MessagesEntity msg) {
        hideSoftInputKeyboard();
        // Created on the first tap and reused after that. Its listener drives the icon animation
        // of whichever message id each command carries.
        if (this.player == null) {
            this.player = new AsyncMediaPlayer("AnswerChatActivity");
            this.player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                    // The row may have scrolled off screen; then no icon is found and the
                    // animation step is skipped.
                    ImageView iv = getVoiceItemView(cmd.id);
                    if (iv != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                        animationDrawable.start();
                    }
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                    ImageView iv = getVoiceItemView(cmd.id);
                    if (iv != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command cmd) {
                    ImageView iv = getVoiceItemView(cmd.id);
                    if (iv != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                    Toast.makeText(mContext, "语音播放失败!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPlayStop(AsyncMediaPlayer.Command cmd) {

                }

                @Override
                public void onPlayProgress(AsyncMediaPlayer.Command cmd,
                                           int duration, int position) {
                }

            });
        }
        AsyncMediaPlayer.Command lastCmd = this.player.getLastCommand();
        if (lastCmd != null) {
            ImageView lastView = getVoiceItemView(lastCmd.id);
            if (lastView != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) lastView.getDrawable();
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
            // Only a tap on the same message while it is still playing returns early. The same
            // message after it has finished falls through and plays again.
            if (lastCmd.id != msg.MessageId) {
                this.player.stop();
            } else {
                if (this.player.isPlaying()) {
                    this.player.stop();
                    return;
                }
            }
        }
        // Takes the third "||" field as the path, as getView does: "@@.@@Audio||5||/a" gives "/a".
        String strUrl = msg.Message.split("\\|\\|")[2];
        // This address is built from the stored HOST and HTTP_PORT rather than from http_base, and
        // the port falls back to 80 when none is stored.
        String url = "http://" + SharedPreferencesUtils.getInstance(mContext).getParam("HOST", "") + ":" + SharedPreferencesUtils.getInstance(mContext).getParam("HTTP_PORT", "80") + strUrl;
        // The message id is narrowed to int to serve as the command id, which getVoiceItemView
        // later matches against MessageId.
        this.player.play(mContext, url, false, 3, (int) msg.MessageId);
    }

    /**
     * Maps an adapter index to a visible child, treating list position as index plus one. Index i
     * is on screen when i + 1 lies between the first and last visible positions, and its child
     * sits at 1 + (i - start). For example, with start 3, index 4 is position 5 and child 2.
     */
    private ImageView getVoiceItemView(long messageId) {
        ListView list = this.m_message_list.getRefreshableView();
        int start = list.getFirstVisiblePosition();
        int end = list.getLastVisiblePosition();

        int i = getItemPosition(messageId);
        if ((i + 1 >= start) && (i + 1 <= end)) {
            View view = list.getChildAt(1 + (i - start));
            if (view != null)
                return (ImageView) view.findViewById(R.id.iv_chat_media_icon);
        }
        return null;
    }

    private int getItemPosition(long messageId) {
        if (this.list != null) {
            for (int i = 0; i < this.list.size(); ++i) {
                if (this.list.get(i).MessageId == messageId) {
                    return i;
                }
            }
        }
        // This not-found value lies far below any position, so the range check in getVoiceItemView
        // fails and it returns null.
        return -2147483647;
    }

}
