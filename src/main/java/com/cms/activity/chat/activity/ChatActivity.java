/*
 * Shows one chat conversation, either one-to-one or group, picked by a JSON "chatRecord" extra
 * that is parsed in onCreate; without it the activity closes at once. History is loaded in pages
 * of 15 through ChatMessageTask into the ChatAdapter rows, and each pull from the top asks for the
 * messages older than the oldest row. Live messages come through the MQTT listener and are
 * filtered by topic and conversation before they are appended. Text goes straight to
 * /Api/WeiXin/SendMessage, while audio, video and images are first uploaded and then sent as an
 * "@@.@@" marker string. A shake marker in an incoming message makes MyHandler animate the list.
 * The MQTT and EventBus registrations made in onCreate are undone in onDestroy.
 */
package com.cms.activity.chat.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.chat.adapter.ChatAdapter;
import com.cms.activity.chat.task.ChatMessageTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.chat.MessagesEntity;
import com.cms.bean.chat.MessagesGroupUsersEntity;
import com.cms.common.eventbus.MessageEvent;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.Answer.ChatInput;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener, ChatInput.OnChatInputListener, MqttManager.OnMessageArrivedListener {
    /**
     * The "what" code that shakeMessage posts and MyHandler switches on.
     */
    public static final int Message_shake = 2;

    ImageView iv_back;
    ImageView iv_add;
    TextView tv_title;
    TextView tv_noresult;

    private ChatInput m_chat_input_answer;
    private int m_me_userId;
    Context context = this;
    /**
     * Handed to the ChatAdapter constructor; the pull-to-refresh listener reads its first element
     * as the oldest message shown.
     */
    List<MessagesEntity> list = new ArrayList<MessagesEntity>();
    /**
     * Read from the "isGroup" extra. It picks the title text, the info screen opened by iv_add,
     * the filter in messageArrived and whether history is queried by group or by user.
     */
    boolean isGroup = false;

    PullToRefreshListView pullToRefreshListView;
    ChatAdapter chatAdapter;
    /**
     * SendId is the group id in a group chat and the other user's id in a one-to-one chat; Name is
     * used in the title and in the shake message.
     */
    MessageRecordEntity chatRecord;

    /**
     * Request codes that onActivityResult matches: two for picking an existing file and two for
     * capturing a new one.
     */
    private final int REQUEST_PICKUP_PICTURE = 10000;
    private final int REQUEST_PICKUP_VIDEO = 10001;
    private final int REQUEST_CAPTURE_PICTURE = 10002;
    private final int REQUEST_CAPTURE_VIDEO = 10003;

    /**
     * Set asynchronously by getGroupInfo. It stays null until that reply arrives, or if the reply
     * holds no group.
     */
    MessagesGroupUsersEntity groupInfo = null;

    /**
     * Created along with the activity, so it is bound to the main thread's looper and
     * handleMessage may touch views.
     */
    MyHandler handler = new MyHandler();

    /**
     * Root id from preferences, used to build the MQTT topic prefix checked in messageArrived.
     */
    private int m_root;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //1. 得到数据
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("chatRecord"))) {
            // Parsed only when the extra is non-empty; otherwise chatRecord stays null and the
            // check below finishes the activity.
            chatRecord = JSON.parseObject(this.getIntent().getStringExtra("chatRecord"), MessageRecordEntity.class);
        }
        isGroup = this.getIntent().getBooleanExtra("isGroup", false);

        // Both ids default to 0 when not stored; the cast expects the stored value to be an
        // Integer.
        m_root = (int)SharedPreferencesUtils.getInstance(context).getParam("rootid", 0);
        m_me_userId = (int)SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

        // This must come before initView and initData, because both dereference chatRecord.
        if (chatRecord == null) {
            this.finish();
            return;
        }
        initView();
        initData();

        // Registered after initView, so chatAdapter and the list view already exist when
        // messageArrived first runs.
        BaseApplication.getInstance().getMqttManager().addMessageArrivedListener(this);

        // Enables onGetMessage; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Posted on every pause, including the one before finishing, so any subscriber listening
        // for that name can refresh the chat list.
        EventBus.getDefault().post(new MessageEvent("Message_ChatListFragment_refresh"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick or capture is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            if (requestCode == REQUEST_PICKUP_PICTURE) {
                // The content Uri is resolved to a file path; the upload gets isCapture false, so
                // the user's own file is kept afterwards.
                String path = getPath(context, data);
                if (path == null || path.isEmpty()) {
                    Toast.makeText(context, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                } else {
                    onSendMessageImage(path, false);
                }
            } else if (requestCode == REQUEST_PICKUP_VIDEO) {
                String path = getPath(context, data);
                if (path == null || path.isEmpty()) {
                    Toast.makeText(context, "无法读取视频文件", Toast.LENGTH_SHORT).show();
                } else {
                    // The duration from Util.getMediaMataTime is passed as milliseconds and
                    // becomes whole seconds in the sent marker.
                    onSendMessageVideo(Util.getMediaMataTime(path), path, false);
                }
            } else if (requestCode == REQUEST_CAPTURE_PICTURE) {
                // The camera's returned Bitmap is written as a JPEG at quality 100 to
                // cacheDir/chat_input/image/tmp_cap_<epoch millis>.jpg. It is uploaded with
                // isCapture true, so the upload callback deletes it afterwards.
                String filePath = getCacheDir().getAbsolutePath()
                        + File.separator + "chat_input"
                        + File.separator + "image";
                filePath = filePath + File.separator + String.format("tmp_cap_%d.jpg", (new Date()).getTime());
                File filePic = new File(filePath);
                // Clears any file with the same name and creates the missing parent directories
                // before writing.
                if (filePic.exists()) {
                    filePic.delete();
                }
                Objects.requireNonNull(filePic.getParentFile()).mkdirs();

                try {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    OutputStream fosFile = new FileOutputStream(filePic);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fosFile);
                    // The stream is closed before the upload starts, so the whole JPEG is on disk
                    // when it is read.
                    fosFile.close();

                    onSendMessageImage(filePath, true);
                } catch (FileNotFoundException e) {
                    Toast.makeText(context, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(context, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_CAPTURE_VIDEO) {
                // The recorder hands back its file path in the "path" extra; isRecord true makes
                // the upload delete that file when done.
                String filePath = data.getStringExtra("path");
                onSendMessageVideo(Util.getMediaMataTime(filePath), filePath, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "无法读取文件", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPath(final Context context, final Intent data) {
        final Uri uri = data.getData();
        String selection = null;
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            return queryPath(context, uri, selection);
        }
        String docId = null;
        try {
            docId = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {
            // not a document URI; handled by the scheme checks below
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            final String[] split = docId.split(":");
            final String type = split[0];
            // A volume other than "primary" matches no later branch and falls through to return
            // null.
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            } 
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            final String[] split = docId.split(":");
            Uri contentUri = null;
            // The selection uses the part after the colon, so "video:17" queries the video table
            // with "_id=17".
            selection = "_id=" + split[1];
            final String type = split[0];
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            return queryPath(context, contentUri, selection);
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
            return queryPath(context, contentUri, null);
        } else if ("content".equals(uri.getScheme())) {
            return queryPath(context, uri, null);
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
        } else {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads the "_data" column of the first row. It returns null when there is no cursor, no row
     * or no such column, and the cursor is always closed in the finally block.
     */
    private static String queryPath(Context context, Uri contentUri, String selection) {
        Cursor cursor = context.getContentResolver().query(contentUri,
                null, selection, null, null);
        String path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0)
                        path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        if (!isGroup) {
            // One-to-one titles read "与<Name>聊天"; group titles show the group name alone.
            tv_title.setText("与" + chatRecord.Name + "聊天");
        } else {
            tv_title.setText("" + chatRecord.Name);
        }

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Only pulling down from the top is enabled, and that pull loads older history.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chatAdapter = new ChatAdapter(context, list, pullToRefreshListView);
        pullToRefreshListView.setAdapter(chatAdapter);
        // A pull asks for the messages older than the oldest one shown.
        pullToRefreshListView.setOnRefreshListener(refreshView -> {
            // The id of the first row becomes the paging anchor, or 0 when nothing is shown yet.
            // form already exists here, because initData ran getMessageList in onCreate.
            form.messageId = list.isEmpty() ? 0 : (int) list.get(0).MessageId;
            getMessageList();
        });
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);

        // ChatInput reports sends through the OnChatInputListener methods of this class.
        m_chat_input_answer = (ChatInput) findViewById(R.id.chat_input_answer);
        m_chat_input_answer.setOnChatInputListener(this);
    }

    @Override
    protected void onDestroy() {

        // After this the MQTT manager no longer calls messageArrived on the destroyed activity.
        BaseApplication.getInstance().getMqttManager().removeMessageArrivedListener(this);

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void getGroupInfo() {
        NetManager netManager = new NetManager(context);
        HashMap<String, String> params = new HashMap<String, String>();
        //网络请求
        params.put("groupId", "" + chatRecord.SendId);
        params.put("updateTime", "");
        netManager.get("", "/Api/WeiXin/GetGroupInfo", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {

                try {
                    JSONObject obj = JSON.parseObject(result.body());
                    // A positive code counts as success and the first group in MessageGroupList is
                    // kept. Any parse error is swallowed, leaving groupInfo as it was.
                    if (obj.getInteger("code") > 0) {
                        List<MessagesGroupUsersEntity> groupInfos = JSON.parseArray(obj.getJSONArray("MessageGroupList").toJSONString(), MessagesGroupUsersEntity.class);
                        if (groupInfos != null && groupInfos.size() > 0) {
                            groupInfo = groupInfos.get(0);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void messageArrived(String topic, String msg) {
        Log.d("AnswerChatActivity", String.format("topic = %s, msg = %s", topic, msg));
        // Only topics under this user's chat prefix pass. With root 3 and user 42 the prefix is
        // "root/3/42/chat/".
        if (!topic.startsWith(String.format("root/%d/%d/chat/", m_root, m_me_userId))) {
            return;
        }

        JSONObject jsonMessage = JSON.parseObject(msg);
        // Messages that carry a "ReplyUser" key are not shown in this screen.
        if (jsonMessage.containsKey("ReplyUser")) {
            return;
        }
        // Only messages of the open conversation are shown: in a group chat those of its group,
        // in a one-to-one chat those outside any group between this user and the record's user.
        int groupId = jsonMessage.getIntValue("GroupId");
        // The peer is whichever side is not this user. With user 42, both 42→7 and 7→42 give peer
        // 7. A one-to-one chat with SendId 7 shows only GroupId 0 messages whose peer is 7; a
        // group chat with SendId 5 shows only those with GroupId 5.
        int peer = jsonMessage.getIntValue("FromUserId") == m_me_userId ? jsonMessage.getIntValue("ToUserId") : jsonMessage.getIntValue("FromUserId");
        if (isGroup ? groupId != chatRecord.SendId : groupId != 0 || peer != chatRecord.SendId) {
            return;
        }
        MessagesEntity chatInfo = new MessagesEntity();
        // getIntValue yields 0 for a missing key, so absent ids become 0 rather than throwing.
        chatInfo.MessageId = jsonMessage.getIntValue("MessageId");
        chatInfo.FromUser = jsonMessage.getIntValue("FromUserId");
        chatInfo.ToUser = jsonMessage.getIntValue("ToUserId");
        chatInfo.Avatar = jsonMessage.getString("Avatar");
        chatInfo.Sex = jsonMessage.getIntValue("Sex");
        chatInfo.Message = jsonMessage.getString("Content");
        chatInfo.RealName = jsonMessage.getString("RealName");

        //去重
        if (chatAdapter.getList().contains(chatInfo)) {
            return;
        }

        chatAdapter.add(chatInfo);
        chatAdapter.notifyDataSetChanged();
        // The scroll to the new last row is posted, so it runs on a later pass of the UI loop,
        // after the adapter change.
        pullToRefreshListView.postDelayed(() -> pullToRefreshListView.setSelection(chatAdapter.getCount() - 1), 0);
        shakeMessage(chatInfo.Message);
    }

    private void shakeMessage(String message) {
        // Matches the prefix built by onSendMessageDouYiDou, so a shake sent from either side
        // shakes this screen.
        if (message.startsWith("@@.@@ShakeMessage")) {
            Message msg = Message.obtain();
            msg.what = Message_shake;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends one message string to the open conversation and reports only failures, through a
     * toast. It adds no row itself; rows come only from the history load and from messageArrived.
     */
    private void sendMessage(String message) {
        NetManager netManager = new NetManager(this);
        HashMap<String, String> params = new HashMap<String, String>();
        //网络请求
        params.put("isGroup", "" + isGroup);
        int LOGIN_USER_ID = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        //默认给单聊
        if (isGroup) {
            // Both branches send SendId as toUserId, so the isGroup flag alone tells the server
            // whether that id is a group.
            params.put("toUserId", "" + chatRecord.SendId);
        } else {
            params.put("toUserId", "" + chatRecord.SendId);
        }
        params.put("isSmsRemand", "false");
        params.put("mesBody", message);

        netManager.get("send_answer_chat_message", "/Api/WeiXin/SendMessage", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                if (result.body() == null) {
                    Toast.makeText(context, "信息发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = JSON.parseObject(result.body());
                int code = obj.getIntValue("code");
                // Any code other than 1 is treated as a failed send.
                if (code != 1) {
                    Toast.makeText(context, "信息发送失败!请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageText(String message) {
        sendMessage(message);
    }

    @Override
    public void onSendMessageAudio(long lengthMilSecand, String fileRecordPath) {
        NetManager netManager = new NetManager(this);
        HashMap<String, String> params = new HashMap<String, String>();
        //网络请求
        params.put("modelId", "2");
        params.put("userid", "" + m_me_userId);
        File file = new File(fileRecordPath);
        netManager.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
            @Override
            public void onFinish() {
                // The recording is deleted when the request ends, whether or not the upload
                // worked.
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(Response<String> result) {
                if (result.body() == null) {
                    Toast.makeText(context, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = JSON.parseObject(result.body());
                // Upload replies report status in "Result", unlike the "code" checked by
                // sendMessage; an empty "Data" array also counts as failure.
                int code = obj.getIntValue("Result");
                if (code != 1) {
                    Toast.makeText(context, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = obj.getJSONArray("Data");
                if (array != null && !array.isEmpty()) {
                    JSONObject notice = (JSONObject) array.get(0);
                    String message = String.format("@@.@@Audio||%d||/Attachment/DownloadFile/%s||%s%s",
                            Math.round(lengthMilSecand / 1000.0f),
                            notice.get("FileId"),
                            notice.get("FileName"), notice.get("FileExt"));
                    sendMessage(message);
                } else {
                    Toast.makeText(context, "语音发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageVideo(long lengthMilSecand, String filePath, boolean isRecord) {
        NetManager netManager = new NetManager(this);
        HashMap<String, String> params = new HashMap<String, String>();
        //网络请求
        params.put("modelId", "2");
        params.put("userid", "" + m_me_userId);
        File file = new File(filePath);
        netManager.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Only a video the app recorded itself is deleted; a picked one is left in place.
                if (isRecord) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onSuccess(Response<String> result) {
                if (result.body() == null) {
                    Toast.makeText(context, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = JSON.parseObject(result.body());
                int code = obj.getIntValue("Result");
                if (code != 1) {
                    Toast.makeText(context, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = obj.getJSONArray("Data");
                if (array != null && !array.isEmpty()) {
                    JSONObject notice = (JSONObject) array.get(0);
                    String message = String.format("@@.@@Video||%d||/Attachment/DownloadFile/%s||%s%s",
                            Math.round(lengthMilSecand / 1000.0f),
                            notice.get("FileId"),
                            notice.get("FileName"), notice.get("FileExt"));
                    sendMessage(message);
                } else {
                    Toast.makeText(context, "视频发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageImage(String filePath, boolean isCapture) {
        NetManager netManager = new NetManager(this);
        HashMap<String, String> params = new HashMap<String, String>();
        //网络请求
        params.put("modelId", "2");
        params.put("userid", "" + m_me_userId);
        File file = new File(filePath);
        netManager.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Only the temporary capture is deleted; a picked image is left in place.
                if (isCapture) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onSuccess(Response<String> result) {
                if (result.body() == null) {
                    Toast.makeText(context, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = JSON.parseObject(result.body());
                int code = obj.getIntValue("Result");
                if (code != 1) {
                    Toast.makeText(context, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = obj.getJSONArray("Data");
                if (array != null && !array.isEmpty()) {
                    JSONObject notice = (JSONObject) array.get(0);
                    // The length is read in onSuccess. For a capture this must run before onFinish
                    // deletes the file, because File.length() returns 0 for a missing file.
                    String message = String.format("@@.@@Image||%d||/Attachment/DownloadFile/%s||%s%s",
                            file.length(),
                            notice.get("FileId"),
                            notice.get("FileName"), notice.get("FileExt"));
                    sendMessage(message);
                } else {
                    Toast.makeText(context, "图片发送失败!请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSendMessageDouYiDou() {
        // Produces "@@.@@ShakeMessage||<own id>||<record Name>||发送了一个窗口抖动。"; messageArrived
        // detects it by prefix only.
        sendMessage(String.format("@@.@@ShakeMessage||%d||%s||%s",
                m_me_userId, chatRecord.Name, "发送了一个窗口抖动。"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add://跳转到信人或群信息
                Intent intent = null;
                if (isGroup) {
                    intent = new Intent();
                    intent.setClass(context, GroupInfoActivity.class);
                } else {
                    intent = new Intent();
                    intent.setClass(context, SingleInfoActivity.class);
                }
                // The info screen gets the same record JSON. This chat then finishes, so going
                // back from the info screen does not return here.
                intent.putExtra("chatRecord", JSON.toJSONString(chatRecord));
                startActivity(intent);
                finish();
                break;
        }
    }

    private void initData() {
        // Loads the first history page; group details are fetched only for group chats.
        getMessageList();

        if (isGroup) {
            getGroupInfo();
        }
    }

    /**
     * Query state kept between loads. size is the page length; pageIndex stays 1 because paging
     * goes by messageId. Only one of toUser and groupId is set, and the other stays 0.
     */
    class Form {
        public int messageId;
        public int toUser;
        public int size = 15;
        public int groupId = 0;
        public int pageIndex = 1;
    }

    /**
     * Created on the first getMessageList call and reused afterwards, so the anchor set by the
     * refresh listener reaches the request.
     */
    Form form = null;
    private void getMessageList() {
        if (form == null) {
            form = new Form();
        }

        if (isGroup) {
            form.groupId = chatRecord.SendId;
        } else {
            form.toUser = chatRecord.SendId;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("messageId", form.messageId + "");
        params.put("toUser", form.toUser + "");
        params.put("size", form.size + "");
        params.put("groupId", form.groupId + "");
        params.put("pageIndex", form.pageIndex + "");

        ChatMessageTask.chatMessages(context, params, new ChatMessageTask.OnGetResultListener() {
            @Override
            public void getMessages(JSONObject object) {
                // This local list shadows the field; the server's count key is read by the exact
                // name it has.
                List<MessagesEntity> list = JSON.parseArray(object.getJSONArray("Data").toJSONString(), MessagesEntity.class);
                int count = object.getInteger("RecoedCount");
                if (count > 0) {
                    int listSize = list.size();
                    // The page goes in above the rows shown, in reverse, last element first. A
                    // server array [c, b, a] becomes rows a, b, c.
                    for (int i = 0; i < list.size(); i++) {
                        // Inserting at i from 0 keeps the reversed page in order, and rows loaded
                        // earlier move down below it.
                        chatAdapter.getList().add(i, list.get(listSize - i - 1));
                    }
                    chatAdapter.notifyDataSetChanged();
                    // Jumps to the end after every load, including loads of older pages.
                    pullToRefreshListView.setSelection(chatAdapter.getCount());
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    // The no-result text appears whenever a load returns a count of 0, even if
                    // earlier pages are already shown.
                    tv_noresult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                pullToRefreshListView.onRefreshComplete();//加载完成关闭刷新视图
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        String message = event.getMessage();
        if ((!TextUtils.isEmpty(message))) {
            if (message.equals("Message_ChatActivity_finish")) {
                finish();
            }
        }
    }

    /**
     * Every message refreshes the adapter. For Message_shake it also plays R.anim.doudong on the
     * list and scrolls to the last row.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            chatAdapter.notifyDataSetChanged();
            switch (msg.what) {
                case Message_shake://振动效果
                    Animation shake = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.doudong);
                    pullToRefreshListView.startAnimation(shake);
                    pullToRefreshListView.setSelection(chatAdapter.getCount() - 1);
                    break;
            }
        }
    }

}
