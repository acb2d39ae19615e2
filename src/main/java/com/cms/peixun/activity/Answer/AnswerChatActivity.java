/*
 * Shows a one-to-one chat with the user passed in the launching intent. It combines paged history
 * fetched over HTTP with live messages pushed through the app's MQTT manager. Both sources are
 * turned into one JSON shape (Id, FromUser, ToUser, Avatar, Sex, Message) and held in the inner
 * adapter, which picks a row type from the Message prefix and the sender. Text is sent directly.
 * Audio, video and images are uploaded first, then sent as a '||'-separated body that the adapter
 * later splits again. The oldest loaded id and the last non-empty page are kept so a pull-down can
 * fetch older messages.
 */
package com.cms.peixun.activity.Answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 描述:即时通讯聊天界面
 */
public class AnswerChatActivity extends BaseFragmentActivity implements ChatInput.OnChatInputListener, MqttManager.OnMessageArrivedListener {

    //聊天对象
    private HashMap<String, ?> m_to_user;
    //消息发送框
    private ChatInput m_chat_input_answer;
    //消息history
    private PullToRefreshListView m_message_list;
    //消息适配器
    private AnswerChatAdapter m_message_adapter;
    //消息历史页
    private int m_page;
    //用户id
    private int m_me_userId;
    // 最老一条消息的id，用来获取下一页聊天数据，初始为0
    private int m_oldest_message_id = 0;
    // 域id
    private int m_root;

