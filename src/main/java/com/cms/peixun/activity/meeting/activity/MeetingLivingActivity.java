/*
 * Runs a live meeting screen on the TRTC real-time audio and video SDK, with chat and link-mic
 * signalling carried over MQTT topics. On every resume it fetches the room's login info, which
 * decides whether the user is the presenter (room owner) or audience, builds the TRTC entry
 * parameters, subscribes to the room topics and starts a one-minute check timer; on pause it
 * unsubscribes, leaves the room and cancels both timers. Incoming MQTT messages are parsed for
 * link-mic commands, which drive _linkmic and through it role switching, the user lists and the
 * cloud mix layout, and for text that goes into the chat list. An inner Handler turns timer ticks
 * into the start countdown, minute usage reports and the end-of-meeting shutdown, while a weakly
 * held TRTC listener tracks remote streams and rebuilds the mix layout. Much of the code reads
 * mTRTCParams and getLoginInfoResult, which exist only once getRoomInfo has succeeded.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.reply.ReplyBarView;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.living.GetLoginInfoResult;
import com.cms.peixun.bean.living.Message;
import com.cms.peixun.bean.living.MessageElem;
import com.cms.peixun.bean.living.StudentInfo;
import com.cms.peixun.bean.living.TCChatEntity;
import com.cms.peixun.bean.living.TRTCLiveRoomDef;
import com.cms.peixun.bean.living.message_elem_array;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.adapter.living.MeetingLivingUserlistAdapter;
import com.cms.peixun.modules.living.adapter.living.TCChatMsgListAdapter;
import com.cms.peixun.modules.living.customCapture.TestRenderVideoFrame;
import com.cms.peixun.modules.living.customCapture.TestSendCustomVideoData;
import com.cms.peixun.modules.living.utils.MqttIm;
import com.cms.peixun.modules.living.widget.TRTCMoreDialog;
import com.cms.peixun.modules.living.widget.TRTCSettingDialog;
import com.cms.peixun.modules.living.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every view routed through onClick, and as the listener for the
 * video layout, the settings dialog and the more dialog; the dialog and layout callbacks at the
 * end of the class have empty bodies, so dialog choices take effect only where enterRoom,
 * setTRTCCloudParam and updateCloudMixtureParams read the dialogs' getters.
 */
