/*
 * Runs one live class room on the TRTC SDK: it loads the room's login data from the server, makes
 * the user presenter or audience by comparing the room owner's id with the logged-in id, joins the
 * room, and exchanges chat and co-hosting (link-mic) commands as JSON over MQTT topics. onCreate
 * only reads intent extras. onResume builds the views and runs initData, which ends in
 * getRoomInfo; that subscribes the topics, starts the pre-start countdown and loads the student
 * list. A successful room entry starts a one-second timer that reports learning time and triggers
 * face roll calls. MyHandler brings timer and retry work onto the main thread, and onPause undoes
 * subscription, room and timers.
 */
package com.cms.peixun.modules.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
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
import com.cms.common.PermissionUtils;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.auth.PlanCourseAuthInit;
import com.cms.peixun.bean.ke.CouresInfoModel;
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
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.auth.Auth;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2New;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most of the layout, settings and more-dialog callbacks this class implements are left empty; the
 * dialogs are instead read through their getters when encoder or mixing parameters are rebuilt.
 */
public class LivingActivity extends BaseFragmentActivity implements View.OnClickListener,
        TRTCVideoLayoutManager.IVideoLayoutListener,
        TRTCSettingDialog.ISettingListener,
        TRTCMoreDialog.IMoreListener {
    /**
     * Module id handed to ShowWebViewActivity when the presenter has no live minutes left and taps
     * the purchase button.
     */
    public static final int MODULE_qianbao = 131;
    /**
     * The two values the role field takes; it is compared with equals throughout, and _IMCustom
     * compares against the same text written out as a literal.
     */
    public static final String RoleAUDIENCE = "audience";
    public static final String RolePRESENTER = "presenter";

    ImageView iv_back, iv_cover, iv_avatar, iv_close_userlist, iv_lianmai, iv_fullscreen;
    TextView tv_title, tv_name, tv_online_num, tv_center_timer_day, tv_center_timer_hour, tv_center_timer_min, tv_center_timer_sec, tv_isPromptStart;
    TextView tv_student_list, tv_lianmai_list;
    RelativeLayout rl_title, rl_meeting_living, layout_center_timer;
    LinearLayout ll_user_list;
    LinearLayout ll_other_buttons;
    LinearLayout ll_userinfo;

    PullToRefreshListView lv_userslist;

    MeetingLivingUserlistAdapter userlistAdapter;

    Button btn_changeLiveState;
    RelativeLayout rl_living;

    /**
     * identifier is the TRTC user id returned by get_login_info and is passed to the send helpers;
     * userSig signs both the TRTC room entry and the group-mute request; sendId only feeds the
     * chat topic.
     */
    String identifier, sendId, userSig;
    String imgUrl;

    /**
     * rootid comes from the intent or preferences, while rootId is the value getRootId resolves
     * and that topics and requests use; roomId is the catalogid extra and doubles as the TRTC room
     * number.
     */
    int rootId, roomId, rootid;
    int msgId;

    /**
     * userId holds the room owner's id (roomUserId from the server), not the logged-in user; myid
     * is the logged-in user. Link-mic payloads always put userId first, and most role checks
     * compare myid against the owner id.
     */
    int userId, myid;
    int catalogId, courseId;

    /**
     * Epoch seconds from the server; they are compared with new Date().getTime() / 1000, so both
     * sides are in seconds.
     */
    long endTime, startTime;
    /**
     * servertime starts at the server clock and the countdown task adds one per second;
     * serverTimeMinute keeps the value from login and is only compared with the stop time in
     * MESSAGE_startlive.
     */
    long servertime;
    long serverTimeMinute;

    Context context = this;
    private String Tag = "MeetingLivingActivity";
    private static final String TAG = "MeetingLivingActivity";
    String role = RolePRESENTER;
    GetLoginInfoResult getLoginInfoResult;
    String name;


    String avatar;

    MqttManager mqttManager;
    MqttManager.OnMessageArrivedListener messageArrivedListener;

    int coursetype = 0;
    int planId = 0;
    boolean islianmailive = true;
    boolean isWork = false;
    int catalogid = 0;
    CouresInfoModel courseInfo = null;
    /**
     * rnd is the elapsed-seconds mark at which the next face roll call fires; 0 means none is
     * armed. authPara is the server value that goes back with it to planAuth.
     */
    int rnd = 0;
    String authPara = "";
    /**
     * While authIng is true, _learningTimeout will not call _planAuth; _authInfo clears it when a
     * positive rnd arrives, and _learningTimeout sets it again just before calling _planAuth, so
     * each armed roll call triggers one request.
     */
    boolean authIng = true;
    boolean isBounced = false;
    boolean needbuy;
    /**
     * onPause clears isNeedAuth, so the intent value is kept here and copied back at the start of
     * every onResume.
     */
    boolean save_isNeedAuth = false;

    boolean startLive = false;
    /**
     * Works as a pending-retry flag for _authInfo: 1 means a delayed MESSAGE_authInfo has been
     * queued, 0 means none is; resetRnd and the error callback only queue a new one while it is 0.
     */
    int authInfoTime = 0;

    Timer learnTimer = null;
    TimerTask learnTimerTask = null;
    /**
     * Counts _learningTimeout ticks (one per second); at 30 the accumulated duration is sent to
     * the server and the count restarts.
     */
    int learnTime = 0;
    /**
     * Lets the roll-call notice appear only once per resume; _learningTimeout sets it false when
     * showing the notice and onPause sets it true again.
     */
    boolean needAuthInfo = true;

    /**
     * Becomes true only after get_login_info succeeds and the topics are subscribed, so
     * unsubscribe only drops subscriptions that were really made.
     */
    boolean hasGetRoomInfo = false;
    /**
     * Chat lines shown in the message list; im_msg_list replaces this reference with the history
     * list and hands the new list to the adapter, after which live messages are appended to it.
     */
    private ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    TCChatMsgListAdapter mChatMsgListAdapter;
    private ReplyBarView sendReplyView;
    EditText send_et;
    private ListView mListIMMessage;

    /**
     * Receives TRTC room events. It holds the activity through a WeakReference so the SDK's shared
     * instance does not keep a finished activity alive; most callbacks return when the activity is
     * gone.
     */
    private static class TRTCCloudListenerImpl extends TRTCCloudListener {
        private WeakReference<LivingActivity> mWefActivity;

        /**
         * One instance is created per initTRTCSDK call and registered with the shared TRTCCloud,
         * replacing any earlier listener.
         */
        public TRTCCloudListenerImpl(LivingActivity activity) {
            mWefActivity = new WeakReference<LivingActivity>(activity);
        }

        /**
         * A non-negative result is the time entry took, in milliseconds; a negative one is an
         * error code.
         */
        @Override
        public void onEnterRoom(long result) {
            Log.i(TAG, "onEnterRoom: elapsed = " + result);
            LivingActivity activity = mWefActivity.get();
            if (activity != null) {
                RecordToDbUtils.record(activity, Constants_LearnCourse.type_activity_living_onEnterRoom, "userId:" + activity.userId);
                // result>0 为进房间所消耗的时间
                if (result >= 0) {
                    // Pushes the first mixing layout and starts the one-second learning timer, so
                    // learning time only counts once the room is really joined.
                    activity.updateCloudMixtureParams();
                    activity.initTimer_LearningTimeout();
                } else {
                    Toast.makeText(activity, "加入房间失败", Toast.LENGTH_SHORT).show();
                    // Leaving after a failed entry also stops the learning timer and tells the
                    // server the user left.
                    activity.exitRoom();
                }
            }
        }

        /**
         * Any SDK error ends the session: the error is written to the local log, the room is left
         * and the activity closes.
         */
        @Override
        public void onError(int errorCode, String errorMsg, Bundle bundle) {
            Log.i(TAG, "onError: errCode = " + errorCode + " errMsg = " + errorMsg);
            LivingActivity activity = mWefActivity.get();
            RecordToDbUtils.record(activity, Constants_LearnCourse.type_activity_living_Room_onError, "userId:" + activity.userId);
            activity.exitRoom();
            activity.finish();
        }

        @Override
        public void onUserEnter(String userId) {
            Log.i(TAG, "onUserEnter: userId = " + userId);
        }

        /**
         * Releases everything tied to a user who left: the custom renderer if one exists, both
         * remote views (main and sub stream) and their layout slots. It then rebuilds the mix and,
         * if the owner left, triggers the end-of-class dialog.
         */
        @Override
        public void onUserExit(String userId, int reason) {
            Log.i(TAG, "onUserExit: userId = " + userId + " reason = " + reason);

            LivingActivity activity = mWefActivity.get();
            if (activity == null) {
                return;
            }

            if (activity.mCustomRemoteRenderMap != null) {
                TestRenderVideoFrame customRender = activity.mCustomRemoteRenderMap.remove(userId);
                if (customRender != null) {
                    customRender.stop();
                }
            }
            activity.mTRTCCloud.stopRemoteView(userId);
            activity.mTRTCCloud.stopRemoteSubStreamView(userId);
            activity.mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            activity.mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);

            // If the leaving user was the cross-room partner, the cross-room state is cleared so
            // the next mix no longer tags that stream with another room id.
            if (userId.equals(activity.identifier)) {
                activity.mConnectingUserId = "";
                activity.mConnectingRoomId = "";
                activity.mIsConnectingOtherRoom = false;
            }

            activity.updateCloudMixtureParams();

            // The owner leaving ends the class for everyone else: handler code -1 shows the
            // question-test prompt or the "live ended" dialog.
            if (userId.equals(activity.getLoginInfoResult.roomUserId + "")) {
                activity.handler.sendEmptyMessage(-1);
            }
            RecordToDbUtils.record(activity, Constants_LearnCourse.type_activity_living_Room_onUserExit, "userId:" + userId);
        }

        /**
         * Starts or stops rendering of a user's main stream, keeps mTRTCVideoStreams in step for
         * mixing, and sets isLiving from the owner's camera. The owner is then pinned to the
         * full-size view.
         */
        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available);

            final TRTCVideoStream videoStream = new TRTCVideoStream();
            videoStream.userId = userId;
            videoStream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

            LivingActivity activity = mWefActivity.get();
            if (activity == null) {
                return;
            }

            // With the flag off the SDK draws into a layout view; with it on, frames go to a
            // TestRenderVideoFrame that draws into a TextureView.
            if (!activity.mIsCustomCaptureAndRender) {
                activity.startSDKRender(userId, available, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            } else {
                activity.startCustomRender(userId, available);
            }

            if (available) {
                // The check keeps one entry per user and stream type, since an event repeated for
                // the same user would otherwise give the stream two tiles in the mix.
                if (!activity.isContainVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)) {
                    activity.mTRTCVideoStreams.add(videoStream);
                    TXLog.i(TAG, "addVideoStream " + videoStream.userId + ", stream " + videoStream.streamType + ", size " + activity.mTRTCVideoStreams.size());
                } else {
                    Log.i(TAG, "onUserVideoAvailable: already contains video");
                }
                // activity.userId is the room owner, so isLiving follows the owner's camera: true
                // when the owner's main stream appears, false when it goes away. _linkmic and
                // bindCallTap both refuse to act while it is false.
                if (userId.equals(activity.userId + ""))
                    activity.isLiving = true;
            } else {
                activity.removeVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                if (userId.equals(activity.userId + ""))
                    activity.isLiving = false;
            }
            activity.updateCloudMixtureParams();
            activity.mTRTCVideoLayout.updateVideoStatus(userId, available);
            // Re-pinning after each change keeps the owner's picture as the large view even when
            // other users' streams arrive after it.
            activity.mTRTCVideoLayout.setAnchorFullVideoView(activity.getLoginInfoResult.roomUserId + "");
        }

        /**
         * Same bookkeeping as the main stream but for the sub stream (such as screen sharing); it
         * is always drawn by the SDK and never touches isLiving.
         */
        @Override
        public void onUserSubStreamAvailable(final String userId, boolean available) {
            Log.i(TAG, "onUserSubStreamAvailable: userId = " + userId + " available = " + available);

            final TRTCVideoStream videoStream = new TRTCVideoStream();
            videoStream.userId = userId;
            videoStream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;

            LivingActivity activity = mWefActivity.get();
            if (activity == null) {
                return;
            }

            activity.startSDKRender(userId, available, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            if (available) {
                if (!activity.isContainVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)) {
                    activity.mTRTCVideoStreams.add(videoStream);
                    TXLog.i(TAG, "addVideoStream " + videoStream.userId + ", stream " + videoStream.streamType + ", size " + activity.mTRTCVideoStreams.size());
                }
            } else {
                activity.removeVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }

            activity.updateCloudMixtureParams();
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i(TAG, "onUserAudioAvailable: userId = " + userId + " available = " + available);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
        }

        /**
         * Forwards each speaker's volume to the matching video tile; the list covers every user
         * the SDK reported in this round.
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (int i = 0; i < userVolumes.size(); ++i) {
                TRTCCloudDef.TRTCVolumeInfo info = userVolumes.get(i);
                mWefActivity.get().mTRTCVideoLayout.updateAudioVolume(info.userId, info.volume);
            }
        }

        /**
         * Result of a cross-room link: errCode 0 marks the link active and updates the more
         * dialog, anything else clears it; either way a toast reports the outcome.
         */
        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            final LivingActivity activity = mWefActivity.get();
            if (activity != null) {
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

        /**
         * A cross-room link ended, so its room and user ids are cleared and the next mix no longer
         * gives that stream a foreign room id.
         */
        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            final LivingActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.mIsConnectingOtherRoom = false;
                activity.mMoreDialog.updateLinkMicState(false);
                activity.mConnectingRoomId = "";
                activity.mConnectingUserId = "";
            }
        }

        /**
         * The first argument is the local user's quality and the list holds each remote user's;
         * all of them go to the matching tiles.
         */
        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            LivingActivity activity = mWefActivity.get();
            if (activity != null) {
                activity.mTRTCVideoLayout.updateNetworkQuality(trtcQuality.userId, trtcQuality.quality);
                for (TRTCCloudDef.TRTCQuality qualityInfo : arrayList) {
                    activity.mTRTCVideoLayout.updateNetworkQuality(qualityInfo.userId, qualityInfo.quality);
                }
            }
        }

        @Override
        public void onStatistics(TRTCStatistics statics) {
        }
    }

    /**
     * Key of one entry in mTRTCVideoStreams: a user id plus the stream type (big, small or sub).
     * isContainVideoStream and removeVideoStream match on both fields.
     */
    private static class TRTCVideoStream {
        public String userId;       // 用户Id
        public int streamType;      // 视频流类型
    }

    private TRTCCloudListener mTRTCListener;
    private boolean mIsEnableVideo;
    private boolean mIsEnableAudio;
    private String mVideoFilePath;
    private boolean mIsConnectingOtherRoom;
    private String mConnectingRoomId;
    private String mConnectingUserId;
    /**
     * Order matters: updateCloudMixtureParams places each entry's small tile by its position in
     * this list.
     */
    private ArrayList<TRTCVideoStream> mTRTCVideoStreams;

    private TestSendCustomVideoData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;
    /**
     * Selects custom capture and rendering over the SDK's own views; it is read at room entry,
     * local preview and remote render time.
     */
    private boolean mIsCustomCaptureAndRender;
    /**
     * Custom renderers per remote user id, filled in startCustomRender and emptied when a user's
     * video stops or the user leaves.
     */
    private HashMap<String, TestRenderVideoFrame> mCustomRemoteRenderMap;

    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TRTCCloud mTRTCCloud;
    private TRTCVideoLayoutManager mTRTCVideoLayout;
    private TRTCSettingDialog mSettingDialog;
    private TRTCMoreDialog mMoreDialog;
    private static final int REQ_PERMISSION_CODE = 0x1000;

    int
            minBitrate = 200,
            maxBitrate = 400;
    boolean isMessage = false;

    boolean isLiving = false;

    LinearLayout ll_bottom_panel;

    boolean enableCamera = true;

    /**
     * useMqtt copies the server flag; isAllowLinkMic is the server's permission for audience
     * link-mic and is set to false when the login reply lacks the key.
     */
    boolean useMqtt = true;
    boolean isAllowLinkMic = true;

    boolean isShowLinkMic = true;

    /**
     * Set when the presenter cancels this user's link-mic; an invitation accepted later is refused
     * with a toast. A new invitation clears it.
     */
    boolean isCancellinkmic = false;

    /**
     * Guards the link-mic button against repeated taps; bindCallTap refuses while it is false, and
     * each outcome (dialog confirm, allowed, rejected, limit reached) sets it true again.
     */
    boolean isClick = true;

    boolean isNeedAuth;
    /**
     * Passed to the settings dialog and to enterRoom, so both use the same TRTC scene.
     */
    private int mAppScene = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
    /**
     * Whether the countdown block is shown; initCenterTimer sets it from server, start and stop
     * times and setCenterTimerVisable applies it.
     */
    boolean isDown = true;

    /**
     * Prefix for relative cover image paths from the intent; it is computed when the field is
     * created, from this activity as context.
     */
    String httpBase = Constants.getHttpBase(context);
    /**
     * isCanLianmai follows the presenter's open/ban-all commands; isConnection tells whether this
     * user is linked right now, and decides whether a roll call uses a video snapshot instead of
     * the camera dialog.
     */
    boolean isCanLianmai = true;
    boolean isConnection = false;

    /**
     * users is the full student list from student_list and is also used to resolve chat sender
     * names; lianmaiUsers is the link-mic list, where state 0 means requested, 1 means linked and
     * 2 means invited, as set through _JoinUser.
     */
    List<StudentInfo> users = new ArrayList<>();
    List<StudentInfo> lianmaiUsers = new ArrayList<>();

    MqttIm mqttim = new MqttIm();

    /**
     * linkMicNum goes up when the presenter is shown a request and down on rejection or finish;
     * audiencesNum is the size of the loaded student list, shown as the denominator of the online
     * count.
     */
    int onlineNum, audiencesNum, totalNum, linkMicNum;
    int maxLinkMicNum;
    int allowLinkMicMinutes;

    /**
     * sdkAppID is narrowed to int when building the TRTC params and is also used as a query
     * parameter of the mute request.
     */
    long sdkAppID, accountType;

    Util utils = new Util();
    boolean isShowRollCall = false;

    boolean isFullScreen = false;

    /**
     * Roll-call signing data from the last successful planAuth reply; it feeds the face dialog and
     * the snapshot upload.
     */
    PlanCourseAuthInit authInfo;

    DialogRollCall2New dialogRollCall2New;

    /**
     * Countdown timer and its current task; countDown schedules them, and resetTimerAndTask and
     * onPause cancel them.
     */
    private TimerTask task;
    private Timer timer;

    long linkMicStartTime;

    static Timer uploadTimer;
    static TimerTask uploadTimerTask;

    boolean isLinkMic = false;

    /**
     * Only one incoming link-mic request dialog is shown at a time; requests that arrive while it
     * is open are dropped by _linkmic.
     */
    boolean
            isShowLianmaiRequestWindow = false;

    /**
     * Same guard for the invitation dialog on the audience side.
     */
    private boolean showLinkMicWindow = false;

    /**
     * what codes understood by MyHandler; handler code -1, sent when the owner leaves, is handled
     * there as well.
     */
    int MESSAGE_startlive = 10000;
    int MESSAGE_authInfo = 10001;
    int MESSAGE_rollcall = 10002;
    int MESSAGE_learnTime = 10003;
    int MESSAGE_countDown = 10004;
    int MESSAGE_planAuth = 10005;
    int MESSAGE_show_ll_bottom_panel = 10006;

        /**
         * Reads the launch extras only; views and data are set up in onResume. The handler is
         * created here, before any timer or callback can post to it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mqttManager = BaseApplication.getInstance().getMqttManager();
            handler = new MyHandler(this);

            coursetype = getIntent().getIntExtra("coursetype", 0);
            planId = getIntent().getIntExtra("planId", 0);
            islianmailive = getIntent().getBooleanExtra("islianmailive", true);
            isWork = getIntent().getBooleanExtra("isWork", false);
            catalogid = getIntent().getIntExtra("catalogid", 0);
            // Course details arrive as JSON text; when missing, courseInfo stays null and the
            // end-of-class flow shows a plain "live ended" dialog.
            String CourseInfo = getIntent().getStringExtra("CourseInfo");
            if (!TextUtils.isEmpty(CourseInfo)) {
                courseInfo = JSON.parseObject(CourseInfo, CouresInfoModel.class);
            }

            isNeedAuth = getIntent().getBooleanExtra("isNeedAuth", false);

            save_isNeedAuth = isNeedAuth;

            courseId = getIntent().getIntExtra("courseId", 0);
            rootid = getIntent().getIntExtra("rootid", 0);
            // A zero rootid from the intent falls back to the stored preference; getRootId applies
            // a further default later.
            if (rootid == 0) {
                rootid = SharedPreferencesUtils.getInstance(context).getParam("rootid", 0);
            }
            needbuy = getIntent().getBooleanExtra("needbuy", false);
        }

    /**
     * Inflates the layout, wires the student and link-mic list, chat list, reply bar and buttons,
     * then applies the stored full-screen choice. It runs from onResume, so it sets up all views
     * again on every resume.
     */
    private void initView() {
        setContentView(R.layout.activity_living);

        // 用户列表
        ll_user_list = findViewById(R.id.ll_user_list);
        tv_isPromptStart = findViewById(R.id.tv_isPromptStart);
        lv_userslist = findViewById(R.id.lv_userslist);
        lv_userslist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pulling down clears the adapter and reloads the student list; pulling up does nothing.
        lv_userslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                userlistAdapter.clear();
                get_audiences();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        userlistAdapter = new MeetingLivingUserlistAdapter(context, users);
        // Row buttons in the list report an operation string and a user id, which lianmaioperation
        // turns into a link-mic command; empty operations are ignored.
        userlistAdapter.setUserOperationListener(new MeetingLivingUserlistAdapter.UserOperationListener() {
            @Override
            public void userOperation(String operation, int userid) {
                if (TextUtils.isEmpty(operation)) return;
                lianmaioperation(userid, operation);
            }
        });
        lv_userslist.setAdapter(userlistAdapter);

        tv_student_list = findViewById(R.id.tv_student_list);
        tv_lianmai_list = findViewById(R.id.tv_lianmai_list);
        iv_close_userlist = findViewById(R.id.iv_close_userlist);
        tv_student_list.setOnClickListener(this);
        tv_lianmai_list.setOnClickListener(this);
        iv_close_userlist.setOnClickListener(this);
        rl_title = findViewById(R.id.rl_title);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);

        iv_cover = findViewById(R.id.iv_cover);

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);

        tv_online_num = findViewById(R.id.tv_online_num);

        rl_meeting_living = findViewById(R.id.rl_meeting_living);

        ll_other_buttons = findViewById(R.id.ll_other_buttons);
        // Must run before the full-screen block below, because that block changes sendReplyView's
        // visibility.
        initSendBarView(rl_meeting_living);

        layout_center_timer = findViewById(R.id.layout_center_timer);

        tv_center_timer_day = (TextView) findViewById(R.id.tv_center_timer_day);
        tv_center_timer_hour = (TextView) findViewById(R.id.tv_center_timer_hour);
        tv_center_timer_min = (TextView) findViewById(R.id.tv_center_timer_min);
        tv_center_timer_sec = (TextView) findViewById(R.id.tv_center_timer_sec);

        mTRTCVideoLayout = findViewById(R.id.trtc_video_view_layout);
        mTRTCVideoLayout.setIVideoLayoutListener(this);

        mSettingDialog = new TRTCSettingDialog(this, this, mAppScene);
        mMoreDialog = new TRTCMoreDialog(this, this);

        ll_bottom_panel = findViewById(R.id.ll_bottom_panel);

        mListIMMessage = findViewById(R.id.lv_im_msg);
        mListIMMessage.setVisibility(View.VISIBLE);
        mChatMsgListAdapter = new TCChatMsgListAdapter(this, mListIMMessage, mArrayListChatEntity);
        mListIMMessage.setAdapter(mChatMsgListAdapter);

        rl_living = findViewById(R.id.rl_living);

        btn_changeLiveState = findViewById(R.id.btn_changeLiveState);
        btn_changeLiveState.setOnClickListener(this);

        iv_lianmai = findViewById(R.id.iv_lianmai);
        iv_lianmai.setOnClickListener(this);

        iv_fullscreen = findViewById(R.id.iv_fullscreen);
        iv_fullscreen.setOnClickListener(this);

        ll_userinfo = findViewById(R.id.ll_userinfo);
        ll_userinfo.setOnClickListener(this);

        // Restores the choice setFullScreen stored last time; landscape hides the title, chat and
        // reply bar.
        isFullScreen = SharedPreferencesUtils.getInstance(context).getParam("isFullScreen", false);

        if (isFullScreen) {
            iv_lianmai.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            mListIMMessage.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            iv_lianmai.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            mListIMMessage.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Wires the reply bar. Opening the emoji panel hides the other buttons; sending turns the
     * typed text into a message element array through MqttIm, publishes it on the room topic, then
     * clears the field and closes the keyboard.
     */
    private void initSendBarView(ViewGroup rootView) {
        sendReplyView = (ReplyBarView) findViewById(R.id.reply_content_ll);
        sendReplyView.getEditText().setHint("说点什么...");
        send_et =sendReplyView.getEditText();
        sendReplyView.setOnFacePanelClickListener(new ReplyBarView.OnFacePanelClickListener() {
            @Override
            public void onFacePanelClickListener(boolean isOpen) {
                if (isOpen) {
                    ll_other_buttons.setVisibility(View.GONE);
                } else {
                    ll_other_buttons.setVisibility(View.VISIBLE);
                }
            }
        });

        sendReplyView.setOnSendClickListener(new ReplyBarView.OnSendClickListener() {
            @Override
            public void onSendClickListener(String text) {
                // The text is read from the edit field again rather than from the callback
                // argument.
                String text_msg = sendReplyView.getEditText().getText().toString();
                JSONArray jsonArray = mqttim.get_message_elem_array(context, text_msg);
                sendMessage(getTopic("room"), identifier, "message", "message", jsonArray);
                sendReplyView.getEditText().setText("");
                ll_other_buttons.setVisibility(View.VISIBLE);
                hideSoftKeyBoard();
            }
        });
    }
    /**
     * 隐藏系统键盘
     */
    private void hideSoftKeyBoard() {
        // Uses the reply field's window token, so the keyboard closes even when another view has
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        //隐藏软键盘
        imm.hideSoftInputFromWindow(sendReplyView.getEditText().getWindowToken(), 0);
    }

    /**
     * Fills ids, title and cover from the intent, registers the TRTC listener, resolves the root
     * id, and then either buys the course first (whose success loads the room) or loads the room
     * directly.
     */
    private void initData() {

        // Both fields get the same value: roomId is used for TRTC and topics, catalogId for chat
        // history and the question screen.
        roomId =  catalogId= getIntent().getIntExtra("catalogid", 0);

        imgUrl = getIntent().getStringExtra("ImgUrl");

        String title_act = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title_act)) {
            tv_title.setText(title_act);
        }
        // The course name, when present, replaces the title extra because it is set afterwards.
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.coursename)) {
            tv_title.setText(courseInfo.coursename);
        }

        // A relative image path is prefixed with the HTTP base; without one a default background
        // from the resource host is shown. showBgView later replaces it with the server's room
        // image.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(httpBase + imgUrl, iv_cover);
        } else {
            imgUrl = Constants.getResHost(context) + "/" + "live/live-bg.png";
            ImageLoader.getInstance().displayImage(imgUrl, iv_cover);
        }

        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

        mTRTCVideoStreams = new ArrayList<>();

        initTRTCSDK();
        getRootId();
        if (needbuy) {
            _buyKe();
        } else {
            getRoomInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restores the saved auth flag, rebuilds views and data, keeps the screen on, and registers an
     * MQTT listener that handles room chat, link-mic commands and online-count updates.
     */
    @Override
    protected void onResume() {

        super.onResume();
        isNeedAuth = save_isNeedAuth;

        initView();
        initData();

        // 禁止锁屏
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, final String message) {
                try {
                    Log.i("meetinglive-topic##  ", topic);
                    Log.i("meetinglive-message##  ", message);

                    // Topics have the form root/{rootId}/trtc/{room|chat}/{id}/{sub}; splitting
                    // "root/29/trtc/room/56/msg" on "/" gives six parts, and index 5 is "msg". A
                    // shorter topic throws, and the catch below absorbs that.
                    String[] topicSplit = topic.split("/");
                    String subtopic = topicSplit[5];

                    if (subtopic.equals("msg")) {

                        JSONObject o = JSON.parseObject(message);
                        message_elem_array msgBean = JSON.parseObject(o.toJSONString(), message_elem_array.class);

                        if (TextUtils.isEmpty(msgBean.message_elem_array)) return;

                        JSONArray jsonArray = JSON.parseArray(msgBean.message_elem_array);
                        if (jsonArray == null || jsonArray.size() == 0) return;
                        // Only the first element is checked for a command; sendMsg always puts a
                        // command in a one-element array.
                        JSONObject object = jsonArray.getJSONObject(0);
                        JSONObject custom_elem_data = object.getJSONObject("custom_elem_data");
                        String custom_elem_desc = object.getString("custom_elem_desc");
                        String message_sender = msgBean.message_sender;
                        int message_unique_id = msgBean.message_unique_id;
                        if (custom_elem_data != null) {
                            String cmd = custom_elem_data.getString("cmd");
                            if (!TextUtils.isEmpty(cmd)) {
                                if ("linkmic".equals(cmd)) {
                                    String data = custom_elem_data.getString("data");
                                    if (!TextUtils.isEmpty(data)) {
                                        // Link-mic data is "ownerId|targetId|action|roomId", e.g.
                                        // "12|34|request|56" becomes _linkmic(desc, 12, 34): the
                                        // first field goes in as adminid and the second as the
                                        // target user; the action travels in the desc text.
                                        if (data.contains("|")) {
                                            String[] split = data.split("\\|");
                                            if (split.length > 1) {
                                                _linkmic(custom_elem_desc, Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Every message is also tried as a chat line; a command-only message gives
                        // empty content, because getElemContent keeps only text and face elements,
                        // so it is skipped here.
                        TCChatEntity entity = null;
                        if (msgBean != null) {
                            if (!TextUtils.isEmpty(msgBean.message_elem_array)) {
                                entity = converElem2ChatEntity(msgBean);
                                if (entity != null && !TextUtils.isEmpty(entity.getContent()) && !mArrayListChatEntity.contains(entity)) {
                                    mArrayListChatEntity.add(entity);
                                    mChatMsgListAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else if (subtopic.equals("online")) {

                        JSONObject o = JSON.parseObject(message);
                        if (o == null) return;
                        // Online count pushed by the server, shown over the number of students
                        // loaded by get_audiences.
                        int onlineUserCount = o.getInteger("onlineUserCount");

                        tv_online_num.setText("学员 ：" + onlineUserCount + "/" + audiencesNum);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Registered again on every resume; unsubscribe removes it in onPause.
        mqttManager.addMessageArrivedListener(messageArrivedListener);

        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity + Constants_LearnCourse.type_activity_living_entry, "" + courseId);
    }

    /**
     * Tears the session down: drops topics and listener, disarms any pending roll call (rnd,
     * authIng, authPara) so onResume starts clean, lets the screen lock, leaves the room, closes
     * an open roll-call dialog and cancels the upload and countdown timers.
     */
    @Override
    protected void onPause() {
        unsubscribe();
        rnd = 0;
        authIng = true;
        authPara = "";
        needAuthInfo = true;
        // Cleared so the per-second check cannot start a roll call after pause; onResume restores
        // it from save_isNeedAuth.
        isNeedAuth = false;
        // 允许锁屏
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        exitRoom();

        if (isShowRollCall) {
            isShowRollCall = false;
            if (dialogRollCall2New != null) {
                dialogRollCall2New.stopTimer();
                dialogRollCall2New.dismiss();
            }
        }
        if (uploadTimerTask != null)
            uploadTimerTask.cancel();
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
        String extra = "";
        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity + Constants_LearnCourse.type_activity_living_leave, courseInfo != null ? JSON.toJSONString(courseInfo) : extra);
        super.onPause();
    }

    /**
     * Loads up to 500 students of the room in one page. It replaces users, counts them for
     * audiencesNum, shows the online count from data2 and then loads chat history.
     */
    private void get_audiences() {

        String url = "/api/weapp/trtc/student_list/" + roomId;
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("page", "1");
        pairs.put("size", "500");
        pairs.put("rootid", rootId + "");

        new NetManager(context)
                .get("", url, pairs, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = JSON.parseObject(response.body());

                            users = JSON.parseArray(result.getJSONArray("data").toJSONString(), StudentInfo.class);
                            audiencesNum = users.size();
                            onlineNum = result.getInteger("data2");
                            tv_online_num.setText("学员 ： " + onlineNum + "/" + audiencesNum);

                            userlistAdapter.setList(users);
                            userlistAdapter.notifyDataSetChanged();

                            // History is loaded after users is refreshed because chat sender names
                            // are looked up in users.
                            im_msg_list();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh animation whether the request succeeded or
                        // failed.
                        lv_userslist.onRefreshComplete();
                    }
                });
    }

    /**
     * Takes the SDK's shared TRTCCloud instance and registers a new listener on it; the countdown
     * handler calls this again when the start time passes.
     */
    private void initTRTCSDK() {
        try {
            mTRTCListener = new TRTCCloudListenerImpl(this);
            mTRTCCloud = TRTCCloud.sharedInstance(this);
            mTRTCCloud.setListener(mTRTCListener);
            mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends local preview to the SDK or the custom capture path, depending on
     * mIsCustomCaptureAndRender.
     */
    private void startLocalPreview(boolean start) {
        if (!mIsCustomCaptureAndRender) {
            startSDKLocalPreview(start);
        } else {
            startCustomLocalPreview(start);
        }
    }

    /**
     * Custom path: starts capture from mVideoFilePath, registers the local render listener and
     * draws into a new TextureView in the user's view; stopping stops capture and rendering and
     * frees the layout slot.
     */
    private void startCustomLocalPreview(boolean start) {
        if (start) {
            TXCloudVideoView localView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

            if (mCustomCapture != null) {
                mCustomCapture.start(mVideoFilePath);
            }

            mTRTCCloud.setLocalVideoRenderListener(2, 3, mCustomRender);
            if (mCustomRender != null) {
                TextureView renderView = new TextureView(this);
                localView.addVideoView(renderView);
                mCustomRender.start(renderView);
            }
        } else {
            if (mCustomCapture != null) {
                mCustomCapture.stop();
            }
            if (mCustomRender != null) {
                mCustomRender.stop();
            }

            mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
    }

    /**
     * Takes a free layout view for the local camera, with front or back camera chosen by the more
     * dialog; if no view is free a toast reports it. Stopping frees the slot only when TRTC params
     * exist, since exitRoom can run before getRoomInfo has created them.
     */
    private void startSDKLocalPreview(boolean start) {
        if (start) {
            TXCloudVideoView localView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            if (localView != null) {
                mTRTCCloud.startLocalPreview(mMoreDialog.isCameraFront(), localView);
            } else {
                Toast.makeText(context, "无法找到一个空闲的 View 进行预览，本地预览失败。", Toast.LENGTH_SHORT).show();
            }
        } else {
            mTRTCCloud.stopLocalPreview();
            if (mTRTCParams != null) {
                mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
        }
    }

    /**
     * Reuses the user's existing view or takes a new one, then starts the main or sub stream in
     * fit mode. Stopping the main stream leaves its view allocated, while stopping the sub stream
     * also frees its slot.
     */
    private void startSDKRender(String userId, boolean start, int streamType) {
        if (start) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (renderView == null) {
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }

            if (renderView != null) {
                // Leaves a 10% top margin for the SDK debug overlay on this user's view.
                mTRTCCloud.setDebugViewMargin(userId, new TRTCCloud.TRTCViewMargin(0.0f, 0.0f, 0.1f, 0.0f));
                if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                    mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, renderView);
                } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                    mTRTCCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteSubStreamView(userId, renderView);
                }
            }
        } else {
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                mTRTCCloud.stopRemoteView(userId);
            }

            // 停止订阅辅流画面并回收 view
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                mTRTCCloud.stopRemoteSubStreamView(userId);
                mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }
    }

    /**
     * Custom path for a remote main stream: a new renderer per user draws into a TextureView, is
     * stored in mCustomRemoteRenderMap, and the stream starts with a null view so frames go only
     * to the listener. Stopping ends the renderer and removes the texture view.
     */
    private void startCustomRender(String userId, boolean start) {
        if (start) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            if (renderView == null) {
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }

            TestRenderVideoFrame customRender = new TestRenderVideoFrame(this);
            TextureView renderTextView = new TextureView(this);
            renderView.addVideoView(renderTextView);
            mTRTCCloud.setRemoteVideoRenderListener(userId, 1, 2, customRender);
            customRender.start(renderTextView);
            mCustomRemoteRenderMap.put(userId, customRender);
            mTRTCCloud.startRemoteView(userId, null);
        } else {
            TestRenderVideoFrame customRender = mCustomRemoteRenderMap.remove(userId);
            if (customRender != null) {
                customRender.stop();
            }

            TXCloudVideoView textureView = mTRTCVideoLayout.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            if (textureView != null) {
                textureView.removeVideoView();
            }
            mTRTCCloud.stopRemoteSubStreamView(userId);
        }
    }


    /**
     * Handles a custom IM message: ignores messages this user sent, treats a "live ended"
     * description as the end of class and fetches user info for link-mic commands about known
     * students.
     */
    private void _IMCustom(Message msg) {
        if (msg == null) return;

        if (msg.getMessage_elem_array() != null && msg.getMessage_elem_array().size() > 0) {
            MessageElem messageElem = msg.getMessage_elem_array().get(0);
            if (messageElem != null) {
                JSONObject custom_elem_data = JSONObject.parseObject(messageElem.getCustom_elem_data());
                String cmd = custom_elem_data.getString("cmd");
                String data = custom_elem_data.getString("data");
                // Own messages are dropped only after cmd and data are read, so a first element
                // without JSON custom data fails before this check.
                if (msg.isMessage_is_from_self()) return;

                String desc = messageElem.getCustom_elem_desc();
                if (TextUtils.isEmpty(desc)) return;

                if (desc.equals("直播结束")) {
                    exitFullScreen();

                    // A linked audience member is disconnected and the countdown and start/end
                    // prompts are switched off.
                    if (role.equals("audience") && isConnection) {
                        isConnection = false;
                        exitRoom();
                        Toast.makeText(context, "直播已结束", Toast.LENGTH_LONG).show();
                        isDown = false;
                        isPromptEnd = false;
                        isPromptStart = false;
                    }
                    // isStar is set right after, so the end-of-class dialog appears once even if
                    // the "live ended" message arrives again.
                    if (!isStar) {
                        if (courseInfo != null) {
                            // The test is offered when the course has unanswered questions, the
                            // user is audience, and either the set type is 0, or it is 1 and every
                            // catalog is finished; otherwise a plain "live ended" dialog closes
                            // the screen.
                            if (courseInfo.questionCount > 0 && !courseInfo.IsAnswer && role.equals("audience") && (courseInfo.QuestionSetType == 0 || (courseInfo.QuestionSetType == 1 && courseInfo.isallcataloglearnfinished))) {
                                // 0：递进式，其他：随机组卷
                                int questionType = courseInfo.QuestionSetType == 0 ? 1 : 2;
                                DialogAlertDialog.getInstance("提示", "课程已结束，请完成问答考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmitClick() {
                                        Intent intent = new Intent();
                                        intent.setClass(context, QuestionActivity.class);
                                        intent.putExtra("catalogId", catalogId);
                                        intent.putExtra("planId", planId);
                                        intent.putExtra("courseid", courseId);
                                        intent.putExtra("length", courseInfo.questionCount);
                                        intent.putExtra("questionWeight", courseInfo.questionWeight);
                                        intent.putExtra("makeQuestionType", questionType);
                                        startActivity(intent);
                                    }
                                }, new DialogAlertDialog.OnCancleClickListener() {
                                    @Override
                                    public void onCancleClick() {
                                        finish();
                                    }
                                }).show(getSupportFragmentManager(), "");
                            } else {
                                DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmitClick() {
                                        finish();
                                    }
                                }).show(getSupportFragmentManager(), "");
                            }
                        } else {

                            DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "");
                        }
                    }
                    isStar = true;
                }
                // Link-mic data is "ownerId|targetId|action|roomId", so split[1] is the target;
                // user info is fetched only when that id is in the loaded student list.
                if (cmd.equals("linkmic")) {
                    String[] split = data.split("\\|");
                    String userid = split[1];

                    if (users.contains(new StudentInfo(Integer.parseInt(userid)))) {
                        getUserInfo(userid, "message");
                    }

                }
            }
        }
    }

    //    发送消息
    private String getSendMessageData(String[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                sb.append(data[i]);
            } else {
                sb.append("|").append(data[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Linear search by id in the student list; returns null when the list is null, empty or has no
     * such user.
     */
    private StudentInfo getUserByUserid(int userId) {
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).userid == userId) {
                    return users.get(i);
                }
            }
        }
        return null;
    }
    /**
     * Audience link-mic button. It refuses while a request is pending, while link-mic is not
     * allowed or is banned, without link-mic minutes, or before the owner's video is live. When
     * already linked it asks to end the link; otherwise it asks to request one.
     */
    private void bindCallTap() {
        if (!isClick) {
            Toast.makeText(context, "已请求，请等待！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isAllowLinkMic && isCanLianmai) {
            if (isConnection) {
                DialogAlertDialog.getInstance("提示", "您确定要取消连麦吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        isClick = true;
                        // Ending is announced as a "finish" command with this user as target;
                        // isConnection is cleared here, but the role switch happens when the
                        // matching finish message comes back through _linkmic.
                        String[] data = new String[]{userId + "", myid + "", "finish", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(data));
                        isConnection = false;
                        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_cancel_submit, "");
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_cancel_cancel, "");

                    }
                }).show(getSupportFragmentManager(), "");
            } else {
                if (allowLinkMicMinutes > 0) {
                    if (isLiving) {
                        DialogAlertDialog.getInstance("提示", "您确定需要请求连麦吗？", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_apply_submit, "");
                                isClick = true;
                                // If this user is not in the loaded list, getUserInfo fetches the
                                // profile first and then calls dealWithRequestLM with it.
                                StudentInfo myInfo = getUserByUserid(myid);
                                if (myInfo == null) {
                                    getUserInfo(myid + "", "linkmic");
                                } else {
                                    dealWithRequestLM(myInfo);
                                }
                            }
                        }, new DialogAlertDialog.OnCancleClickListener() {
                            @Override
                            public void onCancleClick() {
                                RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_apply_cancel, "");
                            }
                        }).show(getSupportFragmentManager(), "");

                    } else {
                        Toast.makeText(context, "直播还未开始", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "您没有连麦时长", Toast.LENGTH_SHORT).show();
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_apply_notime, "");
                }
            }
        } else {
            Toast.makeText(context, "不允许连麦", Toast.LENGTH_SHORT).show();
            RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_apply_notapply, "");
        }
    }
    /**
     * Publishes "request" with this user as target and adds the user to the link-mic list with
     * state 0, so the request shows locally before the presenter answers.
     */
    private void dealWithRequestLM(StudentInfo user) {
        String[] data = new String[]{userId + "", myid + "", "request", roomId + ""};
        sendMsg(getTopic("room"), identifier, "linkmic", "请求连麦", getSendMessageData(data));

        _JoinUser(0, user);
        Toast.makeText(context, "请求成功耐心等待", Toast.LENGTH_LONG).show();
    }

    /**
     * isClickStart flips on each live start or stop; isPromptEnd and isPromptStart are prompt
     * flags that initCenterTimer and the "live ended" handling set.
     */
    boolean isClickStart, isPromptEnd;
    boolean isPromptStart;

    /**
     * Presenter's start/stop button. Stopping broadcasts "live ended" with data "stop" and leaves
     * the room; starting needs link-mic minutes above 0 and enters the room as anchor, which
     * starts the local preview. Without minutes a dialog offers the purchase page.
     */
    private void bindLiveTap() {
        if (startLive) {
            RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_stop, "");
            isClickStart = !isClickStart;
            isLiving = false;
            startLive = false;
            btn_changeLiveState.setText("开始直播");
            sendMsg(getTopic("room"), identifier, "video", "直播结束", "stop");
            exitRoom();
        } else {
            if (allowLinkMicMinutes > 0) {
                isClickStart = !isClickStart;
                isLiving = true;
                startLive = true;
                btn_changeLiveState.setText("结束直播");
                enterRoom();
                RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_start, "");
            } else {
                RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_notime, "");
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

    /**
     * Turns a presenter's list action into a link-mic command on the room topic, always with data
     * "ownerId|targetId|action|roomId"; the mute actions use the IM REST call instead.
     */
    private void lianmaioperation(int userid, String desc) {
        if (desc.equals("apply")) {
            String[] data = new String[]{userId + "", userid + "", "apply", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "允许连麦", getSendMessageData(data));
        } else if (desc.equals("reject")) {
            String[] data = new String[]{userId + "", userid + "", "reject", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "拒绝连麦", getSendMessageData(data));
            Toast.makeText(context, "已拒绝", Toast.LENGTH_SHORT).show();
        } else if (desc.equals("cancel")) {
            String[] data = new String[]{userId + "", userid + "", "cancel", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "取消连麦", getSendMessageData(data));
        } else if (desc.equals("finish")) {
            String[] data = new String[]{userId + "", userid + "", "finish", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(data));
            // "finish" also removes the user from the local list right away. A presenter who is
            // not the room owner (a linked audience member after switchRole) is switched back to
            // audience.
            _removeUser(userid);
            if (role.equals("presenter") && myid != getLoginInfoResult.roomUserId) {
                isLinkMic = false;
                switchRole();
            }

        } else if (desc.equals("open")) {
            String[] data = new String[]{userId + "", userid + "", "open", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "开启连麦", getSendMessageData(data));
        } else if (desc.equals("ban")) {
            String[] data = new String[]{userId + "", userid + "", "ban", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "全员禁止连麦", getSendMessageData(data));
        } else if (desc.equals("允许发言") || desc.equals("终止发言")) {
        } else if (desc.equals("禁言")) {
            JSONObject o = new JSONObject();
            o.put("GroupId", roomId);
            o.put("Members_Account", userid);
            // Mute time in seconds; the matching unmute action sends 0.
            o.put("ShutUpTime", 60);
            _forbid_send_msg(o.toJSONString());
        } else if (desc.equals("取消禁言")) {
            JSONObject o = new JSONObject();
            o.put("GroupId", roomId);
            o.put("Members_Account", userid);
            o.put("ShutUpTime", 0);
            _forbid_send_msg(o.toJSONString());
        } else if (desc.equals("邀请连麦")) {
            String[] data = new String[]{userId + "", userid + "", "invitation", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "邀请连麦", getSendMessageData(data));
        } else if (desc.equals("终止连麦")) {
            String[] data = new String[]{userId + "", userid + "", "finish", roomId + ""};
            sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(data));
        } else if (desc.equals("设为管理员")) {
        }

    }

    /**
     * Posts the JSON body to the IM group REST endpoint, signed with the SDK app id, the admin
     * identifier, this user's userSig and a random number; the reply is not checked.
     */
    private void _forbid_send_msg(String data) {
        String httpRoot = "https://console.tim.qq.com/v4/group_open_http_svc/forbid_send_msg?sdkappid=";
        String url = httpRoot + sdkAppID + "&identifier=admin&usersig=" + userSig + "&random=" + Util.getRandom() + "&contenttype=json";

        new NetManager(context).postWithoutProtocol("", url, data, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }


    /**
     * Unsubscribes both topic sets only when they were subscribed, then removes the message
     * listener in every case.
     */
    private void unsubscribe() {
        if (hasGetRoomInfo) {
            mqttManager.unSubscribe(createSubs());
            mqttManager.unSubscribe(createSubsMsg());
        }
        mqttManager.removeMessageArrivedListener(messageArrivedListener);
    }

    /**
     * Converts chat history one to one, keeping entries whose content is empty, unlike the live
     * MQTT path.
     */
    private ArrayList<TCChatEntity> convertElem2ChatEntityList(List<message_elem_array> beans) {
        ArrayList<TCChatEntity> entities = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            entities.add(converElem2ChatEntity(beans.get(i)));
        }
        return entities;
    }

    /**
     * Copies the unique id, resolves the sender's display name from the student list ("" when
     * unknown) and joins the element texts into the content.
     */
    private TCChatEntity converElem2ChatEntity(message_elem_array bean) {
        TCChatEntity tcChatEntity = new TCChatEntity();
        tcChatEntity.message_unique_id = bean.message_unique_id;
        String senderName = getSenderName(bean.message_sender);
        tcChatEntity.setSenderName(senderName);

        String elemContent = getElemContent(bean.message_elem_array);
        tcChatEntity.setContent(elemContent);
        return tcChatEntity;
    }

    /**
     * Concatenates text elements (type 0) and face elements (type 6) in order; other types add
     * nothing. For [{elem_type:0,text_elem_content:"hi"},{elem_type:3,...}] the result is "hi".
     */
    private String getElemContent(String message_elem_array) {
        StringBuffer sb = new StringBuffer();
        JSONArray jsonArray = JSON.parseArray(message_elem_array);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            int elem_type = o.getInteger("elem_type");
            if (elem_type == 0) {
                String text_elem_content = o.getString("text_elem_content");
                sb.append(text_elem_content);
            } else if (elem_type == 6) {
                String face_elem_buf = o.getString("face_elem_buf");
                sb.append(face_elem_buf);
            }
        }
        return sb.toString();
    }

    /**
     * Compares the sender id, as text, with each student's id and returns the first match's real
     * name; no match gives "".
     */
    private String getSenderName(String message_sender) {
        for (int j = 0; j < users.size(); j++) {
            StudentInfo productionListItem = users.get(j);
            if (message_sender.equals(productionListItem.userid + "")) {
                return productionListItem.realname;
            }
        }
        return "";
    }

    /**
     * Builds a type-0 chat line from a live-room user and text and hands it to notifyMsg.
     */
    public void handleTextMsg(TRTCLiveRoomDef.TRTCLiveUserInfo user, String text) {
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(user.userName);
        entity.setContent(text);
        entity.setType(0);
        notifyMsg(entity);
    }

    /**
     * Appends on the handler's thread. Once more than 1000 lines are held, the oldest are dropped
     * down to 900 first; with 1001 lines, 101 are removed and the new one makes 901.
     */
    private void notifyMsg(final TCChatEntity entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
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
     * 购买课程
     */
    private void _buyKe() {
        String url = "/api/ke/buy/" + courseId;

        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("isUserFree", "false");
        pairs.put("planId", planId + "");
        pairs.put("buytype", "1");
        pairs.put("rnd", Util.getRandom());


        new NetManager(context).get("", url, pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());

                    getRoomInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Asks the server, with the seconds elapsed since start, whether a face roll call is due. A
     * positive code with rnd above 0 arms it (authIng false, authPara kept, isNeedAuth true); a
     * positive code whose data lacks rnd clears rnd; code -2 turns auth off; a "nolearn" message
     * shows a blocking dialog that closes the screen.
     */
    private void _authInfo() {
        // Clears the pending flag that resetRnd or the error path set when they queued this call,
        // so each call starts with no retry pending.
        if (authInfoTime == 1) {
            authInfoTime = 0;
        }
        long duration = new Date().getTime() / 1000 - startTime;

        Auth.authInfo(context, planId, courseId, catalogId, duration + "", new Auth.OnReceiveMessage() {
            @Override
            public void getMsg(JSONObject o) {
                if (o == null) return;
                try {
                    int code = o.getInteger("code");
                    if (code > 0) {
                        JSONObject data = o.getJSONObject("data");
                        if (data != null) {
                            if (data.containsKey("rnd")) {
                                rnd = data.getInteger("rnd");
                                if (rnd > 0) {
                                    authIng = false;
                                    authPara = data.getString("para");
                                    isNeedAuth = true;
                                }
                            } else {
                                rnd = 0;
                            }
                        }
                    } else if (code == -2) {
                        isNeedAuth = false;
                        rnd = 0;
                    } else {
                        String msg = o.getString("msg");
                        if (msg.equals("nolearn")) {
                            DialogAlertDialog.getInstance("'提示'", "您已被禁止学习，请联系管理员！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "");
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On error a retry is queued 30 s later and marked pending; if a retry was already
            // marked meanwhile, the mark is cleared and no new retry is queued.
            @Override
            public void getErr(String msg) {
                if (authInfoTime > 0) {
                    authInfoTime = 0;
                    return;
                }
                authInfoTime = 1;
                android.os.Message m = android.os.Message.obtain();
                m.what = MESSAGE_authInfo;
                handler.sendMessageDelayed(m, 30 * 1000);
            }
        });
    }

    /**
     * Sends the armed rnd and authPara for this course catalog (courseInfo must be set). Code
     * above 0 leads to the roll call; -3 means the server is still preparing, so it retries in 30
     * s; other codes go back to _authInfo in 30 s; a request error retries after 1 s.
     */
    private void _planAuth() {
        Auth.planAuth(context, planId, courseId, courseInfo.CatalogInfo.CatalogId, rnd, authPara, new Auth.OnReceiveMessage() {
            @Override
            public void getMsg(JSONObject json) {
                LogUtil.e(Tag, "Auth.planAuth json:" + json.toJSONString());
                int authStatus = 0;
                //1 授权成功
                //-3 正在授权（异步操作），请稍侯重试
                if ((authStatus = json.getInteger("code")) > 0) {
                    _showModelAuth(json);
                } else if (authStatus == -3) {
                    android.os.Message m = android.os.Message.obtain();
                    m.what = MESSAGE_planAuth;
                    Bundle b = new Bundle();
                    b.putInt("currentTime+", 30);
                    m.setData(b);
                    handler.sendMessageDelayed(m, 30 * 1000);
                } else {
                    if (authInfoTime == 1) {
                        authInfoTime = 0;
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_authInfo, 30 * 1000);
                }
            }

            @Override
            public void getErr(String msg) {
                handler.sendEmptyMessageDelayed(MESSAGE_planAuth, 1000);
            }
        });
    }

    /**
     * Parses the signing data; without it or without a Sign, rnd is cleared and a new query is
     * queued. A linked user is checked from a TRTC video snapshot uploaded by authLianmai; others
     * leave full screen and, with camera permission, get the roll-call dialog 2 s later.
     */
    private void _showModelAuth(JSONObject parseObject) {
        if (parseObject == null) return;
        JSONObject data = parseObject.getJSONObject("data");
        authInfo = JSON.parseObject(data.toJSONString(), PlanCourseAuthInit.class);
        if (authInfo == null) {
            resetRnd();
            return;
        }
        if (TextUtils.isEmpty(authInfo.Sign)) {
            resetRnd();
            return;
        }

        if (isConnection) {
            mTRTCCloud.snapshotVideo(null, 1, new TRTCCloudListener.TRTCSnapshotListener() {
                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    if (bitmap != null) {
                        authLianmai(bitmap);
                    } else {
                        resetRnd();
                    }
                }
            });
            // The snapshot path ends here because the camera is already in use by the live stream.
            return;
        }

        exitFullScreen();
        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean permission) {
                if (permission) {
                    isShowRollCall = true;
                    handler.sendEmptyMessageDelayed(MESSAGE_rollcall, 2000);
                } else {
                    resetRnd();
                }
            }
        });
    }

    /**
     * Disarms the current roll call and, if no query is pending, queues a new _authInfo in 10 s
     * and marks it pending.
     */
    private void resetRnd() {
        LogUtil.e(Tag, "resetRnd func");
        rnd = 0;
        if (authInfoTime == 0) {
            authInfoTime = 1;
            handler.sendEmptyMessageDelayed(MESSAGE_authInfo, 10 * 1000);
        }
    }

    /**
     * Creates the timer once and schedules a one-second task that only logs learnTime.
     */
    private void initLearnTimer() {
        if (learnTimer == null) {
            learnTimer = new Timer();
            if (learnTimerTask == null) {
                learnTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.i(Tag, "learnTimerTask - learnTime: " + learnTime);
                    }
                };
            }
            learnTimer.schedule(learnTimerTask, 1000, 1000);
        }
    }

    /**
     * Reports the total seconds learned so far for this course and catalog; the server's error
     * body is shown as a toast.
     */
    private void _learnDuration(long duration) {
        LogUtil.i(Tag, "记录学习时长=====" + duration);
        String url = "/api/ke/learn/" + courseId + "/" + catalogid;
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("duration", duration + "");
        pairs.put("planId", planId + "");
        new NetManager(context).get("", url, pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                String s = response.body();
                Toast.makeText(context, s,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the room's login data. With code 0 it stores SDK credentials, times and link-mic
     * limits, picks the role, builds the TRTC params, subscribes the topics, starts the countdown,
     * loads students, and enters the room at once for audience; a presenter enters only by tapping
     * start. Another code shows the server message or "room does not exist".
     */
    private void getRoomInfo() {

        NetManager net = new NetManager(context);

        HashMap<String, String> pairs = new HashMap<String, String>();

        String url = "/api/weapp/trtc/get_login_info/" + roomId;
        pairs.put("rootid", rootId + "");
        pairs.put("planid", planId + "");

        // 登录
        net.get("", url, pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    NetManager.JSONResult result = new NetManager.JSONResult(response.body());
                    JSONObject json = result.getJSONObject();
                    if (result.getCode() == 0) {
                        getLoginInfoResult = JSON.parseObject(json.toJSONString(), GetLoginInfoResult.class);

                        if (getLoginInfoResult.needCamera) {
                            // Rooms that need the camera require at least 10 minutes; with less,
                            // only a blocking dialog is shown and nothing is subscribed or joined.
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

                        useMqtt = getLoginInfoResult.useMqtt;

                        maxLinkMicNum = getLoginInfoResult.maxLinkMicNum;
                        userId = getLoginInfoResult.roomUserId;

                        startTime = getLoginInfoResult.startTime;
                        endTime = getLoginInfoResult.stopTime;

                        // The key is checked in the raw JSON because the parsed bean cannot tell a
                        // missing key from false; a missing key denies link-mic.
                        if (json.containsKey("isAllowLinkMic")) {
                            isAllowLinkMic = getLoginInfoResult.isAllowLinkMic;
                        } else {
                            isAllowLinkMic = false;
                        }

                        allowLinkMicMinutes = getLoginInfoResult.allowLinkMicMinutes;

                        servertime = Long.parseLong(getLoginInfoResult.serverTime);
                        serverTimeMinute = servertime;

                        // The logged-in user owns the room, so it presents; with 0 minutes it is
                        // told and the screen closes, though finish only requests that and the
                        // rest of this block still runs.
                        if (getLoginInfoResult.roomUserId == myid) {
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


                        ImageLoader.getInstance().displayImage(getLoginInfoResult.roomUserAvatar, iv_avatar);
                        tv_name.setText(getLoginInfoResult.roomUserName);

                        // The TRTC user id is the logged-in user's id as text, and roomId is the
                        // room number.
                        mTRTCParams = new TRTCCloudDef.TRTCParams((int) sdkAppID, String.valueOf(myid), userSig, roomId, "", "");
                        if (role.equals(RolePRESENTER)) {
                            mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
                        } else if (role.equals(RoleAUDIENCE)) {
                            mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
                        }
                        mTRTCVideoLayout.setMySelfUserId(myid + "");

                        // Set before subscribing so that unsubscribe in onPause drops exactly
                        // these topics.
                        hasGetRoomInfo = true;
                        mqttManager.subscribe(createSubs(), createQos());
                        mqttManager.subscribe(createSubsMsg(), createQos());
                        initCenterTimer();

                        showBgView();

                        get_audiences();
                        // 观众直接进房
                        if (role.equals(RoleAUDIENCE)) {
                            enterRoom();
                        }
                    } else {
                        String message = json.getString("message");
                        DialogAlertDialog.getInstance("提示", TextUtils.isEmpty(message) ? "此房间不存在" : message, new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                    // Parse failures are written to the local log under the request URL; the
                    // screen stays as it is.
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data + Constants_LearnCourse.type_err_catch_server + url, e.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data + Constants_LearnCourse.type_err_catch_server + url, response.body());
            }
        });
    }


    //连麦，切换角色
    private void switchRole(){
        if (isLinkMic) {
            mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
            role = RolePRESENTER;
            //变成主播
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            mTRTCCloud.startLocalAudio();
            startLocalPreview(true);
        } else {
            mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;
            role = RoleAUDIENCE;
            //变成观众
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
            startLocalPreview(false);
            mTRTCCloud.stopLocalAudio();
            removeVideoStream(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
        // The owner stays the full-size view after either switch.
        mTRTCVideoLayout.setAnchorFullVideoView(getLoginInfoResult.roomUserId + "");
    }
    /**
     * Replaces the cover with the server's room image.
     */
    private void showBgView() {
        imgUrl = getLoginInfoResult.imgUrl;
        ImageLoader.getInstance().displayImage(imgUrl, iv_cover);
    }

    /**
     * Fetches a profile. When asked for "linkmic" and the profile is this user, the request is
     * sent; otherwise the fetched id is treated as an incoming request to the room owner.
     */
    private void getUserInfo(String userid, String desc) {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("userId", userid);
        new NetManager(context).get("", "/api/Users/GetUserInfoJson", pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                JSONObject data = jsonObject.getJSONObject("Data");
                StudentInfo user = JSON.parseObject(data.toJSONString(), StudentInfo.class);
                if (desc.equals("linkmic") && user.userid == myid) {
                    dealWithRequestLM(user);
                } else {
                    _linkmic("请求连麦", Integer.parseInt(userid), getLoginInfoResult.roomUserId);
                }
            }
        });
    }

    /**
     * Applies one link-mic command, named by its description, to lists, dialogs and role. adminid
     * is the first data field and userid the second; commands are ignored until the owner's video
     * is live.
     */
    private void _linkmic(String desc, int adminid, int userid) {
        if (!isLiving) return;
        StudentInfo linkuser = new StudentInfo();
        // The target's profile comes from the student list (the last match wins); an unknown id
        // leaves a blank StudentInfo.
        for (int i = 0; i < users.size(); i++) {
            StudentInfo lianmaiUser = users.get(i);
            if (userid == lianmaiUser.userid) {
                linkuser = lianmaiUser;
            }
        }
        if (desc.equals("请求连麦")) {
            // Only a presenter sees the request dialog. Accepting sends "apply" and marks the user
            // linked in the list; rejecting sends "reject" and takes the count back. Every
            // receiver then adds the requester to the link-mic list with state 0.
            if (role.equals(RolePRESENTER)) {
                if (isShowLianmaiRequestWindow) return;
                linkMicNum++;
                isShowLianmaiRequestWindow = true;
                StudentInfo finalUser = linkuser;
                DialogAlertDialog.getInstance("提示", linkuser.realname + "向你发起连麦申请", "接受", "拒绝", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        isShowLianmaiRequestWindow = false;

                        String[] data = new String[]{userId + "", userid + "", "apply", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "允许连麦", getSendMessageData(data));

                        userlistAdapter.uploadUserState(finalUser.userid, 1);
                        userlistAdapter.notifyDataSetChanged();
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                        isShowLianmaiRequestWindow = false;

                        linkMicNum--;
                        String[] data = new String[]{userId + "", userid + "", "reject", roomId + ""};
                        sendMsg(getTopic("room"), identifier, "linkmic", "拒绝连麦", getSendMessageData(data));
                    }
                }).show(getSupportFragmentManager(), "");
            }
            _JoinUser(0, linkuser);
        } else if (desc.equals("允许连麦")) {

            // The audience target becomes anchor; the room owner only marks the user as linked in
            // the list.
            if (role.equals(RoleAUDIENCE) && linkuser.userid == myid) {
                isClick = true;
                lianmai(true);
            } else if (role.equals(RolePRESENTER) && myid == getLoginInfoResult.roomUserId) {
                Log.i("----", "");
                userlistAdapter.uploadUserState(userid, 1);
                userlistAdapter.notifyDataSetChanged();
            }
        } else if (desc.equals("连麦中")) {
            _JoinUser(1, linkuser);
            // A linked member (presenter role) that finds itself named adds its own small stream
            // to the mix list and remixes.
            if (role.equals(RolePRESENTER) && linkuser.userid == myid) {
                TRTCVideoStream videoStream = new TRTCVideoStream();
                videoStream.userId = ""+ myid;
                videoStream.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
                if (!isContainVideoStream(videoStream.userId, videoStream.streamType)) {
                    mTRTCVideoStreams.add(videoStream);
                }
                updateCloudMixtureParams();
            }
        } else if (desc.equals("拒绝连麦")) {
            // The rejected user is removed everywhere; the rejected audience member also gets a
            // toast, may tap again and stays audience.
            _removeUser(userid);
            if (role.equals(RoleAUDIENCE) && myid == userid) {
                Toast.makeText(context, "您的请求被拒绝", Toast.LENGTH_LONG).show();
                isClick = true;
                isConnection = false;
                lianmai(false);
            }

        } else if (desc.equals("结束连麦")) {

            // A linked member that is not the owner and is the target drops back to audience;
            // every presenter-role receiver then lowers the count and remixes.
            if (role.equals(RolePRESENTER) && myid == userid && myid != getLoginInfoResult.roomUserId) {
                isConnection = false;
                lianmai(false);
            }
            _removeUser(userid);

            if (role.equals(RolePRESENTER)) {
                linkMicNum--;
                updateCloudMixtureParams();
            }
        } else if (desc.equals("取消连麦")) {

            // The flag makes a later accept of an old invitation fail with a toast.
            if (role.equals(RoleAUDIENCE) && myid == adminid)
                isCancellinkmic = true;
            _removeUser(adminid);
        } else if (desc.equals("开启连麦")) {
            isCanLianmai = true;
        } else if (desc.equals("全员禁止连麦")) {
            // Banning also disconnects a user who is linked right now.
            isCanLianmai = false;
            if (isConnection) {
                isConnection = false;
                exitRoom();
            }
        } else if (desc.equals("邀请连麦")) {
            isCancellinkmic = false;
            if (role.equals(RoleAUDIENCE)) {

                // Only the invited audience member, and not the sender, sees one invitation
                // dialog. Accepting replies "accept" and promotes unless the presenter has
                // cancelled meanwhile; declining replies "cancel". The user is listed with state
                // 2.
                if (myid != adminid && myid == userid) {

                    if (showLinkMicWindow) return;
                    showLinkMicWindow = true;

                    exitFullScreen();

                    DialogAlertDialog.getInstance("提示", "主播邀请您连麦", "同意", "拒绝", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            showLinkMicWindow = false;

                            if (isCancellinkmic) {
                                Toast.makeText(context, "主讲人已经结束您的连麦，如需进行连麦，请再次申请!", Toast.LENGTH_LONG).show();
                            } else {
                                String[] data = new String[]{userId + "", userid + "", "accept", roomId + ""};
                                sendMsg(getTopic("room"), identifier, "linkmic", "邀请连麦", getSendMessageData(data));
                                lianmai(true);
                            }
                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                            showLinkMicWindow = false;

                            String[] data = new String[]{userId + "", adminid + "", "cancel", roomId + ""};
                            sendMsg(getTopic("room"), identifier, "linkmic", "取消连麦", getSendMessageData(data));
                        }
                    }).show(getSupportFragmentManager(), "");
                    _JoinUser(2, linkuser);

                }
            }
        } else if (desc.equals("连麦人数已达上限")) {
            // The limit notice reaches only the audience member whose id is in the first data
            // field, who may then tap again.
            if (role.equals(RoleAUDIENCE) && myid == adminid) {
                Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
                isClick = true;
            }
        }
    }

    /**
     * Flips the link state and applies it through switchRole.
     */
    private void lianmai() {
        isLinkMic = !isLinkMic;
        switchRole();
    }

    /**
     * Sets the link state and isConnection together, then switches role to match.
     */
    private void lianmai(boolean desc) {
        if (desc) {
            isLinkMic = true;
        } else {
            isLinkMic = false;
        }

        isConnection = desc;
        switchRole();
    }

    private boolean showUserListDialog = false;

    /**
     * Shows or hides the user list (the reply bar hides while it is open) and then applies the
     * full-screen layout and orientation again; showUserListDialog stops roll-call callbacks from
     * showing the bottom panel while the list is open.
     */
    private void showUserListView(boolean desc) {
        showUserListDialog = desc;
        if (desc) {
            ll_user_list.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.GONE);
        } else {
            ll_user_list.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.VISIBLE);
        }
        if (isFullScreen) {
            iv_lianmai.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            mListIMMessage.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            iv_lianmai.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            mListIMMessage.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tab 0 shows all students and tab 1 the link-mic list; the adapter switches list and mode,
     * and the two tab colours swap.
     */
    private void switchUserList(int position) {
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

    public void switchCamera() {
        mTRTCCloud.switchCamera();
    }

    /**
     * Applies the current full-screen state to the views, local render and orientation, reapplies
     * encoder settings, and stores the choice so the next initView restores it.
     */
    private void setFullScreen() {
        if (isFullScreen) {
            rl_title.setVisibility(View.GONE);
            mListIMMessage.setVisibility(View.GONE);
            iv_lianmai.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.GONE);
            setVideoFillMode(isFullScreen);
            setVideoRotation(isFullScreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            iv_lianmai.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            mListIMMessage.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.VISIBLE);
            setVideoFillMode(!isFullScreen);
            setVideoRotation(!isFullScreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTRTCCloudParam();
        SharedPreferencesUtils.getInstance(context).saveParam("isFullScreen", isFullScreen);
    }

    private void fullScreen() {
        isFullScreen = true;
        setFullScreen();
    }

    private void exitFullScreen() {
        isFullScreen = false;
        setFullScreen();
    }

    /**
     * Compares server time with start and stop. Before start (e.g. start 1600, server 1000, 600 s
     * left) it shows the countdown and marks not live; inside the window it marks live with the
     * start prompt; after stop it shows "live ended". Then the countdown block's visibility is
     * applied.
     */
    private void initCenterTimer() {
        long serverTimes = Long.parseLong(getLoginInfoResult.serverTime);
        long startTimes = getLoginInfoResult.startTime;
        long endTimes = getLoginInfoResult.stopTime;
        long times = startTimes - serverTimes;
        if (times > 0) {
            isDown = true;
            countDown();
            isLiving = false;
        } else if (times <= 0 && (endTimes - serverTimes > 0)) {
            isPromptStart = true;
            isDown = false;
            isLiving = true;
        } else if (serverTimes > endTimes) {
            isDown = false;
            DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                }
            }).show(getSupportFragmentManager(), "");
        }
        setCenterTimerVisable();
    }

    /**
     * Learning-time timer started on room entry and cleared in exitRoom.
     */
    Timer timer_LearningTimeout = null;
    TimerTask timerTask_LearningTimerout = null;

    /**
     * Shows the start prompt text only while isPromptStart is set.
     */
    private void review_isPromptStart() {
        if (isPromptStart) {
            tv_isPromptStart.setVisibility(View.VISIBLE);
        } else {
            tv_isPromptStart.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the face roll-call notice; confirming it may queue the first auth query.
     */
    private void review_isBounced() {
        isBounced = true;
        DialogAlertDialog.getInstance("温馨提示", "根据政府监管要求，在课程学习过程中需要对学员进行随机人脸识别点名，并据此形成您在本课程学习过程中的到课率。请您注意点名提示，及时通过人脸拍照接受点名，切勿使用照片或利用其它工具参加点名，以免学习记录无效！", "我知道了", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                bindBouncedTap();
            }
        }).show(getSupportFragmentManager(), "");
    }

    /**
     * Queues _authInfo in 3 s only after the start time, when auth is needed and no roll call is
     * armed yet.
     */
    private void bindBouncedTap() {
        long currentTime = new Date().getTime() / 1000;
        if (startTime < currentTime && isNeedAuth && rnd == 0) {
            android.os.Message m = android.os.Message.obtain();
            m.what = MESSAGE_authInfo;
            handler.sendMessageDelayed(m, 3000);
        }
    }

    /**
     * Runs once a second on the main thread after room entry; it returns until startTime is known.
     * It reports time every 30 ticks, shows the roll-call notice once, stops arming after the end
     * time, and calls planAuth once the elapsed seconds pass rnd.
     */
    private void _learningTimeout() {
        if (startTime == 0) return;

        LogUtil.e(Tag, "_learningTimeout");
//        判断是否需要授权
        long currentTime = new Date().getTime() / 1000;
        // Seconds since the scheduled start, e.g. start 1000 and now 1045 give 45; this is the
        // value reported, not the number of ticks.
        long duration = currentTime - startTime;
        learnTime++;
        // 每30秒记录一次学习时长
        if (learnTime >= 30) {
            LogUtil.i(Tag, "_learnDuration");
            _learnDuration(duration);
            learnTime = 0;
        }
        android.os.Message m = android.os.Message.obtain();
        m.what = MESSAGE_learnTime;
        Bundle b = new Bundle();
        b.putString("duration", duration + "");
        m.setData(b);
        handler.sendMessage(m);
        LogUtil.i(Tag, "rnd==" + rnd + "==duration====" + duration + "当前时间===" + new Date() + " isNeedAuth==" + isNeedAuth + " needAuthInfo==" + needAuthInfo);
        // With auth needed and nothing armed, the notice appears once per resume; its button leads
        // to the first auth query.
        if (startTime < currentTime && needAuthInfo && isNeedAuth) {
            if (rnd == 0) {
                needAuthInfo = false;
                isBounced = true;
                review_isBounced();
            }
        }
        // After the stop time no roll call is armed, so the check below cannot fire.
        if (endTime < currentTime) {
            rnd = 0;
            return;
        }
        if (!authIng) {
            // With rnd 600 the tick at 601 s calls planAuth; authIng is set first so later ticks
            // do not call it again.
            if (rnd > 0 && duration > rnd) {
                authIng = true;
                _planAuth();
            }
        }
    }

    /**
     * Builds the cloud mix: a portrait canvas and bitrate from the chosen resolution, the room
     * owner filling the canvas at zOrder 0, and, when cloud mixing is on, each tracked stream as a
     * small tile on top, then sends the config to the SDK.
     */
    private void updateCloudMixtureParams() {
        int videoWidth = 720;
        int videoHeight = 1280;
        int subWidth = 180;
        int subHeight = 320;
        int offsetY = 50;
        int bitrate = 200;
        // Landscape resolution constants map to portrait canvases (width below height), since the
        // encoder runs in portrait mode; 1280x720 keeps the 720x1280 defaults with 1500 kbps.
        switch (this.mSettingDialog.getResolution()) {
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160:
                videoWidth = 160;
                videoHeight = 160;
                subWidth = 27;
                subHeight = 48;
                offsetY = 20;
                bitrate = 200;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480:
                videoWidth = 480;
                videoHeight = 480;
                subWidth = 72;
                subHeight = 128;
                bitrate = 600;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240:
                videoWidth = 240;
                videoHeight = 320;
                subWidth = 54;
                subHeight = 96;
                bitrate = 400;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480:
                videoWidth = 480;
                videoHeight = 640;
                subWidth = 90;
                subHeight = 160;
                bitrate = 800;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180:
                videoWidth = 192;
                videoHeight = 336;
                subWidth = 54;
                subHeight = 96;
                offsetY = 30;
                bitrate = 400;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360:
                videoWidth = 368;
                videoHeight = 640;
                subWidth = 90;
                subHeight = 160;
                bitrate = 800;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540:
                videoWidth = 544;
                videoHeight = 960;
                subWidth = 171;
                subHeight = 304;
                bitrate = 1000;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720:
                bitrate = 1500;
                break;
            default:
                break;
        }

        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = 0;
        config.bizId = 0;
        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        // Keyframe every second at 15 fps, with 48 kHz mono audio at 64 kbps.
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = bitrate;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        // 设置混流后主播的画面位置
        TRTCCloudDef.TRTCMixUser broadcaster = new TRTCCloudDef.TRTCMixUser();
        broadcaster.userId = userId + "";
        broadcaster.zOrder = 0;
        broadcaster.x = 0;
        broadcaster.y = 0;
        broadcaster.width = videoWidth;
        broadcaster.height = videoHeight;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(broadcaster);

        // Tiles stack upward from the bottom: three on the right, then three on the left. With
        // 720x1280, tiles of 180x320 and offsetY 50: index 0 sits at x 535, y 910; index 1 at y
        // 590; index 2 at y 270; index 3 at x 5, y 910. Index 6 and beyond get no position here.
        int index = 0;
        if (mMoreDialog.isEnableCloudMixture()) {
            TXLog.i(TAG, "updateCloudMixtureParams " + mTRTCVideoStreams.size());
            for (TRTCVideoStream videoStream : mTRTCVideoStreams) {
                TRTCCloudDef.TRTCMixUser anchor = new TRTCCloudDef.TRTCMixUser();
                // A stream from a cross-room partner is tagged with that room id so the mixer
                // pulls it from the other room.
                if (mIsConnectingOtherRoom && videoStream.userId.equalsIgnoreCase(mConnectingUserId)) {
                    anchor.roomId = mConnectingRoomId;
                }
                anchor.userId = videoStream.userId;
                anchor.streamType = videoStream.streamType;
                anchor.zOrder = index + 1;

                // 前三个小画面靠右排列，之后三个靠左排列
                if (index < 3) {
                    anchor.x = videoWidth - 5 - subWidth;
                    anchor.y = videoHeight - offsetY - index * subHeight - subHeight;
                    anchor.width = subWidth;
                    anchor.height = subHeight;
                } else if (index < 6) {
                    anchor.x = 5;
                    int pos = index - 3;
                    anchor.y = videoHeight - offsetY - pos * subHeight - subHeight;
                    anchor.width = subWidth;
                    anchor.height = subHeight;
                }
                TXLog.i(TAG, "updateCloudMixtureParams userId " + anchor.userId);
                config.mixUsers.add(anchor);
                index++;
            }
        }
        mTRTCCloud.setMixTranscodingConfig(config);
    }

    /**
     * Stops local preview, leaves the TRTC room, stops the learning timer and tells the server;
     * the server's answer is only logged, and an error also shows a toast.
     */
    private void exitRoom() {
        startLocalPreview(false);
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }

        clearTimer_learningTimeout();
        String url = "/api/weapp/trtc/leave_room/" + roomId;
        HashMap<String, String> pairs = new HashMap<String, String>();
        new NetManager(context).get("", url, pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                RecordToDbUtils.record(context, Constants_LearnCourse.type_living_exitRoom, "");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_living_exitRoom_err, response.body());
                Toast.makeText(context, "退出房间失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Tells the server that live minutes are being used for this room; the reply is ignored.
     */
    private void useMinutes() {

        String url = "/api/weapp/trtc/minutes/use/" + roomId;
        HashMap<String, String> pairs = new HashMap<String, String>();
        new NetManager(context).get("", url, pairs, new StringCallback() {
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
     * Toggles whether small link-mic tiles are shown and remixes; with nobody in the link-mic list
     * it only shows a toast.
     */
    private void bindLinkMicTap() {
        if (lianmaiUsers.size() == 0) {
            Toast.makeText(context, "暂时没有连麦者，不能进行隐藏小画面操作", Toast.LENGTH_LONG).show();
            return;
        }
        isShowLinkMic = !isShowLinkMic;
        updateCloudMixtureParams();
    }

    /**
     * Loads up to 30 history messages for the catalog from msgId with loadType -1. A negative code
     * leaves the list unchanged; otherwise the list field and the adapter both get the new list,
     * so later live messages go to the list the adapter shows.
     */
    private void im_msg_list() {

        String url = "/api/weapp/trtc/im_msg_list/" + catalogId;
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("msgId", msgId + "");
        pairs.put("loadType", "-1");
        pairs.put("size", "30");

        new NetManager(context).get("", url, pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());

                    Integer code = result.getInteger("code");
                    if (code < 0) {
                        return;
                    }

                    List<message_elem_array> list = JSON.parseArray(result.getJSONArray("data").toJSONString(), message_elem_array.class);
                    LogUtil.d(Tag, list.toString());

                    mArrayListChatEntity = convertElem2ChatEntityList(list);
                    mChatMsgListAdapter.setList(mArrayListChatEntity);
                    mChatMsgListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rotation 0 is used for the full-screen case and 90 for portrait.
     */
    private void setVideoRotation(boolean isFullScreen) {
        if (isFullScreen) {
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90); // 竖屏

        }
    }

    /**
     * Full screen fills and crops the view; otherwise the whole picture fits inside it.
     */
    private void setVideoFillMode(boolean isFullScreen) {
        if (isFullScreen) {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    /**
     * Needs mTRTCParams from getRoomInfo. An anchor starts local preview and, if the more dialog
     * allows it, audio; an audience member publishes nothing. Beauty, render and encoder settings
     * are applied before entering, so the first frames use them.
     */
    private void enterRoom() {
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
        if (mTRTCParams.role == TRTCCloudDef.TRTCRoleAnchor) {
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
        boolean mIsEnableGSensor = isFullScreen;
        if (mIsEnableGSensor) {
            setVideoFillMode(isFullScreen);
            setVideoRotation(isFullScreen);
        } else {
            setVideoFillMode(!isFullScreen);
            setVideoRotation(!isFullScreen);
        }
        setTRTCCloudParam();

        mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
    }

    /**
     * Sets the main encoder from the settings dialog in portrait mode, the network QoS mode and
     * preference, the optional 160x90 small stream at 100 kbps, and whether remote users are
     * pulled as small or big streams by default.
     */
    private void setTRTCCloudParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = mSettingDialog.getResolution();
        encParam.videoFps = mSettingDialog.getVideoFps();
        encParam.videoBitrate = mSettingDialog.getVideoBitrate();
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = mSettingDialog.getQosMode();
        qosParam.preference = mSettingDialog.getQosPreference();
        mTRTCCloud.setNetworkQosParam(qosParam);

        TRTCCloudDef.TRTCVideoEncParam smallParam = new TRTCCloudDef.TRTCVideoEncParam();
        smallParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
        smallParam.videoFps = mSettingDialog.getVideoFps();
        smallParam.videoBitrate = 100;
        smallParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.enableEncSmallVideoStream(mSettingDialog.enableSmall, smallParam);
        mTRTCCloud.setPriorRemoteVideoStreamType(mSettingDialog.priorSmall ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL :
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

@Override
public void onSettingComplete() {
}

@Override
public void onVideoRotationChange(boolean rotationChange) {
}

@Override
public void onFillModeChange(boolean fillModeChange) {
}

    @Override
    public void onSwitchCamera(boolean isFrontCamera) {
    }

    @Override
    public void onEnableCloudMixture(boolean enableMixture) {
    }

    @Override
    public void onEnableAudioCapture(boolean enable) {
    }

    @Override
    public void onMirrorRemoteVideo(boolean isMirror) {
    }

    @Override
    public void onMirrorLocalVideo(int type) {
    }

    @Override
    public void onEnableAudioVolumeEvaluation(boolean enable) {
    }

    @Override
    public void onEnableAudioHandFree(boolean enable) {
    }

    @Override
    public void onEnableGSensor(boolean enable) {
    }

    @Override
    public void onClickItemFill(String userId, int streamType, final boolean enableFill) {
    }

    @Override
    public void onClickItemMuteVideo(final String userId, final int streamType, final boolean enableMute) {
    }

    @Override
    public void onClickItemMuteAudio(String userId, boolean enableMute) {
    }

    @Override
    public void onClickButtonGetPlayUrl() {

    }

    @Override
    public void onClickButtonLinkMicWithOtherRoom() {
    }

    private void stopLinkMicLoading() {
    }

    /**
     * Creates the timer once and schedules a new one-second task each call; each tick asks the
     * handler to redraw the countdown and moves the local copy of server time forward one second.
     */
    private void countDown() {

        if (timer == null) {
            timer = new Timer();

            String extra = "";
            RecordToDbUtils.record(context, Constants_LearnCourse.type_camera_countDown, extra);
        }
        task = new TimerTask() {
            public void run() {
                android.os.Message m = android.os.Message.obtain();
                m.what = MESSAGE_countDown;
                handler.sendMessage(m);
                servertime += 1;
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Shows the countdown block only while isDown is set.
     */
    private void setCenterTimerVisable() {
        if (isDown) {
            layout_center_timer.setVisibility(View.VISIBLE);
        } else {
            layout_center_timer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a user to the link-mic list, or updates the state of an existing entry, using count as
     * the state. An empty list always takes the user; a non-empty list without the user takes it
     * on every device except the room owner's.
     */
    private void _JoinUser(int count, StudentInfo user) {
        if (lianmaiUsers != null && lianmaiUsers.size() > 0) {
            StudentInfo currentUser = null;
            for (int i = 0; i < lianmaiUsers.size(); i++) {
                if (user.userid == lianmaiUsers.get(i).userid) {
                    currentUser = lianmaiUsers.get(i);
                }
            }

            if (currentUser == null) {
                if (role.equals(RolePRESENTER) && myid == getLoginInfoResult.roomUserId) {
                } else {
                    user.state = count;
                    lianmaiUsers.add(user);
                }
            } else {
                currentUser.state = count;
            }
        } else {
            user.state = count;
            lianmaiUsers.add(user);
        }
        userlistAdapter.setRole(role);
        userlistAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the link-mic entries with this user id and refreshes the list.
     */
    private void _removeUser(int adminid) {
        for (int i = 0; i < lianmaiUsers.size(); i++) {
            StudentInfo entity = lianmaiUsers.get(i);
            if (adminid == entity.userid) {
                lianmaiUsers.remove(entity);
            }
        }

        userlistAdapter.notifyDataSetChanged();
    }

    /**
     * Uploads the video snapshot as a base64 PNG data URI with the roll call's signing fields.
     * Whatever the outcome, rnd is cleared so the next roll call is queried again.
     */
    private void authLianmai(Bitmap bitmap) {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("sign", authInfo.Sign);
        pairs.put("groupId", authInfo.GroupId);
        pairs.put("timestamp", authInfo.TimeStamp);
        pairs.put("image", "data:image/png;base64," + Util.bitmapToBase64(bitmap));
        pairs.put("args", authInfo.Args);
        pairs.put("vcode", authInfo.VCode);
        new NetManager(context).post("", "/api/electricity/plan/auth/lianmai", pairs, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSON.parseObject(response.body()).getInteger("code").intValue();
                    resetRnd();
                } catch (Exception e) {
                    e.printStackTrace();
                    resetRnd();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                resetRnd();
            }
        });
    }

    /**
     * Routes taps: link-mic request, live start/stop, full-screen toggle, back, and opening,
     * closing and switching the user list tabs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_lianmai:
                bindCallTap();
                break;
            case R.id.btn_changeLiveState:
                bindLiveTap();
                break;
            case R.id.iv_fullscreen:
                isFullScreen = !isFullScreen;
                setFullScreen();
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_close_userlist:
                showUserListView(false);
                break;

            case R.id.tv_student_list:
                switchUserList(0);
                break;
            case R.id.tv_lianmai_list:
                switchUserList(1);
                break;
            case R.id.ll_userinfo:
                showUserListView(true);
                break;


        }
    }

    /**
     * True when an entry matches both user id and stream type; entries with a null user id are
     * skipped.
     */
    private boolean isContainVideoStream(String userId, int streamType) {
            for (TRTCVideoStream stream : mTRTCVideoStreams) {
                if (stream == null || stream.userId == null) {
                    continue;
                }

                if (stream.userId.equals(userId) && stream.streamType == streamType) {
                    return true;
                }
            }
            return false;
        }

    /**
     * Removes the first entry matching user id and type; as additions are checked first, there is
     * at most one.
     */
    private void removeVideoStream(String userId, int streamType) {
        int removeIndex = -1;
            for (int i = 0; i < mTRTCVideoStreams.size(); ++i) {
                TRTCVideoStream temp = mTRTCVideoStreams.get(i);
                if (temp == null || temp.userId == null) {
                    continue;
                }
                if (temp.userId.equals(userId) && temp.streamType == streamType) {
                    removeIndex = i;
                    break;
                }
            }

            if (removeIndex != -1) {
                mTRTCVideoStreams.remove(removeIndex);
                TXLog.i(TAG, "removeVideoStream " + userId + ", stream " + streamType + ", size " + mTRTCVideoStreams.size());
            }
        }

    /**
     * Set after the first "live ended" message so the end dialog is not shown again.
     */
    boolean isStar;

    /**
     * Cancels and clears both, because a cancelled Timer or TimerTask cannot be scheduled again;
     * initTimer_LearningTimeout then builds new ones on the next room entry.
     */
    private void clearTimer_learningTimeout() {

        if (timerTask_LearningTimerout != null) {
            timerTask_LearningTimerout.cancel();
        }

        if (timer_LearningTimeout != null) {
            timer_LearningTimeout.cancel();
        }
        timerTask_LearningTimerout = null;
        timer_LearningTimeout = null;
    }
    /**
     * Schedules a one-second tick only when no timer exists, so a repeated room entry does not
     * double the rate; each tick posts to the handler because _learningTimeout touches views and
     * dialogs.
     */
    private void initTimer_LearningTimeout() {
        if (timer_LearningTimeout == null) {
            timer_LearningTimeout = new Timer();
            if (timerTask_LearningTimerout == null) {
                timerTask_LearningTimerout = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                _learningTimeout();
                            }
                        });
                    }
                };
            }
            timer_LearningTimeout.schedule(timerTask_LearningTimerout, 1000, 1000);
        }
    }
    /**
     * Cancels the countdown task and timer when the start time is reached.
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
     * One QoS level (0) per topic, matching the two topics that createSubs and createSubsMsg
     * return.
     */
    private int[] createQos() {
        int[] qos = {0, 0};
        return qos;
    }

    /**
     * Wildcard subscriptions for the room and for this user's personal chat; with rootId 29,
     * roomId 56 and user 7 they are "root/29/trtc/room/56/#" and "root/29/trtc/chat/7/#".
     */
    private String[] createSubs() {
        int userId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        String room = String.format("root/%s/trtc/room/%s/#", rootId, roomId);
        String chat = String.format("root/%s/trtc/chat/%s/#", rootId, userId);
        String[] subs = {room, chat};
        return subs;
    }

    /**
     * The exact "msg" topics of the same room and chat.
     */
    private String[] createSubsMsg() {
        int userId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        String room = String.format("root/%s/trtc/room/%s/msg", rootId, roomId);
        String chat = String.format("root/%s/trtc/chat/%s/msg", rootId, userId);
        String[] subs = {room, chat};

        return subs;
    }

    /**
     * Wraps a command as one custom element (type 3) whose data is the JSON text of {cmd, conv_id,
     * data}, with desc as the element description, and publishes it with QoS 0 and no retain flag.
     * Receivers read the action from that description.
     */
    private void sendMsg(String topic, String identifier, String cmd, String desc, String data) {

        JSONObject o = new JSONObject();

        o.put("cmd", cmd);
        o.put("conv_id", roomId + "");
        o.put("data", data);

        JSONObject message_elem_array = new JSONObject();
        message_elem_array.put("data", o);
        message_elem_array.put("desc", desc);
        message_elem_array.put("ext", "");

        JSONObject message = new JSONObject();
        message.put("message_elem_array", getSendMsg(message_elem_array));

        String payload = message.toJSONString();

        int qos = 0;
        boolean retained = false;
        mqttManager.publish(payload, topic, qos, retained);

    }

    /**
     * Publishes an element array built elsewhere, such as chat text from MqttIm, with QoS 0 and no
     * retain flag.
     */
    private void sendMessage(String topic, String identifier, String cmd, String desc, JSONArray data) {

        JSONObject message = new JSONObject();
        message.put("message_elem_array", data);

        String payload = message.toJSONString();

        int qos = 0;
        boolean retained = false;
        mqttManager.publish(payload, topic, qos, retained);

    }


    /**
     * fastjson's getString turns the nested data object into its JSON text, so custom_elem_data
     * carries a string, not an object.
     */
    private JSONArray getSendMsg(JSONObject o) {

        JSONArray message_elem_array = new JSONArray();
        JSONObject msg = new JSONObject();
        msg.put("elem_type", 3);
        msg.put("custom_elem_data", o.getString("data"));
        msg.put("custom_elem_desc", o.getString("desc"));
        msg.put("custom_elem_ext", o.getString("ext"));
        msg.put("custom_elem_sound", "");
        message_elem_array.add(msg);

        return message_elem_array;
    }


    /**
     * "room" gives root/{rootId}/trtc/room/{roomId}/msg and "chat" gives the same form with
     * sendId; any other key gives "".
     */
    private String getTopic(String category_key) {

        if (category_key.equals("chat")) {
            String topic = "root/" + rootId + "/trtc/chat/" + sendId + "/msg";
            return topic;
        }else if (category_key.equals("room")){
            String topic = "root/" + rootId + "/trtc/room/" + roomId + "/msg";
            return topic;
        }else{
            return "";
        }
    }

    /**
     * Uses rootid when set; otherwise reads the preference, which defaults to 29 here.
     */
    private void getRootId() {
        rootId = rootid != 0 ? rootid : SharedPreferencesUtils.getInstance(context).getParam("rootid", 29);
        LogUtil.i("----", "" + roomId);
    }


    /**
     * Created in onCreate; timers, retries and roll-call callbacks all post here so their work
     * runs on the main thread.
     */
    MyHandler handler;

    /**
     * Inner class, so it reads and writes the activity's fields directly; the weak reference only
     * decides whether a message is handled at all.
     */
    class MyHandler extends Handler {
        Activity mActivty;
        WeakReference<LivingActivity> weakReference;

        MyHandler(LivingActivity activty) {
            if (weakReference == null) {
                weakReference = new WeakReference<LivingActivity>(activty);
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (weakReference == null || weakReference.get() == null) return;
            mActivty = weakReference.get();
            if (mActivty == null) return;
            // diff is the seconds left before start. Once it is negative the countdown hides, the
            // timer stops, the room counts as live and the SDK listener is registered again.
            if (msg.what == MESSAGE_countDown) {
                if (getLoginInfoResult == null) return;
                long diff = getLoginInfoResult.startTime - servertime;

                if (diff < 0) {
                    layout_center_timer.setVisibility(View.GONE);

                    resetTimerAndTask();
                    isLiving = true;
                    initTRTCSDK();
                    return;
                }
                // For diff 90061: minutes 1501 and hours 25, giving day 1, hour 1, minute 1,
                // second 1, shown as "01" each. Values above 9 are shown as they are.
                long minutes = diff / 60;
                long houres = minutes / 60;

                int day = (int) Math.floor(houres / 24);
                int hour = (int) Math.floor(houres % 24);
                int minute = (int) Math.floor(minutes % 60);
                int second = (int) Math.floor(diff % 60);

                // Reaching exactly zero hides the countdown and runs initData again, which reloads
                // the room.
                if (0 == day && 0 == hour && 0 == minute && 0 == second) {
                    layout_center_timer.setVisibility(View.GONE);
                    resetTimerAndTask();
                    initData();
                    return;
                }
                String day_str = "00";
                if (day > 0) {
                    day_str = day > 9 ? String.valueOf(day) : "0" + day;
                }
                String hour_str = "00";
                if (hour > 0) {
                    hour_str = hour > 9 ? String.valueOf(hour) : "0" + hour;
                }
                String minite_str = "00";
                if (minute > 0) {
                    minite_str = minute > 9 ? String.valueOf(minute) : "0" + minute;
                }
                String second_str = "00";
                if (second > 0) {
                    second_str = second > 9 ? String.valueOf(second) : "0" + second;
                }

                tv_center_timer_day.setText(day_str);
                tv_center_timer_hour.setText(hour_str);
                tv_center_timer_min.setText(minite_str);
                tv_center_timer_sec.setText(second_str);
            } else if (msg.what == MESSAGE_planAuth) {
                _planAuth();
            } else if (msg.what == MESSAGE_startlive) {
                // While the owner is live, minute usage is reported; once the login-time clock is
                // past the stop time, the live is ended as a stop tap would, the start button is
                // disabled, and a dialog closes the screen.
                boolean isMeetingRoomOwner = myid == getLoginInfoResult.roomUserId && role.equals(RolePRESENTER);
                if (isMeetingRoomOwner && startLive) {
                    useMinutes();
                }
                long endTimeTem = getLoginInfoResult.stopTime;
                if (serverTimeMinute > endTimeTem) {
                    isClickStart = !isClickStart;
                    isLiving = false;
                    startLive = false;
                    btn_changeLiveState.setText("开始直播");
                    btn_changeLiveState.setClickable(false);
                    sendMsg(getTopic("room"), identifier, "video", "直播结束", "stop");
                    exitRoom();
                    DialogAlertDialog.getInstance("提示", "已经到了结束时间", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            } else if (msg.what == MESSAGE_learnTime) {
                // Only reads the duration sent by _learningTimeout; nothing is displayed.
                String duration = msg.getData().getString("duration");
            } else if (msg.what == MESSAGE_rollcall) {
                // Hides the bottom panel during the roll call; without signing data it asks
                // planAuth again instead.
                ll_bottom_panel.setVisibility(View.GONE);
                if (authInfo == null) {
                    _planAuth();
                    return;
                }
                try {
                    // Announces the end of this user's link-mic before the face dialog opens, and
                    // clears the local link state.
                    String[] data = new String[]{userId + "", myid + "", "finish", roomId + ""};
                    sendMsg(getTopic("room"), identifier, "linkmic", "结束连麦", getSendMessageData(data));
                    isConnection = false;
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_activity_living_lianmai_cancel_submit, "");

                    dialogRollCall2New = DialogRollCall2New.getInstance(authInfo.Sign, authInfo.GroupId, authInfo.TimeStamp, authInfo.Args, authInfo.CountDown, authInfo.FailTip, authInfo.SignType, planId, authInfo.VCode, new DialogRollCall2New.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(int authType) {
                            // Each dialog outcome clears isShowRollCall and shows the bottom panel
                            // again unless the user list is open. Submit and cancel re-query at
                            // once; a timeout re-queries after its notice is confirmed; a camera
                            // init failure (non-zero code) re-queries too.
                            isShowRollCall = false;
                            resetRnd();

                            if (!showUserListDialog) {
                                android.os.Message m = android.os.Message.obtain();
                                m.what = MESSAGE_show_ll_bottom_panel;
                                m.arg1 = 1;
                                handler.sendMessage(m);
                            }
                        }
                    }, new DialogRollCall2New.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {
                            isShowRollCall = false;
                            resetRnd();
                            if (!showUserListDialog) {
                                android.os.Message m = android.os.Message.obtain();
                                m.what = MESSAGE_show_ll_bottom_panel;
                                m.arg1 = 1;
                                handler.sendMessage(m);
                            }
                        }
                    }, new DialogRollCall2New.OnAutomaticCloseListener() {
                        @Override
                        public void onCloseListener() {
                            isShowRollCall = false;
                            DialogAlertDialog.getInstance("点名延误提示", "您于“" + Util.getDateMinuteToday() + "”错过了一次点名机会，请点击“确定”，继续学习课程，不要错过下次点名！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    resetRnd();
                                }
                            }).show(getSupportFragmentManager(), "");

                            if (!showUserListDialog) {
                                android.os.Message m = android.os.Message.obtain();
                                m.what = MESSAGE_show_ll_bottom_panel;
                                m.arg1 = 1;
                                handler.sendMessage(m);
                            }
                        }
                    }, new DialogRollCall2New.OnCameraInitListener() {
                        @Override
                        public void init(int code) {
                            isShowRollCall = false;
                            if (code != 0) {
                                resetRnd();
                            }
                            if (!showUserListDialog) {
                                android.os.Message m = android.os.Message.obtain();
                                m.what = MESSAGE_show_ll_bottom_panel;
                                m.arg1 = 1;
                                handler.sendMessage(m);
                            }
                        }
                    });
                    dialogRollCall2New.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MESSAGE_authInfo) {
                // Delayed auth query, queued by resetRnd, bindBouncedTap or a failed request.
                _authInfo();
            } else if (msg.what == MESSAGE_show_ll_bottom_panel) {
                // arg1 0 hides the bottom panel and any other value shows it.
                if (msg.arg1 == 0) {
                    ll_bottom_panel.setVisibility(View.GONE);
                } else {
                    ll_bottom_panel.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == -1) {
                // Sent when the room owner leaves; the same test as in _IMCustom decides between
                // the question prompt and the plain "live ended" dialog.
                if (courseInfo != null) {
                    if (courseInfo.questionCount > 0 && !courseInfo.IsAnswer && role.equals(RoleAUDIENCE) && (courseInfo.QuestionSetType == 0 || (courseInfo.QuestionSetType == 1 && courseInfo.isallcataloglearnfinished))) {
                        // 0：递进式，其他：随机组卷
                        int questionType = courseInfo.QuestionSetType == 0 ? 1 : 2;
                        DialogAlertDialog.getInstance("提示", "课程已结束，请完成问答考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                Intent intent = new Intent();
                                intent.setClass(context, QuestionActivity.class);
                                intent.putExtra("catalogId", catalogId);
                                intent.putExtra("planId", planId);
                                intent.putExtra("courseid", courseId);
                                intent.putExtra("length", courseInfo.questionCount);
                                intent.putExtra("questionWeight", courseInfo.questionWeight);
                                intent.putExtra("makeQuestionType", questionType);
                                startActivity(intent);
                            }
                        }, new DialogAlertDialog.OnCancleClickListener() {
                            @Override
                            public void onCancleClick() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    } else {
                        DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                } else {
                    DialogAlertDialog.getInstance("提示", "直播已结束", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            }
        }
    }
}