    /**
     * Reads the domain id and the logged-in user id from shared preferences, defaulting to -1 and
     * 0. It then takes the partner map from the 'user' extra, which must hold 'title' and
     * 'userid'. After wiring the list and the input, it loads page 1 and only then subscribes to
     * pushed messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_root = SharedPreferencesUtils.getInstance(this).getParam("rootid", -1).intValue();
        m_me_userId = SharedPreferencesUtils.getInstance(this).getParam("LOGIN_USER_ID", 0).intValue();
        m_to_user = (HashMap<String, ?>) getIntent().getSerializableExtra("user");
        //页
        m_page = 1;
        //消息适配器
        m_message_adapter = new AnswerChatAdapter(this);
        // The adapter already exists at this point, so it can be attached to the list as soon as
        // the list is found.
        setContentView(R.layout.activity_answer_chat);
        TitleBarView tbv_answer_title = (TitleBarView) findViewById(R.id.tbv_answer_title);
        tbv_answer_title.setTitle("" + m_to_user.get("title"));
        m_message_list = (PullToRefreshListView) findViewById(R.id.lv_answer_message_list);
        m_message_list.setAdapter(m_message_adapter);
        //点击listview关闭键盘
        m_message_list.getRefreshableView().setOnTouchListener((view, motionEvent) -> {
            hideSoftInputKeyboard();
            // Returning false lets the list still scroll and handle clicks after the keyboard is
            // hidden.
            return false;
        });
        m_message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh spinner shown here is collapsed in the history request's onFinish.
                m_message_list.setRefreshing();
                // Asks for the page after the last one that returned rows. Because m_page only
                // advances on a non-empty reply, a pull that finds nothing repeats the same page
                // number next time.
                loadAnswerChatHistory(m_page + 1);
            }

            // Pulling up does nothing; only older history is ever loaded.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        m_chat_input_answer = (ChatInput) findViewById(R.id.chat_input_answer);
        m_chat_input_answer.setOnChatInputListener(this);
        //加载首页聊天数据
        loadAnswerChatHistory(1);
        //添加消息监听器
        BaseApplication.getInstance().getMqttManager().addMessageArrivedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the MQTT manager from calling into a destroyed screen. The player is
        // created lazily on the first audio tap, so it may still be null; when it exists it is
        // stopped so playback ends with the screen.
        BaseApplication.getInstance().getMqttManager().removeMessageArrivedListener(this);
        if (m_message_adapter != null && m_message_adapter.player != null)
            m_message_adapter.player.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the chat input view, whatever the request code.
        m_chat_input_answer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //軟鍵盤
        hideSoftInputKeyboard();
        // Touches that reach the activity close the keyboard and are always consumed.
        return true;
    }

    /**
     * 軟鍵盤隐藏
     */
    private void hideSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the focused view is what the hide call needs. With no focused view,
        // nothing is hidden.
        if (imm.isActive()) {
            View view = getCurrentFocus();
            if (view != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open with SHOW_FORCED.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 初始化聊天数据
     *
     * @param page 页
     */
    private void loadAnswerChatHistory(int page) {
        // Asks for up to 15 messages with the current partner, sending both the oldest loaded
        // message id and the page index. groupId 0 matches the GroupId 0 filter that
        // messageArrived applies to pushed messages.
        NetManager net_manager = new NetManager(this);
        //参数
        HashMap<String, String> map = new HashMap<>();
        //最老一条消息id
        map.put("messageId", "" + m_oldest_message_id);
        //接收人
        map.put("toUser", "" + m_to_user.get("userid"));
        //默认条数15
        map.put("size", "15");
        map.put("groupId", "0");
        //页
        map.put("pageIndex", "" + page);
        net_manager.get("load_answer_chat_history", "/Api/WeiXin/GetChatMessages", map, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the pull-to-refresh header collapses either
                // way.
                m_message_list.onRefreshComplete();
            }

            @Override
            public void onSuccess(Response<String> response) {
                //获取数据
                if (response.body() == null)
                    return;
                JSONObject resp_obj = JSON.parseObject(response.body());
                JSONArray result = resp_obj.getJSONArray("Data");
                // A reply without a Data array leaves both the list and m_page untouched.
                if (result == null)
                    return;
                // m_page moves to the requested page only when that page returned rows.
                if (result.size() > 0)
                    m_page = page;
                for (int i = 0; i < result.size(); i++) {
                    // Keeps the smallest Id seen so far. While the stored value is still 0 or
                    // less, max takes the first real Id; after that, min keeps the lowest. For
                    // example, starting at 0, Ids 120 then 105 give 120 and then 105.
                    JSONObject object = result.getJSONObject(i);
                    // The first row of an empty list is appended, and every later row goes to the
                    // top, so a batch ends up reversed. For example, Data [30, 29, 28] on an empty
                    // list gives 30, then 29 above it, then 28 above that: [28, 29, 30].
                    if (m_message_adapter.getCount() > 0) {
                        m_message_adapter.insert(object, 0);
                    } else {
                        m_message_adapter.add(object);
                    }
                    // 存储最老的一条聊天记录id
                    m_oldest_message_id = m_oldest_message_id <= 0
                            ? Math.max(m_oldest_message_id, object.getIntValue("Id"))
                            : Math.min(m_oldest_message_id, object.getIntValue("Id"));
                }
                //刷新list
                m_message_adapter.notifyDataSetChanged();
                // Posting the scroll lets the list lay out the new rows before setSelection
                // targets the last one. As a result, the list ends on the newest message after
                // every load, older pages included.
                m_message_list.postDelayed(() -> {
                    //刷新至最后一项
                    m_message_list.setSelection(m_message_adapter.getCount() - 1);
                }, 0);
            }
        });
    }