public class MeetingLivingActivity extends BaseFragmentActivity implements View.OnClickListener,
        TRTCVideoLayoutManager.IVideoLayoutListener,
        TRTCSettingDialog.ISettingListener, TRTCMoreDialog.IMoreListener{
    private static final String TAG = "MeetingLivingActivity";
    private TRTCCloud mTRTCCloud;
    private TRTCCloudListener mTRTCListener;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TRTCSettingDialog mSettingDialog;
    private TRTCMoreDialog mMoreDialog;
    private TRTCVideoLayoutManager mTRTCVideoLayout;
    /**
     * Each remote stream now published, as a userId and stream type pair; the TRTC listener adds
     * and removes entries, isContainVideoStream keeps a pair from being added twice, and
     * updateCloudMixtureParams walks the list in order to place the small pictures.
     */
    private ArrayList<TRTCVideoStream> mTRTCVideoStreams;
    /**
     * Set by onConnectOtherRoom and cleared by onDisConnectOtherRoom or when the user matching
     * identifier exits; while true, the mix entry whose userId equals mConnectingUserId is tagged
     * with mConnectingRoomId.
     */
    private boolean mIsConnectingOtherRoom;
    private String mConnectingRoomId;
    private String mConnectingUserId;

    /**
     * Picks the custom capture and render path over the SDK's own preview and render; it is read
     * by startLocalPreview, exitRoom, enterRoom and onUserVideoAvailable, and with its default
     * false value the SDK path is taken.
     */
    private boolean mIsCustomCaptureAndRender;
    private TestSendCustomVideoData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;
    /**
     * One custom renderer per remote userId, added by startCustomRender(true) and removed and
     * stopped by startCustomRender(false) or onUserExit.
     */
    private HashMap<String, TestRenderVideoFrame> mCustomRemoteRenderMap;

    public static final String RolePRESENTER = "presenter";
    public static final String RoleAUDIENCE = "audience";

    private ReplyBarView sendReplyView;
    EditText send_et;

    MeetingLivingUserlistAdapter userlistAdapter;

    private ListView mListIMMessage;
    /**
     * Passed unchanged both to the settings dialog constructor and to TRTCCloud.enterRoom.
     */
    private int mAppScene = 0; //默认使用视频通话模式
    private TCChatMsgListAdapter mChatMsgListAdapter;
    /**
     * Backing list of the chat adapter; im_msg_list swaps in a new list and hands it to the
     * adapter, so later appends go to the list the adapter now holds.
     */
    private ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    Context context = this;
    /**
     * Computed at field initialisation and again in onCreate; it is prefixed to every relative
     * image path shown in this screen.
     */
    String httpBase = Constants.getHttpBase(context);
    private String Tag = "MeetingLivingActivity";

    String sendId;
    /**
     * Read from preferences by getRootId during initData and used as the first variable segment of
     * every MQTT topic, so it must be set before any subscribe or publish.
     */
    int rootId;
    GetLoginInfoResult getLoginInfoResult;
    /**
     * Copied from catalogId in initData; it appears in each REST path under /api/weapp/trtc, in
     * the room topic, in conv_id of sent commands and as the TRTC room number.
     */
    int roomId;
    /**
     * Either RolePRESENTER or RoleAUDIENCE; set from ownership in getRoomInfo and changed
     * afterwards by switchRole and the end-of-live dialog, and most link-mic branches test it.
     */
    String role = "presenter";
    int maxLinkMicNum;
    int minBitrate = 200;
    int maxBitrate = 400;
    boolean isMessage = false; //IM业务是否初始化完成
    boolean isLiving = false;  //是否正在直播中

    boolean enableCamera = true;  //默认使用前置摄像头
    RelativeLayout rl_living;
    Button btn_changeLiveState;
    MqttManager mqttManager;
    MqttManager.OnMessageArrivedListener messageArrivedListener;
    /**
     * Logged-in user id from preferences; compared with roomUserId to tell the room owner from
     * everyone else.
     */
    int myid;
    boolean useMqtt = true;
    boolean isAllowLinkMic = true;
    boolean isShowLinkMic = true;
    boolean isCancellinkmic = false;
    boolean isClick = true;
    boolean isClickStart;
    boolean isShowRollCall = false;
    private final static int REQ_PERMISSION_CODE = 0x1000;
    private boolean mIsEnableAudio;
    private boolean mIsEnableVideo;

    public final static int MODULE_qianbao = 131;

    MqttIm mqttim = new MqttIm();
    Util utils = new Util();
    /**
     * Sent as the msgId parameter of the chat history request in im_msg_list.
     */
    int msgId;

    String name;
    String identifier;
    /**
     * Room owner id copied from roomUserId, not the logged-in user; it is the first field of every
     * link-mic payload this class publishes.
     */
    int userId;
    String avatar;
    boolean isDown = true;
    /**
     * Server time in seconds copied from the login info, then raised by 60 on each uploadTimer
     * tick; the 10000 handler branch ends the meeting once it passes stopTime.
     */
    long serverTimeMinute;
    int onlineNum;
    int audiencesNum;
    int totalNum;
    /**
     * Server time in seconds raised by one on each countdown tick, so startTime minus servertime
     * is the seconds left before the meeting starts.
     */
    long servertime;
    long linkMicStartTime;
    /**
     * Raised when the presenter is shown a request dialog and lowered on reject or on a finish
     * message.
     */
    int linkMicNum;
    LinearLayout ll_user_list;
    ListView lv_userslist;
    TextView tv_student_list,tv_lianmai_list;
    ImageView iv_close_userlist;
    LinearLayout ll_other_buttons;


    private String mVideoFilePath;
    ImageView iv_lianmai;
    ImageView iv_cover;
    ImageView iv_fullscreen;
    TextView tv_title;
    LinearLayout ll_bottom_panel;

    /**
     * Cleared when an audience member in link-mic receives the end-of-live message.
     */
    boolean isPromptEnd;   //是否需要提示直播结束了
    boolean isStar; //是否曾经开始过

    /**
     * Copied from the login info; used for the TRTC entry parameters and for the mute request
     * built by _forbid_send_msg.
     */
    long sdkAppID; //应用id
    long accountType;
    int catalogId;
    String userSig;
    String imgUrl;   //属于直播背景图
    RelativeLayout layout_center_timer; //直播计时器
    TextView tv_center_timer_day, tv_center_timer_hour, tv_center_timer_min, tv_center_timer_sec, tv_name, tv_online_num;

    LinearLayout ll_userinfo;
    ImageView iv_avatar;
    ImageView iv_back;

    /**
     * Holds the activity weakly and reads the outer fields directly. It handles three message
     * codes: 100 is the per-second countdown posted by countDown, 10000 is the per-minute check
     * posted by uploadTimer, and -1 is posted by onUserExit when the room owner leaves the TRTC
     * room.
     */
    class MyHandler extends Handler{
        Activity mActivty;
        WeakReference<MeetingLivingActivity> weakReference;

        public MyHandler(MeetingLivingActivity activity){
            if(weakReference == null){
                weakReference = new WeakReference<MeetingLivingActivity>(activity);
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            mActivty = weakReference.get();
            if (mActivty != null) {
                // Countdown tick: t is the whole number of seconds until startTime, measured
                // against the locally advanced servertime.
                if (msg.what == 100) {
                    long t = getLoginInfoResult.startTime - servertime;
                    // A negative gap means the start time has passed, so the countdown is hidden,
                    // its timer cancelled, the screen marked live and the SDK set up again.
                    if (t < 0) {
                        layout_center_timer.setVisibility(View.GONE);
                        resetTimerAndTask();
                        isLiving = true; //直播开始
                        initTRTCSDK();  //直播开始后初始化直播
                        return;
                    } else {
                        // Splits the gap into units; for t = 90061 seconds this gives 1501
                        // minutes, 25 hours, day 1, hour 25 % 24 = 1, and min 1501 % 60 = 1.
                        t = t / 60; //分钟
                        long hour = t / 60; //小时
                        int day = (int) Math.floor(hour / 24); //天
                        hour = hour % 24;
                        int Hour = (int) Math.floor(hour);
                        int min = (int) Math.floor(t % 60);
                        // Seconds come from the full gap, so with s = 90061 the value is 90061 %
                        // 60 = 1 and the display reads 01, 01, 01, 01.
                        long s = getLoginInfoResult.startTime - servertime;
                        int sec = (int) Math.floor(s % 60);
                        // An exact zero on every unit also starts the live state, here through
                        // initData, which reloads intent data and recreates the stream list.
                        if (day == 0 && Hour == 0 && min == 0 && sec == 0) {
                            layout_center_timer.setVisibility(View.GONE);
                            resetTimerAndTask();
                            isLiving = true; //直播开始
                            initData();
                        } else {
                            // Each unit is shown with two digits and stays "00" when zero, so 7
                            // becomes "07" and 12 stays "12"; a day count above 99 shows all its
                            // digits.
                            String strSec = "00";
                            String strMin = "00";
                            String strHour = "00";
                            String strDay = "00";
                            if (day > 0) {
                                if (day > 9) {
                                    strDay = "" + day;
                                } else {
                                    strDay = "0" + day;
                                }
                            }
                            if (Hour > 0) {
                                if (Hour > 9) {
                                    strHour = "" + Hour;
                                } else {
                                    strHour = "0" + Hour;
                                }
                            }
                            if (min > 0) {
                                if (min > 9) {
                                    strMin = "" + min;
                                } else {
                                    strMin = "0" + min;
                                }
                            }
                            if (sec > 0) {
                                if (sec > 9) {
                                    strSec = "" + sec;
                                } else {
                                    strSec = "0" + sec;
                                }
                            }

                            tv_center_timer_day.setText(strDay);
                            tv_center_timer_hour.setText(strHour);
                            tv_center_timer_min.setText(strMin);
                            tv_center_timer_sec.setText(strSec);
                        }
                    }
                } else if (msg.what == 10000) {  //直播计时器
                    // Minute tick: a minute is reported only when the logged-in user owns the
                    // room, holds the presenter role and has pressed start.
                    if (myid == getLoginInfoResult.roomUserId && role.equals(RolePRESENTER) && startLive) {
                        useMinutes(); //当前登录用户是主讲者角色，且开始了直播，执行消耗分钟
                    }

                    long stopTime = getLoginInfoResult.stopTime;
                    // Once the advanced server time passes stopTime, the live state is stopped as
                    // in bindLiveTap's stop branch, the start button is made unclickable, and the
                    // screen closes after the dialog is confirmed.
                    if (serverTimeMinute > stopTime) {
                        isClickStart ^= true;
                        isLiving = false;
                        startLive = false;
                        btn_changeLiveState.setText("开始直播");
                        btn_changeLiveState.setClickable(false);
                        // Cancelling and clearing the static timer here stops further 10000 ticks;
                        // the null check in getRoomInfo then lets a later call build a fresh one.
                        if (uploadTimer != null) {
                            uploadTimer.cancel();
                            uploadTimer = null;
                        }
                        sendMsg(getTopic("room"), identifier, "video", "直播结束", "stop");
                        exitRoom();
                        DialogAlertDialog.getInstance("提示", "已经到了会议结束时间", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                } else if (msg.what == -1) {
                    // Sent when the room owner exits the TRTC room; the owner's confirm does
                    // nothing, while anyone else is switched back to audience and lianmai(false)
                    // stops their preview and microphone.
                    DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            if (myid == getLoginInfoResult.roomUserId) {  //房间创建者
                            } else {  //普通用户
                                role = RoleAUDIENCE;
                                lianmai(false);
                            }
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            }
        }
    }

    MeetingLivingActivity.MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.httpBase = Constants.getHttpBase(context);
        mqttManager = BaseApplication.getInstance().getMqttManager();
        handler = new MeetingLivingActivity.MyHandler(this);
        initView();
        initData();
    }

    private void initView() {
        // Inflates the layout first, since every findViewById that follows depends on it.
        setContentView(R.layout.activity_meeting_living);
        ll_user_list = (LinearLayout) findViewById(R.id.ll_user_list);
        lv_userslist = (ListView) findViewById(R.id.lv_userslist);
        // The user list adapter starts with the student list; its operation callback ignores empty
        // operations and forwards the rest, with the target user id, to lianmaioperation.
        userlistAdapter = new MeetingLivingUserlistAdapter(context, users);
        userlistAdapter.setUserOperationListener(new MeetingLivingUserlistAdapter.UserOperationListener() {
            @Override
            public void userOperation(String operation, int messageuniqueid) {
                if (TextUtils.isEmpty(operation)) return;
                lianmaioperation(messageuniqueid, operation);
            }
        });
        lv_userslist.setAdapter(userlistAdapter);
        tv_student_list = (TextView) findViewById(R.id.tv_student_list);
        tv_lianmai_list = (TextView) findViewById(R.id.tv_lianmai_list);
        iv_close_userlist = (ImageView) findViewById(R.id.iv_close_userlist);

        tv_student_list.setOnClickListener(this);
        tv_lianmai_list.setOnClickListener(this);
        iv_close_userlist.setOnClickListener(this);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_online_num = (TextView) findViewById(R.id.tv_online_num);

        rl_meeting_living = (RelativeLayout) findViewById(R.id.rl_meeting_living);
        ll_other_buttons = (LinearLayout) findViewById(R.id.ll_other_buttons);

        initSendBarView(rl_meeting_living);

        layout_center_timer = (RelativeLayout) findViewById(R.id.layout_center_timer);
        tv_center_timer_day = (TextView) findViewById(R.id.tv_center_timer_day);
        tv_center_timer_hour = (TextView) findViewById(R.id.tv_center_timer_hour);
        tv_center_timer_min = (TextView) findViewById(R.id.tv_center_timer_min);
        tv_center_timer_sec = (TextView) findViewById(R.id.tv_center_timer_sec);

        mTRTCVideoLayout = (TRTCVideoLayoutManager) findViewById(R.id.trtc_video_view_layout);
        // The layout reports its events back to this activity, whose video layout callbacks are
        // empty.
        mTRTCVideoLayout.setIVideoLayoutListener(this);

        // Both dialogs are created once here; their getters are later read for resolution, camera,
        // audio capture, fill mode, rotation and cloud mix settings.
        mSettingDialog = new TRTCSettingDialog(this, this, mAppScene);
        mMoreDialog = new TRTCMoreDialog(this, this);

        ll_bottom_panel = (LinearLayout) findViewById(R.id.ll_bottom_panel);
        mListIMMessage = (ListView) findViewById(R.id.lv_im_msg);//消息列表
        mListIMMessage.setVisibility(View.VISIBLE);
        // The chat list gets the current chat entity list; notifyMsg and messageArrived append to
        // it, and im_msg_list replaces it.
        mChatMsgListAdapter = new TCChatMsgListAdapter(this, mListIMMessage, mArrayListChatEntity);
        mListIMMessage.setAdapter(mChatMsgListAdapter);

        rl_living = (RelativeLayout) findViewById(R.id.rl_living);
        btn_changeLiveState = (Button) findViewById(R.id.btn_changeLiveState);
        btn_changeLiveState.setOnClickListener(this);

        iv_lianmai = (ImageView) findViewById(R.id.iv_lianmai);
        iv_lianmai.setOnClickListener(this);

        iv_fullscreen = (ImageView) findViewById(R.id.iv_fullscreen);
        iv_fullscreen.setOnClickListener(this);

        ll_userinfo = (LinearLayout) findViewById(R.id.ll_userinfo);
        ll_userinfo.setOnClickListener(this);
    }

    private void initSendBarView(ViewGroup root) {
        // The reply bar supplies the input field; while its face panel is shown the other bottom
        // buttons are hidden.
        sendReplyView = (ReplyBarView) findViewById(R.id.reply_content_ll);
        sendReplyView.getEditText().setHint("说点什么...");

        send_et = sendReplyView.getEditText();
        sendReplyView.setOnFacePanelClickListener(new ReplyBarView.OnFacePanelClickListener() {
            @Override
            public void onFacePanelClickListener(boolean isShow) {
                if (isShow) {
                    ll_other_buttons.setVisibility(View.GONE);
                } else {
                    ll_other_buttons.setVisibility(View.VISIBLE);
                }
            }
        });
        sendReplyView.setOnSendClickListener(new ReplyBarView.OnSendClickListener() {
            @Override
            public void onSendClickListener(String content) {
                // Reads the text straight from the input field, turns it into an element array
                // through mqttim and publishes it on the room topic, then clears the field, shows
                // the buttons again and hides the keyboard.
                String text = sendReplyView.getEditText().getText().toString();
                JSONArray message = mqttim.get_message_elem_array(context, text);
                sendMessage(getTopic("room"), identifier, "message", "message", message);
                sendReplyView.getEditText().setText("");
                ll_other_buttons.setVisibility(View.VISIBLE);
                hideSoftKeyBoard();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        // The keyboard is hidden against the reply field's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(this.sendReplyView.getEditText().getWindowToken(), 0);
    }

    private void initData(){
        // Reads catalogId with default 0 and uses it as roomId; this must run before onResume's
        // getRoomInfo, because the REST path and the MQTT topics are built from roomId and from
        // rootId, which getRootId sets at the end.
        catalogId = getIntent().getIntExtra("catalogId", 0);
        roomId = catalogId;
        imgUrl = getIntent().getStringExtra("ImgUrl");
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        // Falls back to the fixed live-bg.png under httpBase when no ImgUrl extra is given;
        // showBgView later overwrites this with the room's own image.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(httpBase + imgUrl, iv_cover);
        } else {
            ImageLoader.getInstance().displayImage(httpBase + "/live/live-bg.png", iv_cover);
        }
        // Default 0 when no login id is stored, in which case the user matches no room owner and
        // no student.
        myid = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        // Recreated on every call, so a second initData from the countdown handler drops every
        // tracked remote stream.
        mTRTCVideoStreams = new ArrayList<>();
        initTRTCSDK();
        getRootId();
    }

    /**
     * 在onResume()中调用，保持页面常亮
     */
    @Override
    protected void onResume() {
        super.onResume();

        //设置不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A new listener is built on each resume and removed in unsubscribe during onPause, so
        // exactly one listener is registered while the screen is in front.
        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, String message) {
                try {
                    Log.i("meetinglive-topic##  ", topic);
                    Log.i("meetinglive-message##  ", message);
                    JSONObject dataTypeSrc = JSON.parseObject(message);
                    // Topics are split on "/" and the sixth segment picks the kind; for
                    // root/3/trtc/room/7/msg the parts are root, 3, trtc, room, 7, msg, so
                    // receiveType is "msg".
                    String[] topicParts = topic.split("/");
                    String receiveType = topicParts[5];
                    if (receiveType.equals("msg")) { //msg
                        message_elem_array data = JSON.parseObject(dataTypeSrc.toJSONString(), message_elem_array.class);
                        // An empty element array ends handling, so neither a command nor a chat
                        // line comes from such a message.
                        if (TextUtils.isEmpty(data.message_elem_array)) {
                            return;
                        }
                        JSONArray jsonArr = JSON.parseArray(data.message_elem_array);//获取message_elem_array数组
                        if (jsonArr == null || jsonArr.size() == 0) {
                            return;
                        }
                        // Only the first element is checked for a command; custom_elem_data is
                        // read as an object and its cmd chooses the branch.
                        JSONObject elem = jsonArr.getJSONObject(0);
                        JSONObject eleData = elem.getJSONObject("custom_elem_data");//获取custom_elem_data
                        String desc = elem.getString("custom_elem_desc");
                        if (eleData != null) {
                            String cmd = eleData.getString("cmd");
                            if (!TextUtils.isEmpty(cmd) && cmd.equals("linkmic")) {  //连麦操作
                                String userInfo = eleData.getString("data");
                                // The data field holds '|'-separated values, for example
                                // "12|34|request|56", which passes uid 12 and messageuniqueid 34
                                // to _linkmic, with the element's description naming the
                                // operation.
                                if (!TextUtils.isEmpty(userInfo) && userInfo.contains("|")) {
                                    String[] linkmicParts = userInfo.split("\\|");
                                    if (linkmicParts.length > 1) {
                                        // A non-numeric field throws NumberFormatException, which
                                        // the outer catch swallows, so the chat append below is
                                        // skipped for that message too.
                                        _linkmic(desc, Integer.parseInt(linkmicParts[0]), Integer.parseInt(linkmicParts[1]));
                                    }
                                }
                            }
                        }

                        // getElemContent keeps only element types 0 and 6, so a link-mic command
                        // built by getSendMsg with type 3 yields empty content and is not added to
                        // the chat.
                        if (data != null && !TextUtils.isEmpty(data.message_elem_array)) {
                            TCChatEntity entity = converElem2ChatEntity(data);
                            if (entity != null) {
                                String content = entity.getContent();
                                if (!TextUtils.isEmpty(content)) {
                                    mArrayListChatEntity.add(entity);
                                    mChatMsgListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else if (receiveType.equals("online")) { //online
                        // Online messages carry onlineUserCount, shown against audiencesNum from
                        // the last student list load.
                        if (JSON.parseObject(message) == null) return;
                        int count = dataTypeSrc.getInteger("onlineUserCount");
                        tv_online_num.setText("学员 ：" + count + "/" + audiencesNum);
                    }
                } catch (Exception e) {
                    // Any parsing failure is printed and the message dropped; the listener stays
                    // registered.
                    e.printStackTrace();
                }
            }
        };

        // Registered only after the listener is fully built, so no message arrives before it
        // exists.
        mqttManager.addMessageArrivedListener(messageArrivedListener);

        // Fetched on every resume, so role, timers, subscriptions and TRTC entry are set up again
        // after each pause.
        getRoomInfo();
    }

    @Override
    protected void onPause() {
        // Unsubscribes first so no room messages are handled while leaving, then leaves the room
        // and cancels both timers.
        unsubscribe();
        //清除保持屏幕常亮标志位
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        exitRoom();
        if (uploadTimerTask != null) {
            uploadTimerTask.cancel();
        }
        // Timers are nulled after cancel because a cancelled java.util.Timer cannot schedule
        // again; getRoomInfo and countDown create new ones when they find null.
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
            uploadTimerTask = null;
        }
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    /**
     * Student list from get_audiences, searched by getSenderName, getUserByUserid, _linkmic and
     * _IMCustom.
     */
    List<StudentInfo> users = new ArrayList<>();

    /**
     * Turned on and off by the open and ban-all link-mic messages; bindCallTap refuses a request
     * while it is false.
     */
    boolean isCanLianmai = true;
    /**
     * True while this user is in link-mic; lianmai(flag) sets it, and reject, finish and ban
     * messages clear it.
     */
    boolean isConnection = false;

    /**
     * 获取学员列表
     */
    private void get_audiences() {
        // Loads the first page of up to 100 students for this room and rootid.
        String url = "/api/weapp/trtc/student_list/" + roomId;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "100");
        params.put("rootid", rootId + "");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject rs = JSON.parseObject(response.body());
                    users = JSON.parseArray(rs.getJSONArray("data").toJSONString(), StudentInfo.class);
                    // The owner is counted on top of the students, so 24 students give an audience
                    // count of 25.
                    audiencesNum = users.size() + 1;  //老师＋学员
                    onlineNum = rs.getInteger("data2");
                    tv_online_num.setText("学员 ： " + onlineNum + "/" + audiencesNum);
                    userlistAdapter.setList(users);
                    userlistAdapter.notifyDataSetChanged();
                    // History is loaded only after the student list, because getSenderName
                    // resolves sender names from that list.
                    im_msg_list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTRTCSDK(){
        // Called from initData and again from the countdown handler; each call installs a new
        // weakly held listener, and exceptions are only printed.
        try {
            mTRTCListener = new TRTCCloudListenerImpl(MeetingLivingActivity.this);
            mTRTCCloud = TRTCCloud.sharedInstance(this);  //初始化SDK
            mTRTCCloud.setListener(mTRTCListener);  //设置内部回调

            mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocalPreview(boolean start) {
        // Dispatches to the SDK preview or the custom capture path depending on
        // mIsCustomCaptureAndRender.
        if (!mIsCustomCaptureAndRender) {  //是否启用本地采集渲染分离
            startSDKLocalPreview(start);
        } else {
            startCustomLocalPreview(start);
        }
    }

    private void startCustomLocalPreview(boolean start) {
        if (start) {
            // Custom path: takes a view for the local user, starts file capture if a capturer
            // exists, and renders frames into a new TextureView when a custom renderer exists.
            TXCloudVideoView localView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

            if (mCustomCapture != null) {
                mCustomCapture.start(mVideoFilePath);
            }
            // 启用外部渲染本地主画面
            mTRTCCloud.setLocalVideoRenderListener(2, 3, mCustomRender);
            if (mCustomRender != null) {
                TextureView textureView = new TextureView(this);
                localView.addVideoView(textureView);
                mCustomRender.start(textureView);
            }
        } else {
            if (mCustomCapture != null) {
                mCustomCapture.stop();
            }
            if (mCustomRender != null) {
                mCustomRender.stop();
            }
            // Stopping the custom path stops capture and render before handing the local view back
            // to the layout.
            mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, 0);
        }
    }

    private void startSDKLocalPreview(boolean start) {
        if (start) {
            // The local view is keyed by mTRTCParams.userId, so starting a preview needs the
            // parameters built by getRoomInfo; if the layout has no free view a toast reports it
            // and nothing is started.
            TXCloudVideoView localView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, 0);
            if (localView != null) {
                mTRTCCloud.startLocalPreview(mMoreDialog.isCameraFront(), localView);  //开启本地预览
            } else {
                Toast.makeText(context, "无法找到一个空闲的 View 进行预览，本地预览失败。", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Stopping checks mTRTCParams for null, so exitRoom can run during onPause before
            // getRoomInfo has built it.
            mTRTCCloud.stopLocalPreview(); //关闭本地预览
            if(mTRTCParams != null){
                mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
        }
    }

    private void startSDKRender(String userId, boolean play, int streamType) {
        if (play) {  //播放大画面(音视频)
            // Reuses a view already bound to this user and stream type, else takes a free one; if
            // neither exists nothing is rendered.
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, streamType);  //返回一个已经占用了的渲染view
            if (renderView == null) { //判断,如果为空则获取一个空闲可用的view
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }

            if (renderView != null) {
                mTRTCCloud.setDebugViewMargin(userId, new TRTCCloud.TRTCViewMargin(0.0f, 0.0f, 0.1f, 0.0f));
                // Big streams go to startRemoteView and sub streams to startRemoteSubStreamView,
                // both with FIT fill mode.
                if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {//大画面
                    mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, renderView); //开启远端视角渲染
                } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) { //辅流
                    mTRTCCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteSubStreamView(userId, renderView); //开启辅流
                }
            }
        } else {   //停止渲染
            // Stopping a big stream leaves its view allocated, while a sub stream's view is
            // recycled here; onUserExit recycles a user's views when they leave.
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                mTRTCCloud.stopRemoteView(userId); //停止大图渲染
            } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                mTRTCCloud.stopRemoteSubStreamView(userId);
                mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }
    }

    private void startCustomRender(String userId, boolean start) {
        if (start) {
            // Custom remote render: finds or allocates the user's big view, adds a TextureView,
            // registers a new renderer for the user's frames and stores it in
            // mCustomRemoteRenderMap before starting the remote stream with no view.
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

            if (null == renderView) { //判断,如果为空则获取一个空闲可用的view
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }

            // 启用外部渲染
            TestRenderVideoFrame videoFrameRender = new TestRenderVideoFrame(this);
            TextureView textureView = new TextureView(this);
            renderView.addVideoView(textureView);
            mTRTCCloud.setRemoteVideoRenderListener(userId, 1, 2, videoFrameRender);
            videoFrameRender.start(textureView);
            mCustomRemoteRenderMap.put(userId, videoFrameRender);
            mTRTCCloud.startRemoteView(userId, null);
        } else {
            // Stopping removes and stops the stored renderer, if any, and clears the video view
            // from the user's big view.
            TestRenderVideoFrame videoFrameRender = mCustomRemoteRenderMap.remove(userId);
            if (videoFrameRender != null) {
                videoFrameRender.stop();
            }

            TXCloudVideoView rendering_view = mTRTCVideoLayout.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            if (rendering_view != null) {
                rendering_view.removeVideoView();
            }

            mTRTCCloud.stopRemoteSubStreamView(userId);
        }
    }

    private void _IMCustom(Message message) {
        // Handles a parsed custom message: it needs at least one element, and the first element's
        // custom data must be JSON holding cmd and data.
        if (message == null || message.getMessage_elem_array() == null || message.getMessage_elem_array().size() <= 0)
            return;
        MessageElem elem = message.getMessage_elem_array().get(0);
        if (elem == null) return;
        String content = elem.getCustom_elem_data();
        JSONObject obj = JSONObject.parseObject(content);
        String cmd = obj.getString("cmd");
        String msg = obj.getString("data");
        // Messages sent by this client are ignored, but only after the payload has been parsed.
        if (message.isMessage_is_from_self()) {//忽略自己发送的消息
            return;
        }
        String desc = elem.getCustom_elem_desc();
        if (TextUtils.isEmpty(desc)) return;
        // End-of-live: full screen is left, an audience member in link-mic leaves the room, and
        // the end dialog is shown only the first time, since isStar is then set.
        if (desc.equals("直播结束")) {
            exitFullScreen();
            if (role.equals(RoleAUDIENCE) && isConnection) { //用户正在连麦
                isConnection = false;
                exitRoom();
                Toast.makeText(context, "直播已结束", Toast.LENGTH_LONG).show();
                isDown = false;
                isPromptEnd = false;
                isPromptStart = false;
            }

            if (!isStar) {  //已经开始过就不显示了
                DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                    }
                }).show(getSupportFragmentManager(), "");
            }
            isStar = true;
        } else if (desc.equals("开始直播")) {

        }
        // For link-mic the second '|' field is the user id; the lookup is done only when
        // users.contains finds a StudentInfo built from that id, which depends on StudentInfo's
        // equality.
        if (cmd.equals("linkmic")) {
            String params = msg.split("\\|")[1];
            //消息中的用户是否在学员列表中
            StudentInfo u = new StudentInfo(Integer.parseInt(params));
            if (users.contains(u)) {
                getUserInfo(params, "message");
            }
        }
    }

    /**
     * 获取发送消息数据
     *
     * @param data
     */
    private String getSendMessageData(String[] data) {
        // Joins the values with '|', so {"12", "34", "request", "56"} becomes "12|34|request|56";
        // an empty array gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                sb.append(data[i]);
            } else {
                sb.append("|");
                sb.append(data[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 根据用户id从当前学员列表中获取用户信息
     *
     * @param userid
     */
    private StudentInfo getUserByUserid(int userid) {
        // Linear search that returns the first student with that id, or null when the list is
        // null, empty or has no match.
        StudentInfo studentInfo = null;
        if (users == null || users.size() <= 0) return studentInfo;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == userid) {
                studentInfo = users.get(i);
                break;
            }
        }
        return studentInfo;
    }

    /***
     * 学员点击连麦
     */
    private void bindCallTap() {
        // Checks run in order: a pending request, then link-mic permission, then an active
        // link-mic (which offers to cancel), then remaining minutes and live state.
        if (!isClick) {
            Toast.makeText(context, "已请求，请等待！", Toast.LENGTH_SHORT).show();
            return;
        }
        // isAllowLinkMic comes from the room's login info, while isCanLianmai follows the
        // presenter's open and ban-all messages.
        if (!isAllowLinkMic || !isCanLianmai) {  //是否允许连麦 && 允许连麦(防止全员禁止连麦时学员连麦)
            Toast.makeText(context, "不允许连麦", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isConnection) {
            DialogAlertDialog.getInstance("提示", "您确定要取消连麦吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    isClick = true;
                    // Cancelling publishes a finish command naming this user and clears
                    // isConnection locally.
                    String[] messageData = {userId + "", myid + "", "finish", roomId + ""};
                    sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(messageData));
                    isConnection = false;
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {
                }
            }).show(getSupportFragmentManager(), "");
            return;
        }
        if (allowLinkMicMinutes > 0) {
            if (isLiving) {
                DialogAlertDialog.getInstance("提示", "您确定需要请求连麦吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        isClick = true;
                        // When the user is missing from the student list, getUserInfo fetches
                        // their details first and then calls dealWithRequestLM.
                        StudentInfo studentInfo = getUserByUserid(myid);
                        if (studentInfo == null) {  //当前用户在学员列表中不存在
                            getUserInfo(myid + "", "linkmic");
                        } else {
                            dealWithRequestLM(studentInfo);
                        }
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show(getSupportFragmentManager(), "");
            } else {
                Toast.makeText(context, "直播还未开始", 0).show();
            }
        } else {
            Toast.makeText(context, "您没有连麦时长", 0).show();
        }
    }

    private void dealWithRequestLM(StudentInfo studentInfo) {
        // Publishes the request naming this user, then lists them in the link-mic list with state
        // 0.
        String[] messageData = {userId + "", myid + "", "request", roomId + ""};
        sendMsg(getTopic("room"), identifier, "linkmic", "请求连麦", getSendMessageData(messageData));

        _JoinUser(0, studentInfo);
        Toast.makeText(context, "请求成功耐心等待", Toast.LENGTH_LONG).show();
    }

    /**
     * 绑定直播操作
     */
    private void bindLiveTap() {
        // Toggles live: stopping publishes the stop message and leaves the TRTC room, starting
        // enters it; isLiving, startLive and the button text change together.
        if (startLive) {  //正在直播中
            isClickStart ^= true;
            isLiving = false;
            startLive = false;
            btn_changeLiveState.setText("开始直播");
            sendMsg(getTopic("room"), identifier, "video", "直播结束", "stop");
            exitRoom();
        } else {
            // Starting needs remaining minutes; otherwise a dialog offers the buy option, which
            // opens the MODULE_qianbao web page.
            if (allowLinkMicMinutes > 0) {
                isClickStart ^= true;
                isLiving = true;
                startLive = true;
                btn_changeLiveState.setText("结束直播");
                enterRoom();
            } else {
                DialogAlertDialog.getInstance("提示", "您没有直播时长", "取消", "购买", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        ShowWebViewActivity.getInstance(context, MODULE_qianbao, 0);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show(getSupportFragmentManager(), "");
            }
        }
    }

    private void lianmaioperation(int messageuniqueid, String operation) {
        // Maps each user list operation to a link-mic command; every payload has the form owner
        // id, target id, action, room id, and the description is the operation name that receivers
        // hand to _linkmic.
        if (operation.equals("apply")) {  //允许某人连麦
            String[] messageData = {userId + "", messageuniqueid + "", "apply", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "允许连麦", getSendMessageData(messageData));
        } else if (operation.equals("reject")) {  //拒绝某人连麦
            String[] messageData = {userId + "", messageuniqueid + "", "reject", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "拒绝连麦", getSendMessageData(messageData));
            Toast.makeText(context, "已拒绝", 0).show();
        } else if (operation.equals("cancel")) {  //学生端取消连麦
            String[] messageData = {userId + "", messageuniqueid + "", "cancel", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "取消连麦", getSendMessageData(messageData));
        } else if (operation.equals("finish")) {  //主播端结束某人的连麦
            String[] messageData = {userId + "", messageuniqueid + "", "finish", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(messageData));
            // Finishing someone also removes them from the local link-mic list; a presenter who is
            // not the room owner is switched back to audience.
            _removeUser(messageuniqueid);
            if (role.equals(RolePRESENTER)) {
                if (myid != getLoginInfoResult.roomUserId) {//如果不是老师本人
                    isLinkMic = false;
                    switchRole();
                }
            }
        } else if (operation.equals("open")) {
            String[] messageData = {userId + "", messageuniqueid + "", "open", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "开启连麦", getSendMessageData(messageData));
        } else if (operation.equals("ban")) {
            String[] messageData = {userId + "", messageuniqueid + "", "ban", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "全员禁止连麦", getSendMessageData(messageData));
        } else if (operation.equals("允许发言") || operation.equals("终止发言")) {

        } else if (operation.equals("禁言")) {
            // Mute and unmute send a group request with ShutUpTime 60 or 0 for the target account.
            JSONObject object = new JSONObject();
            object.put("GroupId", roomId);
            object.put("Members_Account", messageuniqueid);
            object.put("ShutUpTime", 60);
            _forbid_send_msg(object.toJSONString());
        } else if (operation.equals("取消禁言")) {
            JSONObject object = new JSONObject();
            object.put("GroupId", roomId);
            object.put("Members_Account", messageuniqueid);
            object.put("ShutUpTime", 0);
            _forbid_send_msg(object.toJSONString());
        } else if (operation.equals("邀请连麦")) {
            String[] messageData = {userId + "", messageuniqueid + "", "invitation", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "邀请连麦", getSendMessageData(messageData));
        } else if (operation.equals("终止连麦")) {
            String[] messageData = {userId + "", messageuniqueid + "", "finish", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(messageData));
        } else if (operation.equals("设为管理员")) {

        }
    }

    /**
     * 禁言
     */
    private void _forbid_send_msg(String msg) {
        // Posts the JSON body to the group messaging HTTP service with sdkAppID, an admin
        // identifier, userSig and a random value; the response is not used.
        String url = "https://console.tim.qq.com/v4/group_open_http_svc/forbid_send_msg?sdkappid=" + sdkAppID + "&identifier=admin&usersig=" + userSig + "&random=" + Util.getRandom() + "&contenttype=json";
        NetManager netManager = new NetManager(context);
        netManager.postWithoutProtocol("", url, msg, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /**
     * 取消订阅主题
     */
    private void unsubscribe() {
        // Rebuilds the same topic arrays as at subscribe time, so rootId, roomId and the stored
        // login id must not have changed in between.
        mqttManager.unSubscribe(createSubs());
        mqttManager.unSubscribe(createSubsMsg());
        mqttManager.removeMessageArrivedListener(messageArrivedListener);
    }

    /**
     * Converts each history item in order, so the result has the same size as the input.
     */
    private ArrayList<TCChatEntity> convertElem2ChatEntityList(List<message_elem_array> data) {
        ArrayList<TCChatEntity> entities = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            TCChatEntity entity = converElem2ChatEntity(data.get(i));
            entities.add(entity);
        }
        return entities;
    }

    private TCChatEntity converElem2ChatEntity(message_elem_array data) {
        TCChatEntity entity = new TCChatEntity();
        // The sender name comes from the student list; an unknown sender gets an empty name.
        String content = getSenderName(data.message_sender);
        entity.setSenderName(content);
        content = getElemContent(data.message_elem_array);
        entity.setContent(content);
        return entity;
    }

    private String getElemContent(String data) {
        // Concatenates text elements (type 0) and face elements (type 6) and skips every other
        // type; [{type 0, "hi"}, {type 6, "x"}] becomes "hix".
        StringBuffer sb = new StringBuffer();
        JSONArray jsonArr = JSON.parseArray(data);
        for (int i = 0; i < jsonArr.size(); i ++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            int elem_type = jsonObj.getInteger("elem_type");
            if (elem_type == 0) { //文字消息
                sb.append(jsonObj.getString("text_elem_content"));
            } else if (elem_type == 6) {  //表情
                sb.append(jsonObj.getString("face_elem_buf"));
            }
        }
        return sb.toString();
    }

    /**
     * Compares the id string with each student's numeric id turned into text, and stops at the
     * first match.
     */
    private String getSenderName(String userid) {
        String messageSender = "";
        for (int i = 0; i < users.size(); i++) {
            StudentInfo user = users.get(i);
            if (userid.equals(user.userid + "")) {
                messageSender = user.realname;
                break;
            }
        }
        return messageSender;
    }

    /**
     * 文本消息
     *
     * @param userInfo
     * @param content
     */
    public void handleTextMsg(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String content) {
        // Builds a type 0 chat entry and hands it to notifyMsg.
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(userInfo.userName);
        entity.setContent(content);
        entity.setType(0);
        notifyMsg(entity);
    }

    private void notifyMsg(final TCChatEntity entity) {
        // Posted through the handler so the list and adapter change together on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Past 1000 entries the oldest are dropped down to 900, so 1001 entries lose 101
                // before the new one makes 901.
                if (mArrayListChatEntity.size() > 1000) {
                    while (mArrayListChatEntity.size() > 900) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                mArrayListChatEntity.add(entity);
                mChatMsgListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the room's login info; on code 0 it fills the credential and role fields, starts the
     * minute timer, builds the TRTC parameters, subscribes to topics, sets up the countdown and
     * loads students, otherwise it shows the server message and closes.
     */
    private void getRoomInfo() {
        NetManager netManager = new NetManager(context);
        HashMap<String, String> params = new HashMap<>();
        String url = "/api/weapp/trtc/get_login_info/" + roomId;
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult loginResult = new NetManager.JSONResult(response.body());
                JSONObject data = loginResult.getJSONObject();
                if (loginResult.getCode() == 0) {
                    getLoginInfoResult = JSON.parseObject(data.toJSONString(), GetLoginInfoResult.class);
                    // Rooms that need a camera require at least 10 link-mic minutes, otherwise the
                    // screen closes after a dialog and nothing else is set up.
                    if (getLoginInfoResult.needCamera) {
                        if (getLoginInfoResult.allowLinkMicMinutes < 10) {
                            DialogAlertDialog.getInstance("提示", "您的音视频时长不足，请联系平台管理员！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "");
                            return;
                        }
                    }
                    identifier = getLoginInfoResult.userID;
                    sdkAppID = getLoginInfoResult.sdkAppID;
                    accountType = getLoginInfoResult.accountType;
                    userSig = getLoginInfoResult.userSig;
                    useMqtt = getLoginInfoResult.useMqtt;  //是否启用Mqtt聊天功能
                    maxLinkMicNum = getLoginInfoResult.maxLinkMicNum;  //最大连麦数
                    userId = getLoginInfoResult.roomUserId;  //房间创建者id
                    // isAllowLinkMic keeps its default true unless the response actually contains
                    // the key.
                    if (data.containsKey("isAllowLinkMic")) {
                        isAllowLinkMic = getLoginInfoResult.isAllowLinkMic;
                    }
                    allowLinkMicMinutes = getLoginInfoResult.allowLinkMicMinutes;
                    // serverTime arrives as text; both clocks start from it, servertime for the
                    // countdown and serverTimeMinute for the minute checks.
                    servertime = Long.parseLong(getLoginInfoResult.serverTime);
                    serverTimeMinute = servertime;
                    // uploadTimer is static, so the null check is shared by every instance of this
                    // activity; the first tick comes after one second and then every 60 seconds,
                    // each posting code 10000 and then adding 60 to serverTimeMinute.
                    if (uploadTimer == null) { //时间校验
                        uploadTimer = new Timer();
                        uploadTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                android.os.Message message = android.os.Message.obtain();
                                message.what = 10000;
                                handler.sendMessage(message);
                                serverTimeMinute += 60;
                            }
                        };
                        uploadTimer.schedule(uploadTimerTask, 1000, 60000); //时间校验
                    }

                    // The owner becomes presenter and sees the live button; everyone else is
                    // audience with the link-mic button.
                    if (getLoginInfoResult.roomUserId == myid) {//房间创建者
                        if (allowLinkMicMinutes <= 0) {
                            Toast.makeText(context, "音视频时长已用完", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        role = RolePRESENTER;
                        btn_changeLiveState.setVisibility(View.VISIBLE);
                        iv_lianmai.setVisibility(View.GONE);
                    } else {
                        role = RoleAUDIENCE;
                        iv_lianmai.setVisibility(View.VISIBLE);
                        btn_changeLiveState.setVisibility(View.GONE);
                    }
                    userlistAdapter.setRole(role);
                    userlistAdapter.setRoomUserId(getLoginInfoResult.roomUserId);
                    //加载头像
                    ImageLoader.getInstance().displayImage(getLoginInfoResult.roomUserAvatar, iv_avatar);
                    tv_name.setText(getLoginInfoResult.roomUserName);

                    //初始化TRTCParams
                    mTRTCParams = new TRTCCloudDef.TRTCParams((int) sdkAppID, "" + myid, userSig, roomId,
                            "", "");
                    if (role.equals(RolePRESENTER)) {
                        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
                    } else if (role.equals(RoleAUDIENCE)) {
                        mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
                    }
                    mTRTCVideoLayout.setMySelfUserId("" + myid);
                    // Subscribes to the room wildcard topic and the user's chat wildcard topic,
                    // and then to their msg topics.
                    mqttManager.subscribe(createSubs(), createQos());
                    //用于信息提示
                    mqttManager.subscribe(createSubsMsg(), createQos());
                    // Needs getLoginInfoResult, so it runs only here after parsing; the student
                    // load that follows then loads chat history.
                    initCenterTimer();
                    showBgView();
                    get_audiences();
                    // Audience members enter the TRTC room at once, while the presenter enters
                    // only when pressing start.
                    if (role.equals(RoleAUDIENCE)) {  //用户自动进入直播
                        enterRoom();
                    }
                } else {
                    String error = data.getString("message");
                    DialogAlertDialog.getInstance("提示", TextUtils.isEmpty(error) ? "此房间不存在" : error, new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            }
        });
    }

    /**
     * Identifies one remote stream for mTRTCVideoStreams; equality in that list is checked field
     * by field, not with equals.
     */
    private static class TRTCVideoStream {
        public String userId;
        public int streamType;
    }

    /**
     * Holds the activity through a WeakReference; callbacks that check get() for null do nothing
     * once the activity is gone.
     */
    private static class TRTCCloudListenerImpl extends TRTCCloudListener {
        private WeakReference<MeetingLivingActivity> mWefActivity;

        public TRTCCloudListenerImpl(MeetingLivingActivity activity) {
            super();
            mWefActivity = new WeakReference<MeetingLivingActivity>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.i(TAG, "onError: errCode = " + errCode + " errMsg = " + errMsg);
            MeetingLivingActivity activity = mWefActivity.get();
            // Any SDK error leaves the room and closes the screen.
            activity.exitRoom();
            activity.finish();
        }

        @Override
        public void onEnterRoom(long elapsed) {
            Log.i(TAG, "onEnterRoom: elapsed = " + elapsed);
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                // A non-negative elapsed time means entry worked and the mix layout is sent; a
                // negative one leaves the room after a toast.
                if (elapsed >= 0) {
                    activity.updateCloudMixtureParams();
                } else {
                    Toast.makeText(activity, "加入房间失败", Toast.LENGTH_SHORT).show();
                    activity.exitRoom();
                }
            }
        }

        @Override
        public void onUserEnter(String userId) {
            Log.i(TAG, "onUserEnter: userId = " + userId);
        }

        @Override
        public void onUserExit(String userId, int reason) {
            Log.i(TAG, "onUserExit: userId = " + userId + " reason = " + reason);
            // Tears down the leaving user's custom renderer, both remote streams and both of their
            // view slots, then rebuilds the mix layout.
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                if (activity.mCustomRemoteRenderMap != null) {
                    TestRenderVideoFrame videoFrameRender = activity.mCustomRemoteRenderMap.remove(userId);
                    if (videoFrameRender != null) {
                        videoFrameRender.stop();
                    }
                }
                activity.mTRTCCloud.stopRemoteView(userId);
                activity.mTRTCCloud.stopRemoteSubStreamView(userId);
                activity.mTRTCVideoLayout.recyclerCloudViewView(userId, 0);
                activity.mTRTCVideoLayout.recyclerCloudViewView(userId, 2);
                if (userId.equals(activity.identifier)) {
                    activity.mConnectingUserId = "";
                    activity.mConnectingRoomId = "";
                    activity.mIsConnectingOtherRoom = false;
                }
                activity.updateCloudMixtureParams();
                // If the leaver is the room owner, code -1 is sent to the handler to show the
                // end-of-live dialog.
                if (userId.equals(activity.getLoginInfoResult.roomUserId + "")) {
                    activity.handler.sendEmptyMessage(-1);
                }
            }
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available);
            // Starts or stops rendering, then adds the stream to the tracked list once or removes
            // it, rebuilds the mix layout, updates the view's video state and keeps the owner's
            // view full.
            TRTCVideoStream stream = new TRTCVideoStream();
            stream.userId = userId;
            stream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                if (!activity.mIsCustomCaptureAndRender) {
                    activity.startSDKRender(userId, available, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                } else {
                    activity.startCustomRender(userId, available);
                }

                if (available) {
                    if (!activity.isContainVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)) {
                        activity.mTRTCVideoStreams.add(stream);
                        TXLog.i(TAG, "addVideoStream " + stream.userId + ", stream " + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG + ", size " + activity.mTRTCVideoStreams.size());
                    } else {
                        Log.i(TAG, "onUserVideoAvailable: already contains video");
                    }
                } else {
                    activity.removeVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                }
                activity.updateCloudMixtureParams();
                activity.mTRTCVideoLayout.updateVideoStatus(userId, available);
                activity.mTRTCVideoLayout.setAnchorFullVideoView("" + activity.getLoginInfoResult.roomUserId);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserSubStreamAvailable: userId = " + userId + " available = " + available);
            TRTCVideoStream stream = new TRTCVideoStream();
            stream.userId = userId;
            stream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                // Sub streams always use the SDK renderer, whatever the custom render flag says.
                activity.startSDKRender(userId, available, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);

                if (available) {
                    if (!activity.isContainVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)) {
                        activity.mTRTCVideoStreams.add(stream);
                        TXLog.i(TAG, "addVideoStream " + stream.userId + ", stream " + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB + ", size " + activity.mTRTCVideoStreams.size());
                    }
                } else {
                    activity.removeVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
                }
                activity.updateCloudMixtureParams();
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserAudioAvailable: userId = " + userId + " available = " + available);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Forwards each user's volume to the layout for display.
            for (int i = 0; i < userVolumes.size(); i++) {
                mWefActivity.get().mTRTCVideoLayout.updateAudioVolume(userVolumes.get(i).userId, userVolumes.get(i).volume);
            }
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                // Cross-room link-mic results set mIsConnectingOtherRoom, update the more dialog's
                // state and show a toast.
                activity.stopLinkMicLoading();
                if (errCode == 0) {
                    activity.mIsConnectingOtherRoom = true;
                    activity.mMoreDialog.updateLinkMicState(true);
                    Toast.makeText(activity.getApplicationContext(), "跨房连麦成功", Toast.LENGTH_LONG).show();
                } else {
                    activity.mIsConnectingOtherRoom = false;
                    activity.mMoreDialog.updateLinkMicState(false);
                    Toast.makeText(activity.getApplicationContext(), "跨房连麦失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.mIsConnectingOtherRoom = false;
                activity.mMoreDialog.updateLinkMicState(false);
                activity.mConnectingRoomId = "";
                activity.mConnectingUserId = "";
            }
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcLocalQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            MeetingLivingActivity activity = mWefActivity.get();
            if (activity != null) {
                // The local quality and each remote quality are passed to the layout by userId.
                activity.mTRTCVideoLayout.updateNetworkQuality(trtcLocalQuality.userId, trtcLocalQuality.quality);
                for (TRTCCloudDef.TRTCQuality qualityItem : remoteQuality) {
                    activity.mTRTCVideoLayout.updateNetworkQuality(qualityItem.userId, qualityItem.quality);
                }
            }
        }
    }

    /**
     * Set while the course is already running when the countdown is set up, and cleared at
     * end-of-live for a linked audience member.
     */
    boolean isPromptStart; //是否需要提示课程即将开始

    /**
     * isLinkMic true makes this user an anchor with microphone and preview on; false makes them
     * audience, stops preview and microphone and drops their own big stream from the mix list; the
     * owner's view is then kept full in both cases.
     */
    private void switchRole() {
        if (isLinkMic) {
            mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
            role = RolePRESENTER;
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            mTRTCCloud.startLocalAudio();
            startLocalPreview(true);
        } else {
            mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
            role = RoleAUDIENCE;
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
            startLocalPreview(false);
            mTRTCCloud.stopLocalAudio();
            //remove视频画面
            removeVideoStream(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
        mTRTCVideoLayout.setAnchorFullVideoView("" + getLoginInfoResult.roomUserId);
    }

    private void showBgView() {
        // Replaces the cover with the room's image path joined to httpBase.
        ImageLoader.getInstance().displayImage(httpBase + getLoginInfoResult.imgUrl, iv_cover);
    }

    /**
     * Looks up one user; for a link-mic request by this user it sends the request, otherwise it
     * replays a request from that user to the room owner through _linkmic.
     */
    private void getUserInfo(String userid, String operation) {  //获取用户信息
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", userid);
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/Users/GetUserInfoJson", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The user object is read from the Data key of the response body.
                StudentInfo user = JSON.parseObject(JSON.parseObject(response.body()).getJSONObject("Data").toJSONString(), StudentInfo.class);
                if (operation.equals("linkmic") && user.userid == myid) {
                    dealWithRequestLM(user);
                } else {
                    _linkmic("请求连麦", Integer.parseInt(userid), getLoginInfoResult.roomUserId);
                }
            }
        });
    }

    boolean isLinkMic = false;
    boolean isShowLianmaiRequestWindow = false; //正在显示连麦窗口中

    /**
     * Dispatches a link-mic operation by name and does nothing unless isLiving; the target student
     * is found by messageuniqueid, where a later match wins and an unmatched id leaves an empty
     * StudentInfo.
     */
    private void _linkmic(String operation, int uid, int messageuniqueid) {
        if (!isLiving) return;
        StudentInfo lianmaiUser = new StudentInfo();
        for (int i = 0; i < users.size(); i++) {  //根据id查找学员
            StudentInfo user = users.get(i);
            if (messageuniqueid == user.userid) {
                lianmaiUser = user;
            }
        }
        if (operation.equals("请求连麦")) { //请求连麦
            if (role.equals(RolePRESENTER)) { //老师角色才有此选项
                // Only one request dialog is shown at a time; further requests while it is open
                // are dropped before the count is raised.
                if (isShowLianmaiRequestWindow) return;
                linkMicNum++;
                isShowLianmaiRequestWindow = true;
                StudentInfo finalUser = lianmaiUser;
                DialogAlertDialog.getInstance("提示", lianmaiUser.realname + "向你发起连麦申请", "接受", "拒绝", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        isShowLianmaiRequestWindow = false;
                        String[] messageData = {userId + "", messageuniqueid + "", "apply", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "允许连麦", getSendMessageData(messageData));
                        userlistAdapter.uploadUserState(finalUser.userid, 1);
                        userlistAdapter.notifyDataSetChanged();
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                        isShowLianmaiRequestWindow = false;
                        linkMicNum--;
                        String[] messageData = {userId + "", messageuniqueid + "", "reject", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "拒绝连麦", getSendMessageData(messageData));
                    }
                }).show(getSupportFragmentManager(), "");
            }
            // The requester is added to the link-mic list with state 0 whatever this user's role.
            _JoinUser(0, lianmaiUser);
        } else if (operation.equals("允许连麦")) {  //同意连麦申请
            // An audience member who is the target joins link-mic through lianmai(true); the
            // owning presenter marks that user state 1 in the list.
            if (role.equals(RoleAUDIENCE) && myid == messageuniqueid) {  //用户(被允许连麦)
                isClick = true;
                lianmai(true);
            } else if (role.equals(RolePRESENTER) && myid == getLoginInfoResult.roomUserId) {  //主讲人
                Log.i("----", "");
                userlistAdapter.uploadUserState(messageuniqueid, 1);
                userlistAdapter.notifyDataSetChanged();
            }
        } else if (operation.equals("连麦中")) {  //返回已连麦用户列表
            // State 1 marks a user already in link-mic.
            _JoinUser(1, lianmaiUser);
        } else if (operation.equals("拒绝连麦")) {  //被拒绝
            // The rejected user is removed from the list; if that is this audience user, their
            // request state is reset and link-mic ends locally.
            _removeUser(messageuniqueid);  //下麦
            if (role.equals(RoleAUDIENCE)) {
                if (myid == messageuniqueid) {
                    Toast.makeText(context, "您的请求被拒绝", Toast.LENGTH_LONG).show();
                    isClick = true;
                    isConnection = false;  //结束连麦
                    lianmai(false);
                }
            }
        } else if (operation.equals("结束连麦")) {   //主播端结束某人的连麦
            // A presenter who is the target but not the owner leaves link-mic; for presenters the
            // count drops and the mix layout is rebuilt.
            if (role.equals(RolePRESENTER)) {
                if (myid == messageuniqueid) {
                    if (myid != getLoginInfoResult.roomUserId) { //不是房间创建者
                        isConnection = false;
                        lianmai(false);
                    }
                }
            }
            _removeUser(messageuniqueid);
            if (role.equals(RolePRESENTER)) {
                linkMicNum--;
                updateCloudMixtureParams();
            }
        } else if (operation.equals("取消连麦")) {
            // This branch keys on the first payload field uid, both for the self check and for
            // removal.
            if (role.equals(RoleAUDIENCE) && myid == uid) {
                isCancellinkmic = true;  //设置取消连麦标识
            }
            _removeUser(uid);  //下麦
        } else if (operation.equals("开启连麦")) {
            isCanLianmai = true;
        } else if (operation.equals("全员禁止连麦")) {
            isCanLianmai = false;
            // A ban-all while connected also leaves the TRTC room.
            if (isConnection) {  //有人正在连麦中，则要结束整个连麦过程，因为老师关闭了全员的连麦权限
                isConnection = false;
                exitRoom();
            }
        } else if (operation.equals("邀请连麦")) {
            // The cancel flag is reset on each invitation, so a later cancel message arriving
            // while the dialog is open changes the outcome of accept.
            isCancellinkmic = false;
            if (role.equals(RoleAUDIENCE) && myid == messageuniqueid) {
                exitFullScreen();
                DialogAlertDialog.getInstance("提示", "主播邀请您连麦", "同意", "拒绝", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        if (isCancellinkmic) {//老师同时取消了你的连麦，但是没有等到学员选择就取消了这个连麦
                            Toast.makeText(context, "主讲人已经结束您的连麦，如需进行连麦，请再次申请!", Toast.LENGTH_LONG).show();
                        } else {
                            // Accepting replies with an accept action in the same invitation
                            // message type; declining replies with a cancel message.
                            String[] messageData = {userId + "", uid + "", "accept", roomId + ""};
                            sendMsg(getTopic("room"), identifier, "linkmic", "邀请连麦", getSendMessageData(messageData));
                        }
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                        String[] messageData = {userId + "", uid + "", "cancel", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "取消连麦", getSendMessageData(messageData));
                    }
                }).show(getSupportFragmentManager(), "");
            }
            // State 2 marks an invited user in the link-mic list.
            _JoinUser(2, lianmaiUser);
        } else if (operation.equals("连麦人数已达上限")) {
            // Only the requesting audience member is told, and their request state is reset so
            // they can try again.
            if (role.equals(RoleAUDIENCE) && myid == uid) {
                Toast.makeText(context, operation, Toast.LENGTH_LONG).show();
                isClick = true;
            }
        }
    }

    boolean isFullScreen = false; //是否全屏

    /**
     * 全屏\窗口
     */
    private void fullScreen() {
        this.isFullScreen = true;
        setFullScreen();
    }

    private void exitFullScreen() {
        this.isFullScreen = false;
        setFullScreen();
    }

    /**
     * Full screen hides the title bar, chat list and reply bar; leaving it shows them again.
     */
    private void setFullScreen() {
        if (isFullScreen) {
            rl_title.setVisibility(View.GONE);
            mListIMMessage.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.GONE);
        } else {
            rl_title.setVisibility(View.VISIBLE);
            mListIMMessage.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only between pressing start and stopping; the minute tick charges minutes only while it
     * holds.
     */
    boolean startLive = false;  //是否正在直播

    /**
     * Compares start and stop times with the server time: start 1000 against server 400 gives a
     * gap of 600 and starts the countdown; start 400, stop 900, server 500 marks the meeting live;
     * a server time equal to stopTime matches no branch and only the timer visibility is updated.
     */
    private void initCenterTimer() {
        long startTime = getLoginInfoResult.startTime;
        long stopTime = getLoginInfoResult.stopTime;
        long deadline = Long.parseLong(getLoginInfoResult.serverTime);
        long timespan = startTime - deadline;

        if (timespan > 0) {  //还没有开始
            isDown = true;
            countDown();
            isLiving = false;
        } else if (timespan <= 0 && (stopTime - deadline) > 0) { //课程正在进行中
            isPromptStart = true;
            isDown = false;
            isLiving = true;
        } else if (deadline > stopTime) { //直播已结束
            isDown = false;
            DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {

                }
            }).show(getSupportFragmentManager(), "");
        }
        setCenterTimerVisable();
    }

    RelativeLayout rl_title;
    RelativeLayout rl_meeting_living;

    /**
     * 直播开始，更新混流
     */
    private void updateCloudMixtureParams() {
        // The resolution value from the settings dialog selects the canvas size, bitrate, small
        // picture size and bottom padding; any value not listed uses 720x1280 at bitrate 200.
        int resolutionValue = mSettingDialog.getResolution();

        int videoWidth;
        int videoHeight;
        int videoBitrate;
        int videoFPS = 15;
        int videoGOP = 1;
        int paddingV = 50;
        int paddingSub = 5;
        int mixUserWidth;
        int mixUserHeight;
        switch (resolutionValue) {
            case 3:
                videoWidth = 160;
                videoHeight = 160;
                videoBitrate = 200;
                mixUserWidth = 27;
                mixUserHeight = 48;
                paddingV = 20;
                break;
            case 7:
                videoWidth = 480;
                videoHeight = 480;
                videoBitrate = 600;
                mixUserWidth = 72;
                mixUserHeight = 128;
                break;
            case 56:
                videoWidth = 240;
                videoHeight = 320;
                videoBitrate = 400;
                mixUserWidth = 54;
                mixUserHeight = 96;
                break;
            case 62:
                videoWidth = 480;
                videoHeight = 640;
                videoBitrate = 800;
                mixUserWidth = 90;
                mixUserHeight = 160;
                break;
            case 104:
                videoWidth = 192;
                videoHeight = 336;
                videoBitrate = 400;
                mixUserWidth = 54;
                mixUserHeight = 96;
                paddingV = 30;
                break;
            case 108:
                videoWidth = 368;
                videoHeight = 640;
                videoBitrate = 800;
                mixUserWidth = 90;
                mixUserHeight = 160;
                break;
            case 110:
                videoWidth = 544;
                videoHeight = 960;
                videoBitrate = 1000;
                mixUserWidth = 171;
                mixUserHeight = 304;
                break;
            case 112:
                videoWidth = 720;
                videoHeight = 1280;
                videoBitrate = 1500;
                mixUserWidth = 180;
                mixUserHeight = 320;
                break;
            default:
                videoWidth = 720;
                videoHeight = 1280;
                videoBitrate = 200;
                mixUserWidth = 180;
                mixUserHeight = 320;
                break;
        }

        // appId and bizId are 0, and audio is mixed at 48000 Hz, bitrate 64, one channel.
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = 0;
        config.bizId = 0;
        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        config.videoGOP = videoGOP;
        config.videoFramerate = videoFPS;
        config.videoBitrate = videoBitrate;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        // 设置混流后主播的画面位置
        TRTCCloudDef.TRTCMixUser broadCastUser = new TRTCCloudDef.TRTCMixUser();
        // The local user fills the whole canvas at zOrder 0 as the bottom layer.
        broadCastUser.userId = mTRTCParams.userId;
        broadCastUser.zOrder = 0;
        broadCastUser.x = 0;
        broadCastUser.y = 0;
        broadCastUser.width = videoWidth;
        broadCastUser.height = videoHeight;
        config.mixUsers = new ArrayList<TRTCCloudDef.TRTCMixUser>();
        config.mixUsers.add(broadCastUser);

        // Small pictures are added only when the more dialog enables cloud mix; each stream gets
        // the next zOrder above the main picture.
        if (mMoreDialog.isEnableCloudMixture()) {
            int index = 0;
            TXLog.i(TAG, "updateCloudMixtureParams " + mTRTCVideoStreams.size());
            // 设置混流后各个小画面的位置
            for (TRTCVideoStream user : mTRTCVideoStreams) {
                TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
                if (mIsConnectingOtherRoom && user.userId.equalsIgnoreCase(mConnectingUserId)) {
                    mixUser.roomId = mConnectingRoomId;
                }
                mixUser.userId = user.userId;
                mixUser.streamType = user.streamType;
                mixUser.zOrder = index + 1;
                // The first three streams stack upward on the right and the next three on the
                // left; at value 108 (368x640, small 90x160, padding 50 and 5) index 0 sits at x
                // 273, y 430, index 1 at y 270, index 2 at y 110, and index 3 at x 5, y 430; from
                // index 6 on no position or size is set.
                if (index < 3) { //右侧一列
                    mixUser.x = videoWidth - paddingSub - mixUserWidth;
                    mixUser.y = (videoHeight - paddingV - (index * mixUserHeight) - mixUserHeight);
                    mixUser.width = mixUserWidth;
                    mixUser.height = mixUserHeight;
                } else if (index < 6) { //左侧一列
                    mixUser.x = paddingSub;
                    mixUser.y = (videoHeight - paddingV - (index - 3) * mixUserHeight - mixUserHeight);
                    mixUser.width = mixUserWidth;
                    mixUser.height = mixUserHeight;
                }
                TXLog.i(TAG, "updateCloudMixtureParams userId " + mixUser.userId);
                config.mixUsers.add(mixUser);
                ++index;
            }
        }

        mTRTCCloud.setMixTranscodingConfig(config); //设置云端的混流转码参数
    }

    /**
     * Stops the local preview, leaves the TRTC room when the SDK exists and tells the server
     * through leave_room; only a failed request is reported, by toast.
     */
    private void exitRoom() {
        if (!mIsCustomCaptureAndRender) {
            startLocalPreview(false);
        } else {
            startCustomLocalPreview(false);
        }
        if(mTRTCCloud != null) {
            mTRTCCloud.exitRoom(); //退出房间
        }
        String url = "/api/weapp/trtc/leave_room/" + roomId;
        HashMap<String, String> param = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.get("", url, param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(context, "退出房间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports one used minute for this room; called from the per-minute handler tick while the
     * owner is live.
     */
    private void useMinutes() {
        String url = "/api/weapp/trtc/minutes/use/" + roomId;
        HashMap<String, String> param = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.get("", url, param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 隐藏/显示连麦小画面
     */
    private void bindLinkMicTap() {
        // Refuses while nobody is in link-mic; otherwise flips isShowLinkMic and sends the mix
        // layout again.
        if (lianmaiUsers.size() == 0) {
            Toast.makeText(context, "暂时没有连麦者，不能进行隐藏小画面操作", Toast.LENGTH_LONG).show();
            return;
        }
        isShowLinkMic ^= true;
        updateCloudMixtureParams();
    }

    /**
     * 获取历史消息
     */
    private void im_msg_list() {
        // Requests 30 history messages for the catalog with loadType -1 and msgId as cursor; a
        // negative code leaves the current chat untouched.
        String url = "/api/weapp/trtc/im_msg_list/" + catalogId;
        HashMap<String, String> params = new HashMap<>();
        params.put("msgId", msgId + "");
        params.put("loadType", "-1");
        params.put("size", "30");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject rs = JSON.parseObject(response.body());
                    if (rs.getInteger("code") < 0) {
                        return;
                    }
                    List<message_elem_array> list = JSON.parseArray(rs.getJSONArray("data").toJSONString(), message_elem_array.class);
                    LogUtil.d(Tag, list.toString());
                    // The converted list replaces the field and is handed to the adapter, so
                    // earlier entries are dropped.
                    mArrayListChatEntity = convertElem2ChatEntityList(list);
                    mChatMsgListAdapter.setList(mArrayListChatEntity);
                    mChatMsgListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopLinkMicLoading() {
    }

    @Override
    public void onClickButtonLinkMicWithOtherRoom() {
    }

    @Override
    public void onClickButtonGetPlayUrl() {
    }

    @Override
    public void onMirrorLocalVideo(int mirrorType) {
    }

    @Override
    public void onMirrorRemoteVideo(boolean isMirror) {
    }

    private void setVideoRotation(boolean vertical) {
        if (vertical) {
            // Vertical means no rotation of the local view, otherwise 90 degrees.
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }

    /**
     * Sets capture mode, starts preview and, if the more dialog allows it, the microphone for
     * anchors, then applies beauty, fill, rotation and encoder settings before entering, so they
     * are in place when the stream starts.
     */
    private void enterRoom() {
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
        if (mTRTCParams.role == TRTCCloudDef.TRTCRoleAnchor) { //主播，开始本地渲染
            startLocalPreview(true);
            mIsEnableVideo = true;
            if (mMoreDialog.isEnableAudioCapture()) {
                mIsEnableAudio = true;
                mTRTCCloud.startLocalAudio();
                mIsEnableAudio = true;
            } else {
                mIsEnableAudio = false;
            }
        } else {
            mIsEnableAudio = false;
            mIsEnableVideo = false;
        }
        mTRTCCloud.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH, 5, 5, 5);
        setVideoFillMode(mMoreDialog.isVideoFillMode());
        setVideoRotation(mMoreDialog.isVideoVertical());
        setTRTCCloudParam();  //设置视频编码器参数
        mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
    }

    /**
     * Big stream encoding comes from the settings dialog; the small stream uses the same frame
     * rate and orientation with fixed resolution and bitrate of 100, and whether it is encoded and
     * whether remote small streams are preferred also come from the dialog.
     */
    private void setTRTCCloudParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = mSettingDialog.getResolution();
        encParam.videoFps = mSettingDialog.getVideoFps();
        encParam.videoBitrate = mSettingDialog.getVideoBitrate();
        encParam.videoResolutionMode = mSettingDialog.isVideoVertical() ?
                TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        mTRTCCloud.setVideoEncoderParam(encParam);   //设置视频编码参数
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = mSettingDialog.getQosMode();
        qosParam.preference = mSettingDialog.getQosPreference();
        mTRTCCloud.setNetworkQosParam(qosParam);  //设置网络流控相关参数
        TRTCCloudDef.TRTCVideoEncParam smallParam = new TRTCCloudDef.TRTCVideoEncParam();
        smallParam.videoResolution = 100;
        smallParam.videoFps = mSettingDialog.getVideoFps();
        smallParam.videoBitrate = 100;
        smallParam.videoResolutionMode = mSettingDialog.isVideoVertical() ?
                TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        //true开启小路
        mTRTCCloud.enableEncSmallVideoStream(mSettingDialog.enableSmall, smallParam);  //开启/关闭小流
        mTRTCCloud.setPriorRemoteVideoStreamType(mSettingDialog.priorSmall ?
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    private void setVideoFillMode(boolean fillMode) {
        if (fillMode) {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    /**
     * Reuses the existing Timer when it is not null and schedules a new task ticking every second
     * after a one-second delay, each posting code 100 and advancing servertime by one.
     */
    private void countDown() {
        if (timer == null) timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 100;
                handler.sendMessage(message);
                servertime++;
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Static, so one minute timer is shared across instances of this activity and survives until
     * cancelled and nulled.
     */
    static TimerTask uploadTimerTask;
    static Timer uploadTimer; //计时器，上传时长做校验值
    private Timer timer;
    private TimerTask task;

    /**
     * Adds or updates a user in the link-mic list with the given state; a user not yet listed is
     * added unless this user is the owning presenter, but into an empty list the user is always
     * added.
     */
    private void _JoinUser(int state, StudentInfo lianmaiUser) {  //连麦
        if (lianmaiUsers != null && lianmaiUsers.size() > 0) {
            StudentInfo usr = null;
            for(int i = 0;i < lianmaiUsers.size();i++){
                StudentInfo u = lianmaiUsers.get(i);
                if(lianmaiUser.userid == u.userid){
                    usr = lianmaiUsers.get(i);
                }
            }
            if (usr == null) {
                if (!role.equals(RolePRESENTER) || myid != getLoginInfoResult.roomUserId) {
                    lianmaiUser.state = state;
                    lianmaiUsers.add(lianmaiUser);
                }
            } else {
                usr.state = state;
            }
        } else {
            lianmaiUser.state = state;
            lianmaiUsers.add(lianmaiUser);
        }
        userlistAdapter.notifyDataSetChanged();
    }

    /**
     * Removes each listed entry whose id matches, then refreshes the adapter.
     */
    private void _removeUser(int messageuniqueid) {
        for (int i = 0; i < lianmaiUsers.size(); i++) {
            StudentInfo _user = lianmaiUsers.get(i);
            if (messageuniqueid == _user.userid) {
                lianmaiUsers.remove(_user);
            }
        }
        userlistAdapter.notifyDataSetChanged();
    }

    //连麦用户列表
    List<StudentInfo> lianmaiUsers = new ArrayList<>();
    /**
     * Remaining link-mic minutes from the login info; starting live and requesting link-mic both
     * need it above 0.
     */
    int allowLinkMicMinutes; //用户允许连麦时长

    /**
     * Cancels the countdown task and timer but leaves the fields set.
     */
    private void resetTimerAndTask() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Two QoS values, one for each of the two topics in each subscribe call.
     */
    private int[] createQos() {
        return new int[]{0, 0};
    }

    /**
     * Uses the stored login id, not the room owner; with rootId 3, roomId 7 and login id 12 this
     * gives root/3/trtc/room/7/# and root/3/trtc/chat/12/#.
     */
    private String[] createSubs() {
        int userId = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        String[] subs = {
                String.format("root/%s/trtc/room/%s/#", rootId, roomId),
                String.format("root/%s/trtc/chat/%s/#", rootId, userId)
        };
        return subs;
    }

    /**
     * The same two paths ending in msg instead of the wildcard.
     */
    private String[] createSubsMsg() {
        int userId = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        String[] subs = {
                String.format("root/%s/trtc/room/%s/msg", rootId, roomId),
                String.format("root/%s/trtc/chat/%s/msg", rootId, userId)
        };
        return subs;
    }

    /**
     * 功能：发送数据
     *
     * @param type
     * @param content
     */
    private void sendMsg(String topic, String type, String cmd, String desc, String content) {
        // Wraps cmd, conv_id and the '|' data in an inner object, adds desc and an empty ext,
        // converts it with getSendMsg and publishes under message_elem_array; the type parameter
        // is not part of the payload.
        JSONObject data2 = new JSONObject();
        data2.put("cmd", cmd);
        data2.put("conv_id", roomId + "");
        data2.put("data", content);
        JSONObject data1 = new JSONObject();
        data1.put("data", data2);
        data1.put("desc", desc);
        data1.put("ext", "");
        JSONObject messagebean = new JSONObject();
        messagebean.put("message_elem_array", getSendMsg(data1));
        mqttManager.publish(messagebean.toJSONString(), topic, 0, false);
    }

    /**
     * Publishes a ready element array under message_elem_array with the same publish arguments as
     * sendMsg.
     */
    private void sendMessage(String topic, String identifier, String type, String desc, JSONArray message) {
        JSONObject messagebean = new JSONObject();
        messagebean.put("message_elem_array", message);
        mqttManager.publish(messagebean.toJSONString(), topic, 0, false);
    }

    /**
     * 功能：得到发送数据格式
     *
     * @return
     */
    private JSONArray getSendMsg(JSONObject source) {
        // Builds one type 3 custom element whose custom data is the inner object as JSON text and
        // whose description is what receivers pass to _linkmic.
        JSONArray jsonArr = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("elem_type", 3);
        obj.put("custom_elem_data", source.getString("data"));//自定义
        obj.put("custom_elem_desc", source.getString("desc"));//自定义
        obj.put("custom_elem_ext", source.getString("ext"));//自定义
        obj.put("custom_elem_sound", "");//自定义
        jsonArr.add(obj);
        return jsonArr;
    }

    /**
     * "room" gives root/rootId/trtc/room/roomId/msg and "chat" uses sendId; any other value
     * returns an empty topic.
     */
    private String getTopic(String sendType) {
        String topic = "";
        if (sendType.equals("chat")) {
            topic = "root/" + rootId + "/trtc/chat/" + sendId + "/msg";
        } else if (sendType.equals("room")) {
            topic = "root/" + rootId + "/trtc/room/" + roomId + "/msg";
        }
        return topic;
    }

    private void getRootId() {
        // Falls back to 29 when preferences hold no rootid.
        rootId = (int) SharedPreferencesUtils.getInstance(context).getParam("rootid", 29);
    }

    /**
     * Matches on userId and stream type and skips null entries.
     */
    private boolean isContainVideoStream(String userId, int streamType) {
        for (TRTCVideoStream stream : mTRTCVideoStreams) {
            if (stream != null &&
                    stream.userId != null &&
                    stream.userId.equals(userId) && stream.streamType == streamType) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除视频流
     *
     * @param userId
     */
    private void removeVideoStream(String userId, int type) {
        // Removes only the first matching entry; no match leaves the list unchanged.
        int removeIndex = -1;
        for (int i = 0; i < mTRTCVideoStreams.size(); i++) {
            TRTCVideoStream videoStream = mTRTCVideoStreams.get(i);
            if (videoStream != null
                    && videoStream.userId != null
                    && videoStream.userId.equals(userId) && videoStream.streamType == type) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            mTRTCVideoStreams.remove(removeIndex);
            TXLog.i(TAG, "removeVideoStream " + userId + ", stream " + type + ", size " + mTRTCVideoStreams.size());
        }
    }

    /**
     * Flips isLinkMic and applies it without touching isConnection.
     */
    private void lianmai() {
        isLinkMic ^= true;
        switchRole();
    }

    /**
     * Sets isLinkMic and isConnection to the flag together before switching roles.
     */
    private void lianmai(boolean flag) {
        if (flag) {
            isLinkMic = true;
        } else {
            isLinkMic = false;
        }
        isConnection = flag;
        switchRole();
    }

    private void setCenterTimerVisable() {
        if (isDown) {
            layout_center_timer.setVisibility(View.VISIBLE);
        } else {
            layout_center_timer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view to its action; views not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_changeLiveState:  //是否直播
                bindLiveTap();
                break;
            case R.id.iv_lianmai:  //是否连麦
                bindCallTap();
                break;
            case R.id.iv_close_userlist:  //隐藏连麦列表
                showUserListView(false);
                break;
            case R.id.iv_fullscreen:
                // The full screen button flips the flag directly, while invitations and
                // end-of-live force it off through exitFullScreen.
                isFullScreen ^= true;
                setFullScreen();
                break;
            case R.id.ll_userinfo:
                showUserListView(true);
                break;
            case R.id.tv_student_list:  //学员列表
                switchUserList(0);
                break;
            case R.id.tv_lianmai_list:  //连麦列表
                switchUserList(1);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void showUserListView(boolean show) {
        if (show) {
            ll_user_list.setVisibility(View.VISIBLE);
        } else {
            ll_user_list.setVisibility(View.GONE);
        }
    }

    //切换用户列表
    private void switchUserList(int position) {
        // Position 0 shows the student list and 1 the link-mic list, swapping the two tabs' text
        // and background colours.
        if (position == 0) {
            userlistAdapter.isLianmaiList(false);
            userlistAdapter.setList(users);
            userlistAdapter.notifyDataSetChanged();
            tv_student_list.setTextColor(getResources().getColor(R.color.white));
            tv_student_list.setBackgroundColor(getResources().getColor(R.color.color_blue));
            tv_lianmai_list.setTextColor(getResources().getColor(R.color.color_blue));
            tv_lianmai_list.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (position == 1) {
            userlistAdapter.isLianmaiList(true);
            userlistAdapter.setList(lianmaiUsers);
            userlistAdapter.notifyDataSetChanged();
            tv_student_list.setTextColor(getResources().getColor(R.color.color_blue));
            tv_student_list.setBackgroundColor(getResources().getColor(R.color.white));
            tv_lianmai_list.setTextColor(getResources().getColor(R.color.white));
            tv_lianmai_list.setBackgroundColor(getResources().getColor(R.color.color_blue));
        }
    }

    // ---------------- 各种回调 ----------------

    @Override
    public void onSettingComplete() {
    }

    @Override
    public void onVideoRotationChange(boolean vertical) {
    }

    @Override
    public void onFillModeChange(boolean videoFillMode) {
    }

    @Override
    public void onEnableGSensor(boolean enable) {
    }

    @Override
    public void onEnableAudioHandFree(boolean enable) {
    }

    @Override
    public void onEnableAudioCapture(boolean enable) {
    }

    @Override
    public void onSwitchCamera(boolean frontCamera) {
    }

    @Override
    public void onEnableCloudMixture(boolean enable) {
    }

    @Override
    public void onEnableAudioVolumeEvaluation(boolean enable) {
    }

    @Override
    public void onClickItemMuteVideo(String userId, int streamType, boolean mute) {
    }

    @Override
    public void onClickItemMuteAudio(String userId, boolean mute) {
    }

    @Override
    public void onClickItemFill(String userId, int streamType, boolean isFill) {
    }
}