    /**
     * Filters pushed messages down to this conversation, reshapes each one into the history row
     * format and appends it.
     */
    @Override
    public void messageArrived(String topic, String msg) {
        Log.d("AnswerChatActivity", String.format("topic = %s, msg = %s", topic, msg));
        // Only topics under this domain and user pass. For example, m_root 3 and user 42 need the
        // prefix 'root/3/42/chat/'.
        if (!topic.startsWith(String.format("root/%d/%d/chat/", m_root, m_me_userId)))
            return;
        JSONObject object = JSON.parseObject(msg);
        // Payloads that carry a ReplyUser key are dropped and never shown here.
        if (object.containsKey("ReplyUser"))
            return;
        // Only the one-to-one messages between this user and the asked user belong to this chat.
        int peer = object.getIntValue("FromUserId") == m_me_userId ? object.getIntValue("ToUserId") : object.getIntValue("FromUserId");
        // Group messages and messages with any other peer are skipped. The peer is the other side
        // whichever way the message went, so this user's own messages to the partner also pass.
        // Comparing as strings lets the match work whatever type the map's userid has.
        if (object.getIntValue("GroupId") != 0 || !("" + peer).equals("" + m_to_user.get("userid")))
            return;
        // Renames the pushed fields to the history keys: MessageId to Id, FromUserId to FromUser,
        // Content to Message, and so on. This lets the adapter render both sources the same way
        // and lets getItemPosition find audio rows by Id.
        JSONObject new_object = new JSONObject();
        new_object.put("Id", object.getIntValue("MessageId"));
        new_object.put("FromUser", object.getIntValue("FromUserId"));
        new_object.put("ToUser", object.getIntValue("ToUserId"));
        new_object.put("Avatar", object.getString("Avatar"));
        new_object.put("Sex", object.getIntValue("Sex"));
        new_object.put("Message", object.getString("Content"));
        // Pushed messages always go to the end of the list, after any loaded history.
        m_message_adapter.add(new_object);
        m_message_adapter.notifyDataSetChanged();
        m_message_list.postDelayed(() -> m_message_list.setSelection(m_message_adapter.getCount() - 1), 0);
    }

    @Override
    public void onSendMessageText(String text) {
        sendMessage(text);
    }

    @Override
    public void onSendMessageAudio(long length, String path) {
        // Uploads the recording, then sends a body built from the first Data entry. The duration
        // is length / 1000 rounded, so 4600 gives 5, which the adapter later shows as '5s'.
        NetManager net_manager = new NetManager(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", "2");
        map.put("userid", "" + m_me_userId);
        final File file = new File(path);
        net_manager.uploadFile("/Attachment/UploadFile", map, file, new StringCallback() {
            @Override
            public void onFinish() {
                // The local recording is deleted when the upload finishes, whether it succeeded or
                // not.
                if (file.exists())
                    file.delete();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A missing body, a Result other than 1 and an empty Data array each show the same
                // toast and send nothing.
                if (response.body() == null) {
                    Toast.makeText(AnswerChatActivity.this, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject resp_object = JSON.parseObject(response.body());
                if (resp_object.getIntValue("Result") != 1) {
                    Toast.makeText(AnswerChatActivity.this, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray result = resp_object.getJSONArray("Data");
                if (result != null && !result.isEmpty()) {
                    JSONObject new_object = (JSONObject) result.get(0);
                    // Produces
                    // '@@.@@Audio||5||/Attachment/DownloadFile/<FileId>||<FileName><FileExt>'. The
                    // prefix picks the row type, and field 2 is the path that playback turns into
                    // a URL.
                    String messageBody = String.format("@@.@@Audio||%d||/Attachment/DownloadFile/%s||%s%s", Math.round(length / 1000f), new_object.get("FileId"), new_object.get("FileName"), new_object.get("FileExt"));
                    sendMessage(messageBody);
                } else {
                    Toast.makeText(AnswerChatActivity.this, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageVideo(long length, String path, boolean isRecord) {
        // Follows the same upload-then-send flow as audio, tagged Video.
        NetManager net_manager = new NetManager(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", "2");
        map.put("userid", "" + m_me_userId);
        final File file = new File(path);
        net_manager.uploadFile("/Attachment/UploadFile", map, file, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The local file is removed only when isRecord is true, so a video picked from
                // storage is kept.
                if (isRecord && file.exists())
                    file.delete();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    Toast.makeText(AnswerChatActivity.this, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject resp_object = JSON.parseObject(response.body());
                if (resp_object.getIntValue("Result") != 1) {
                    Toast.makeText(AnswerChatActivity.this, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray result = resp_object.getJSONArray("Data");
                if (result != null && !result.isEmpty()) {
                    JSONObject new_object = (JSONObject) result.get(0);
                    // Field 1 is the rounded length, as for audio. Video rows hide the text, so
                    // this number is not displayed.
                    String message = String.format("@@.@@Video||%d||/Attachment/DownloadFile/%s||%s%s", Math.round(length / 1000f), new_object.get("FileId"), new_object.get("FileName"), new_object.get("FileExt"));
                    sendMessage(message);
                } else {
                    Toast.makeText(AnswerChatActivity.this, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageImage(String path, final boolean isCapture) {

        // Follows the same upload-then-send flow, tagged Image. Only a file taken with the camera
        // (isCapture) is deleted afterwards.
        NetManager net_manager = new NetManager(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", "2");
        map.put("userid", "" + m_me_userId);
        final File file = new File(path);
        net_manager.uploadFile("/Attachment/UploadFile", map, file, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (isCapture && file.exists())
                    file.delete();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    Toast.makeText(AnswerChatActivity.this, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject resp_object = JSON.parseObject(response.body());
                if (resp_object.getIntValue("Result") != 1) {
                    Toast.makeText(AnswerChatActivity.this, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray result = resp_object.getJSONArray("Data");
                if (result != null && !result.isEmpty()) {
                    JSONObject new_object = (JSONObject) result.get(0);
                    // Unlike audio and video, field 1 here is file.length(), the local file's size
                    // in bytes rather than a duration.
                    String message = String.format("@@.@@Image||%d||/Attachment/DownloadFile/%s||%s%s", file.length(), new_object.get("FileId"), new_object.get("FileName"), new_object.get("FileExt"));
                    sendMessage(message);
                } else {
                    Toast.makeText(AnswerChatActivity.this, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This input callback is accepted but sends nothing.
     */
    @Override
    public void onSendMessageDouYiDou() {

    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     */
    private void sendMessage(String message) {
        // Sends one body to the partner, not as a group message and without an SMS reminder. The
        // reply is checked for 'code' 1, whereas upload replies are checked for 'Result'.
        NetManager net_manager = new NetManager(this);
        //参数
        HashMap<String, String> map = new HashMap<>();
        //是否群发消息
        map.put("isGroup", "false");
        //接收消息的用户id
        map.put("toUserId", "" + m_to_user.get("userid"));
        //是否通过短信通道提醒用户
        map.put("isSmsRemand", "false");
        //消息内容
        map.put("mesBody", message);
        //发送
        net_manager.get("send_answer_chat_message", "/Api/WeiXin/SendMessage", map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // A successful send adds nothing to the list. New rows come only from history
                // loads and messageArrived, which also accepts messages sent by this user, so a
                // sent message shows up once such a copy is pushed back.
                if (response.body() == null) {
                    Toast.makeText(AnswerChatActivity.this, "信息发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject result = JSON.parseObject(response.body());
                int code = result.getIntValue("code");
                if (code != 1) {
                    Toast.makeText(AnswerChatActivity.this, "信息发送失败!请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds rows in the shared JSON shape and shows them with two layouts: one for this user's
     * messages and one for the partner's. The MessageType id decides which views are visible and
     * what a tap does. The activity's onDestroy reaches into its player field.
     */
    private class AnswerChatAdapter extends BaseAdapter<JSONObject, AnswerChatAdapter.AnswerChatAdapterHolder> {
        /**
         * 语音播放器
         */
        private AsyncMediaPlayer player;

        private final TextForTextToImage face_parser;

        public AnswerChatAdapter(Context context) {
            super(context);
            face_parser = new TextForTextToImage(context);
        }

        @Override
        public int getViewTypeCount() {
            // Types run from 1 to 10, so the count must exceed 10. Adding Count to the base count
            // keeps every type below it as long as the base returns at least 1.
            return super.getViewTypeCount() + MessageType.Count;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row instead of assuming all
            // are enabled.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject object = getItem(position);
            String message = object.getString("Message");
            int FromUser = object.getIntValue("FromUser");
            // Only the prefix is checked, in the order Audio, Video, Image, File; any other body
            // is a text row. The sender picks the Me_ or Other_ variant. For example, an image
            // from user 42, when this user is 42, gives Me_Image (7).
            if (message.startsWith("@@.@@Audio"))
                return FromUser == m_me_userId ? MessageType.Me_Audio : MessageType.Other_Audio;
            if (message.startsWith("@@.@@Video"))
                return FromUser == m_me_userId ? MessageType.Me_Video : MessageType.Other_Video;
            if (message.startsWith("@@.@@Image"))
                return FromUser == m_me_userId ? MessageType.Me_Image : MessageType.Other_Image;
            if (message.startsWith("@@.@@File"))
                return FromUser == m_me_userId ? MessageType.Me_File : MessageType.Other_File;
            return FromUser == m_me_userId ? MessageType.Me_Text : MessageType.Other_Text;
        }

        @Override
        protected View getView(int position) {
            View convertView = null;
            int view_type = getItemViewType(position);
            // Each call inflates a fresh layout. The five Me_ types share one layout and the five
            // Other_ types the other, and the holder hides what a type does not use.
            switch (view_type) {
                case MessageType.Me_Text:
                    //文本
                case MessageType.Me_Audio:
                    //语音
                case MessageType.Me_Video:
                    //视频
                case MessageType.Me_Image:
                    //图片
                case MessageType.Me_File:
                    //文件
                    convertView = mInflater.inflate(R.layout.activity_answer_chat_me_media, null);
                    break;
                case MessageType.Other_Text:
                    //文本
                case MessageType.Other_Audio:
                    //语音
                case MessageType.Other_Video:
                    //视频
                case MessageType.Other_Image:
                    //图片
                case MessageType.Other_File:
                    //文件
                    convertView = mInflater.inflate(R.layout.activity_answer_chat_other_media, null);
                    break;
            }
            // The holder is not kept here; its constructor stores itself as the view's tag.
            // requireNonNull fails at once if a type outside 1–10 left no layout inflated.
            new AnswerChatAdapterHolder(view_type, Objects.requireNonNull(convertView));
            return convertView;
        }

        @Override
        protected void fillView(AnswerChatAdapterHolder holder, JSONObject object, int position) {
            // The avatar is loaded for every type. The rest depends on the view type fixed when
            // the holder was built.
            loadUserImageHeader(object.getString("Avatar"), holder.iv_avatar, object.getIntValue("Sex"));
            String message = object.getString("Message");
            switch (holder.view_type) {
                case MessageType.Me_Text:
                case MessageType.Other_Text:
                    //文本消息
                    holder.tv_content.setText(face_parser.replace(message));
                    break;
                case MessageType.Me_Audio:
                case MessageType.Other_Audio: {
                    //语音消息
                    int index = message.indexOf("|", 12);
                    String duration = message.substring(12, index);
                    holder.tv_content.setText(String.format("%ss", duration));
                    // A tap starts, stops or switches playback through the single shared player.
                    holder.iv_icon.setOnClickListener(view -> play(object));
                    break;
                }
                case MessageType.Me_Video:
                case MessageType.Other_Video: {
                    // Index 2 after splitting on '||' is the download path. The URL prepends HOST
                    // and HTTP_PORT from preferences, with port 80 by default.
                    final String path = object.getString("Message").split("\\|\\|")[2];
                    final String url = "http://" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HOST", "") + ":" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HTTP_PORT", "80") + path;
                    // The thumbnail uses the same URL with DownloadFile swapped for DownloadPic,
                    // while a tap passes the unchanged URL to the video player.
                    String new_url = url.replace("DownloadFile", "DownloadPic");
                    ImageLoader.getInstance().displayImage(new_url, holder.iv_icon, new ImageSize(200, 200));
                    holder.iv_icon.setOnClickListener(view -> {
                        Intent intent = new Intent(AnswerChatActivity.this, PlayVideoActivity.class);
                        intent.putExtra("VIDEO_PATH", url);
                        startActivity(intent);
                    });
                    break;
                }
                case MessageType.Me_Image:
                case MessageType.Other_Image: {
                    final String path = object.getString("Message").split("\\|\\|")[2];
                    final String url = "http://" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HOST", "") + ":" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HTTP_PORT", "80") + path;
                    // Loads the image at about 200 by 200 pixels into the row's icon.
                    ImageLoader.getInstance().displayImage(url, holder.iv_icon, new ImageSize(200, 200));
                    holder.iv_icon.setOnClickListener(view -> {
                        // The viewer gets a one-item list holding this image's URL, with
                        // isshowdownloadBtn set to 0.
                        ArrayList<String> pic_list = new ArrayList<>();
                        pic_list.add(url);
                        Intent intent = new Intent(AnswerChatActivity.this, ImageDetailActivity.class);
                        intent.putExtra("pic_list", pic_list);
                        intent.putExtra("isshowdownloadBtn", 0);
                        startActivity(intent);
                    });
                    break;
                }
                case MessageType.Me_File:
                case MessageType.Other_File: {
                    // File rows set nothing beyond the avatar.
                    break;
                }
            }
        }

        /**
         * Toggles audio playback for one message. The previous command's icon animation is always
         * reset first. A tap on another message stops the old one and starts the new one. A tap on
         * the playing message only stops it, and a tap on the same message after it ended plays it
         * again.
         */
        private void play(JSONObject object) {
            hideSoftInputKeyboard();
            // Built on first use. Its callbacks find the row through the command id, which play
            // sets to the message Id.
            if (player == null) {
                player = new AsyncMediaPlayer("AnswerChatActivity");
                player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command cmd) {

                    }

                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                        // Only a row currently on screen is animated. The cast relies on the voice
                        // background set by the holder being an AnimationDrawable.
                        ImageView voice_item_icon = getVoiceItemView(cmd.id);
                        if (voice_item_icon != null)
                            ((AnimationDrawable)voice_item_icon.getDrawable()).start();
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                        ImageView voice_item_icon = getVoiceItemView(cmd.id);
                        if (voice_item_icon != null) {
                            AnimationDrawable voice_item_animation = (AnimationDrawable)voice_item_icon.getDrawable();
                            voice_item_animation.stop();
                            // Selecting frame 0 returns the icon to its resting picture after the
                            // animation stops.
                            voice_item_animation.selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command cmd) {
                        ImageView voice_item_icon = getVoiceItemView(cmd.id);
                        if (voice_item_icon != null) {
                            AnimationDrawable voice_item_animation = (AnimationDrawable)voice_item_icon.getDrawable();
                            voice_item_animation.stop();
                            voice_item_animation.selectDrawable(0);
                        }
                        Toast.makeText(AnswerChatActivity.this, "语音播放失败!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command cmd, int currentPosition, int duration) {

                    }
                });
            }
            AsyncMediaPlayer.Command cmd = player.getLastCommand();
            if (cmd != null) {
                ImageView voice_item_icon = getVoiceItemView(cmd.id);
                if (voice_item_icon != null) {
                    AnimationDrawable voice_item_animation = (AnimationDrawable)voice_item_icon.getDrawable();
                    voice_item_animation.stop();
                    voice_item_animation.selectDrawable(0);
                }
                // Stopping here before falling through to the new play call means only one message
                // sounds at a time.
                if (cmd.id != object.getIntValue("Id")) {
                    player.stop();
                } else {
                    if (player.isPlaying()) {
                        player.stop();
                        return;
                    }
                }
            }
            String path = object.getString("Message").split("\\|\\|")[2];
            String url = "http://" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HOST", "") + ":" + SharedPreferencesUtils.getInstance(AnswerChatActivity.this).getParam("HTTP_PORT", "80") + path;
            // Passing the message Id as the command id is what lets the callbacks and the next tap
            // match this row again.
            player.play(AnswerChatActivity.this, url, false, AudioManager.STREAM_MUSIC, object.getIntValue("Id"));
        }

        /**
         * Maps a message Id to its on-screen icon, or returns null when the row is off screen or
         * not in the list. For example, with the first visible position at 10 and the item at 12,
         * child 2 + 1 = 3 is read.
         */
        private ImageView getVoiceItemView(long id) {
            ListView list_view = m_message_list.getRefreshableView();
            int first_pos = list_view.getFirstVisiblePosition();
            int last_pos = list_view.getLastVisiblePosition();
            int item_pos = getItemPosition(id);
            if (item_pos >= first_pos && item_pos <= last_pos) {
                // +1 skips the pull-to-refresh header view
                View v = list_view.getChildAt(item_pos - first_pos + 1);
                if (v != null)
                    return (ImageView)v.findViewById(R.id.iv_chat_media_icon);
            }
            return null;
        }

        /**
         * Linear scan in which the first row with a matching Id wins. A miss returns
         * Integer.MIN_VALUE + 1, which is below any visible position, so getVoiceItemView then
         * returns null.
         */
        private int getItemPosition(long id) {
            List list = m_message_adapter.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++)
                    if (((JSONObject) list.get(i)).getIntValue("Id") == id)
                        return i;
            }
            return Integer.MIN_VALUE + 1;
        }

        /**
         * Row type numbers 1 to 10 are given to the list as view types. Count equals the number of
         * types and is used by getViewTypeCount.
         */
        public class MessageType {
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
            static final int Count = 10;
        }

        /**
         * Finds a row's three views once per inflated layout and applies the per-type visibility
         * and icon background. view_type is fixed so fillView knows how to fill the row.
         */
        private class AnswerChatAdapterHolder {
            public ImageView iv_avatar;
            public EmojiconTextView tv_content;
            public ImageView iv_icon;
            public final int view_type;

            public AnswerChatAdapterHolder(int view_type, View view) {
                this.view_type = view_type;
                view.setTag(this);
                switch (view_type) {
                    case MessageType.Me_Text:
                    case MessageType.Other_Text:
                    case MessageType.Me_Audio:
                    case MessageType.Other_Audio:
                    case MessageType.Me_Video:
                    case MessageType.Other_Video:
                    case MessageType.Me_Image:
                    case MessageType.Other_Image:
                    case MessageType.Me_File:
                    case MessageType.Other_File:
                        // Both layouts are read with the same three ids, so one branch serves all
                        // ten types.
                        iv_avatar = (ImageView) view.findViewById(R.id.iv_chat_media_avatar);
                        tv_content = (EmojiconTextView) view.findViewById(R.id.tv_chat_media_content);
                        iv_icon = (ImageView) view.findViewById(R.id.iv_chat_media_icon);
                        break;
                }
                // Audio and video rows get an icon background for their direction. Video and image
                // rows hide the text, and text rows hide the icon. Image icons are filled later by
                // the image loader, and file rows keep all three views.
                switch (view_type) {
                    case MessageType.Me_Audio:
                        iv_icon.setImageResource(R.drawable.chat_to_voice_bg);
                        break;
                    case MessageType.Other_Audio:
                        iv_icon.setImageResource(R.drawable.chat_from_voice_bg);
                        break;
                    case MessageType.Me_Video:
                        iv_icon.setImageResource(R.drawable.chat_to_video_bg);
                        tv_content.setVisibility(View.GONE);
                        break;
                    case MessageType.Other_Video:
                        iv_icon.setImageResource(R.drawable.chat_from_video_bg);
                        tv_content.setVisibility(View.GONE);
                        break;
                    case MessageType.Me_Image:
                        tv_content.setVisibility(View.GONE);
                        break;
                    case MessageType.Other_Image:
                        tv_content.setVisibility(View.GONE);
                        break;
                    case MessageType.Me_Text:
                    case MessageType.Other_Text:
                        iv_icon.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
