/*
 * Plays one lesson of a training course as video or audio, reports learning progress to the
 * server, and runs timed face-recognition roll calls while the learner watches. onCreate reads the
 * course, lesson and plan ids from the intent, builds the detail and reply fragments, and calls
 * loadCourseDetail. Its callback fills courseInfo and the lesson list, pushes them into the
 * fragments and sets up the GSY player through initVideo. Player state changes drive bindplay,
 * bindpause and bindended, which post start, stop, duration and finished requests, while progress
 * ticks pass through bindtimeupdate. The roll call is scheduled through the shared fields rnd,
 * authInfoTime and authIng and through delayed messages on MyHandler, and the lifecycle hooks
 * pause playback, send a last progress report and clear that roll-call state.
 */
package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.eventbus.MessageEvent;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.fragmentdialog.DialogGo;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.common.widget.reply.fragment.CourseReplyListFragment;
import com.cms.common.widget.reply.fragment.ReplyListFragment;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.modules.skills.activity.AssessmentActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.fragment.TrainingDetailFragment;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.auth.Auth;
import com.cms.peixun.widget.AVDetailTab;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2New;
import com.google.android.exoplayer2.SeekParameters;
import com.jalmerex.LandLayoutVideo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Implements ChangeErrTip so that TrainingDetailFragment can replace the player error text through
 * changeTip, and OnClickListener for the courseware and go buttons.
 */
public class TrainingAVDetailActivity extends BaseFragmentActivity implements View.OnClickListener, TrainingDetailFragment.ChangeErrTip{
    Context context = this;
    /**
     * Tag passed to LogUtil for every log line written by this screen.
     */
    String Tag = "test=TrainingAVDetailActivity";
    private MainProgressDialog LoadingDialog;//进度条提示框

    LandLayoutVideo detailPlayer;
    /**
     * Course id from the intent; it is built into every /Ke and /api/ke URL and passed to the
     * reply fragment.
     */
    int CourseId;
    /**
     * Lesson (catalog) id; OnKeTap overwrites it before reloading, and the lesson loop in
     * loadCourseDetail matches on it to find selectIndex.
     */
    int catalogId;
    /**
     * Plan id; only when it is above 0 (and the lesson needs study and has roll calls set) does
     * the roll-call scheduling and camera check run.
     */
    int planId;

    /**
     * Status handed to the detail fragment; a value of 3 keeps _finished from offering the
     * question dialog.
     */
    int status = 0;
    TitleBarView title_bar;
    /**
     * Trial-viewing flag: bindtimeupdate stops and closes the screen after 180 seconds, and
     * setIsAutoplay always starts from 0 in this mode.
     */
    boolean isTrySee = false;

    TextView tv_coursename;
    TextView tv_looknum,tv_keJianText, tv_playerrortip,tv_learnRate,tv_go;

    OrientationUtils orientationUtils;

    RelativeLayout rl_look_info;

    //回复模块
    ReplyBarView2 replyBarView;

    View root_view;

    /**
     * Learned percentage, 0 to 100, rounded through Util.toFixed2Double before it is shown in
     * tv_learnRate.
     */
    double	learnRate = 0;
    AVDetailTab tab;//tab层

    //课程-培训-课件文字
    String keText = "课程";
    String peiText = "培训";
    String keJianText = "课件";

    /**
     * MEDIA_VIDEO or MEDIA_AUDIO once a load finishes; it stays 0 before the first successful
     * load, so onProgress fills myAudio only for audio lessons.
     */
    int isVideo = 0;
    //是否会议活动进入
    boolean isMeetingEnter = false;

    /**
     * Second mark of the last periodic progress report; bindtimeupdate reports again once the
     * position moves 60 or more seconds away from it.
     */
    int currentTime = 0;//当前播放时间
    /**
     * Playback position in seconds; multiplied by 1000 whenever playback is restarted with
     * setSeekOnStart, and compared with rnd to trigger roll calls.
     */
    int currentLearnTime;//当前学习时间
    /**
     * Roll-call trigger point: 0 means none is scheduled, a positive value makes bindtimeupdate
     * call _planAuth once the position passes rnd + 5 seconds.
     */
    int rnd = 0;//是否点名

    /**
     * Filled by onProgress with the current position in seconds (for example 125400 ms becomes
     * 125), then sent as the duration parameter of _learnDuration and used by review_attendance.
     */
    int duration = 0;
    /**
     * Flipped on each onEnterFullscreen and cleared on onQuitFullscreen; loadCourseDetail hides
     * the learn-rate label while it is true.
     */
    boolean isFullScreen = false;

    /**
     * Whether the player is in the playing state; onConfigurationChanged rotates only while it is
     * true, and onPause sends a stop request only then.
     */
    private boolean isPlay;//是否正在播放
    /**
     * Once changeTip has run, later loads keep the fragment's error text instead of writing
     * courseInfo.PlayErrorTip over it.
     */
    boolean changeErrTip = false;//播放错误提示是否已被修改


    //fragment内容
    private FragmentManager fm;
    //课程内容：简介、随堂学习、在线考试 -点评分享交流
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Both fragments are created once in createFragments and kept for the life of the activity;
     * most code paths call them without a null check.
     */
    private TrainingDetailFragment trainingDetailFragment = null;
    private CourseReplyListFragment replyListFragment = null;

    //发布课程需要的数据-----------
    CouresInfoModel courseInfo;
    /**
     * Both lists are replaced wholesale by each successful loadCourseDetail, so the fragment
     * receives new list objects on every reload.
     */
    List<AttachmentNewModel> attachments = new ArrayList<>();//所有附件
    List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<>();

    String contents = "";

    /**
     * Attendance percentage, AuthInterval divided by SetAuthInterval times 100, capped at 100; it
     * is shown only when learnRate reaches 100.
     */
    double	attendance = 0;//出勤率
    //音视频走的方法------------------
    boolean isBounced = false;

    boolean isAutoplay = false;
    private String audioUrl = "";
    /**
     * Whether progress ticks should count; bindtimeupdate returns at once while it is false, which
     * keeps paused or switching states from moving currentLearnTime.
     */
    boolean videoPlay = false;//当前是否播放

    /**
     * Created only for audio lessons; onProgress writes the buffered progress and the previous
     * duration value into it.
     */
    MyAudio myAudio = null;
    boolean isFinish = false;//播放完成后自动获取课程
    /**
     * Index in data6liveCatalogEntities of the lesson whose CatalogId equals catalogId; it stays
     * at its last value when no lesson matches, and initVideo reads it to resume a half-learned
     * lesson.
     */
    int selectIndex = 0;//当前选中哪个课程,默认是第0个
    boolean isShowVideControls = true;//是否显示controls

    /**
     * Built once on the first fragment update and then reused, so reloads hand the same listener
     * to the fragment.
     */
    TrainingDetailFragment.LiveCatalogFragmentItemClickPlayListener liveCatalogFragmentItemClickPlayListener = null;
    /**
     * Last player position in milliseconds as reported by onProgress.
     */
    int currentPlayPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked at start; rotation is switched on through OrientationUtils only after
        // the player reports onPrepared.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_training_avdetail);
        // The handler has to exist before loadCourseDetail, because its network callback may post
        // delayed messages such as the no-permission dialog.
        handler = new MyHandler(this);

        isMeetingEnter = getIntent().getBooleanExtra("isMeetingEnter", false);
        if(isMeetingEnter)
        {
            keText = "会议活动";
            peiText = "会议活动";

            keJianText = "资料";
        }
        CourseId = getIntent().getIntExtra("CourseId",0);
        catalogId = getIntent().getIntExtra("catalogId",0);
        planId = getIntent().getIntExtra("planId",0);

        status = getIntent().getIntExtra("status",0);

        isTrySee = getIntent().getBooleanExtra("isTrySee",false);

        // initView must run first: loadCourseDetail's callback writes into the title bar, the
        // labels, the player and both fragments that initView creates.
        initView();
        loadCourseDetail();//获取课程详情，如果有选中直接自动播放
    }

    private void initView()
    {
        root_view = findViewById(R.id.root_view);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        LoadingDialog = new MainProgressDialog(this);//加载显示框

        tab = (AVDetailTab) findViewById(R.id.tab);
        //切换tab
        tab.setOnTabClickListener(new AVDetailTab.OnTabClickListener() {
            @Override
            public void onClickListener(int position) {
                LogUtil.i(Tag,"tab click "+position);
                showFragment(position);
            }
        });

        rl_look_info = (RelativeLayout) findViewById(R.id.rl_look_info);
        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_looknum = (TextView) findViewById(R.id.tv_looknum);

        //课件
        tv_keJianText = (TextView) findViewById(R.id.tv_keJianText);
        tv_keJianText.setOnClickListener(this);

        tv_playerrortip = (TextView) findViewById(R.id.tv_playerrortip);//播放错误提示信息

        // Fragments are committed here, before any data arrives, so showView can push course data
        // into them when the load returns.
        createFragments();

        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);

        tv_learnRate = (TextView) findViewById(R.id.tv_learnRate);

        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);

        //回复
        replyBarView = (ReplyBarView2) findViewById(R.id.reply_bar);
        //发送文字回复-----绑定事件
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String replyText) {
                // An empty or null text is dropped here, so no empty reply is posted.
                if(TextUtils.isEmpty(replyText))
                    return;
                bindInputSendReply(replyText);
            }
        });
        //语音直接回复---绑定事件
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String attach) {
                bindInputAudioSendReply(attach);
            }
        });

        //点击高级按钮跳转到回复界面--绑定事件
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                Intent intent = new Intent();
                intent.setClass(context, ReplyActivity.class);
                // The reply screen's result comes back through onActivityResult and is sent by
                // onUserInputConfirm.
                startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so closing the reply screen without confirming
        // sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constants.REQUEST_reply://本身直接回复
                onUserInputConfirm(data);
                break;
        }
    }

    /**
     * 用户输入完成后确定(回复平台数据调用的方法)
     *
     * @param intent 接收回复输入界面传回来的数据：附件、内容
     */
    private void onUserInputConfirm(Intent intent) {
        Bundle data;
        data = intent.getExtras();
        if (data == null)
            return;
        Map<String, String> params = new HashMap<>();
        String attachmentIds = data.getString("attachmentIds");//附件
        String content = data.getString("content");//回复内容
        String type = data.getString("type");//添加回复还是回复评论的标识
        long replyId = data.getLong("replyId");//回复id
        String url = "";
        // The type extra chooses both the endpoint and the parameter names; for example type
        // "reference" with replyId 42 posts to /Ke/ReplyRef/42 with attachmentIds and replytext,
        // while a null or unknown type falls through to a plain course reply at /Ke/Reply/ plus
        // CourseId.
        if(!TextUtils.isEmpty(type) && type.equals("reference"))//回复回复
        {
            url = "/Ke/ReplyRef/"+replyId;
            params.put("attachmentIds", attachmentIds);
            params.put("replytext", content);
            params.put("replyHtml", content);

            params.put("smsRemindReplyer", "false");
            params.put("smsRemindUserIds", "");

        }else if(!TextUtils.isEmpty(type) && type.equals("add"))//回复评论
        {
            params.put("replyid", ""+replyId);//回复id
            params.put("attach", attachmentIds);
            params.put("replytext", content);
            params.put("replyHtml", content);

            params.put("smsRemindReplyer", "false");
            params.put("smsRemindUserIds", "");

            url = "/Ke/ReplyComment/";//添加回复

        }else if(!TextUtils.isEmpty(type) && type.equals("editReply"))//编辑回复评论
        {
            url = "/Ke/ReplyEdit/"+CourseId;
            params.put("attach", attachmentIds);
            params.put("newreply", content);
            params.put("replyHtml", content);
            params.put("replyId", ""+replyId);


        }else if(!TextUtils.isEmpty(type) && type.equals("editComment"))//编辑评论
        {
            // commentId is read from the intent extras with a default of 0, so a missing id builds
            // /Ke/CommentEdit/0.
            int commentId = intent.getIntExtra("commentId", 0);
            url = "/Ke/CommentEdit/"+commentId;
            params.put("replyId", ""+replyId);
            params.put("attach", attachmentIds);
            params.put("newComment", content);

            params.put("replyHtml", content);

        }else//回复
        {
            url = "/Ke/Reply/"+CourseId;
            params.put("attach", attachmentIds);
            params.put("replyText", content);
            params.put("replyHtml", content);

        }

        // Sending is left to the reply fragment, which owns the request and the refresh of its
        // list.
        replyListFragment._requestKeReply(url,params);
    }

    /**
     * Posts a voice reply to the course: the recorded attachment goes in attach and both text
     * fields are left empty.
     */
    private void bindInputAudioSendReply(String attach) {
        String url = "/Ke/Reply/"+CourseId;
        Map<String, String> params = new HashMap<>();

        params.put("attach", attach);
        params.put("replyText", "");
        params.put("replyHtml", "");

        NetManager net = new NetManager(context);

        net.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // Result 0 is treated as success and makes the reply fragment refresh through
                    // sendReply; the toast below appears in every case, with returnText preferred
                    // over Message.
                    int Result = object.getInteger("Result");
                    if (Result == 0) {
                        replyListFragment.sendReply();
                    }

                    String ReaturnText =  object.getString("returnText");
                    if(!TextUtils.isEmpty(ReaturnText)){
                        Toast.makeText(context, ReaturnText, Toast.LENGTH_SHORT).show();
                    }else {
                        String Message =  object.getString("Message");
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a typed reply to the course with no attachment, sending the same text as both plain
     * text and HTML.
     */
    private void bindInputSendReply(String replyText) {
        String url = "/Ke/Reply/"+CourseId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("attach", "");
        params.put("replyText", replyText);
        params.put("replyHtml", replyText);

        NetManager net = new NetManager(context);
        net.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int Result = object.getInteger("Result");
                    if(Result == 0) {
                        replyListFragment.sendReply();
                    }

                    String ReaturnText =  object.getString("returnText");
                    if(!TextUtils.isEmpty(ReaturnText)){
                        Toast.makeText(context, ReaturnText, Toast.LENGTH_SHORT).show();
                    }else {
                        String Message =  object.getString("Message");
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 创建fragment，首次默认第一个显示
    private void createFragments()
    {
        // The fragment manager is fetched lazily and kept for changeFragment.
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        //简介、随堂学习、在线考试
        if (trainingDetailFragment == null) {
            trainingDetailFragment = TrainingDetailFragment.newInstance();
            fragmentList.add(trainingDetailFragment);
        }
        //点评分享交流
        if (replyListFragment == null) {
            replyListFragment = CourseReplyListFragment.newInstance(CourseId);
            //设置点评分享交流的fragment是否显示GoView
            replyListFragment.setShowGoViewListener(new CourseReplyListFragment.ShowGoViewListener() {
                @Override
                public void showViewListener(boolean isShow) {
                    if(isShow){
                        tv_go.setVisibility(View.VISIBLE);
                    }else {
                        tv_go.setVisibility(View.GONE);
                    }
                }
            });
            fragmentList.add(replyListFragment);
        }
        // Every fragment is added to content_layout, with only the first shown, so tab switches
        // later just toggle visibility instead of re-adding.
        for (int i = 0;i < fragmentList.size(); i++) {
            transaction.add(R.id.content_layout,fragmentList.get(i));
            if(i == 0){
                transaction.show(fragmentList.get(0));
            }else{
                transaction.hide(fragmentList.get(i));
            }
        }
        transaction.commit();
        // Runs the commit at once so the fragments are attached before the course load can call
        // their setters.
        fm.executePendingTransactions();
    }

    /**
     * Switches tabs by hiding every fragment and then showing the one of the wanted type; an index
     * other than 0 or 1 leaves all fragments hidden.
     */
    public void changeFragment(int index) {
        Fragment fragment = null;
        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding everything first means exactly one fragment is visible after the commit even if
        // the previous tab is unknown.
        for (int i = 0; i < fragmentList.size(); i++) {
            transaction.hide(fragmentList.get(i));
        }

        if (index == 0) {//简介、随堂学习、在线考试
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof TrainingDetailFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
            // The reply bar and go button belong to the reply tab, so tab 0 hides them and tab 1
            // shows them.
            replyBarView.setVisibility(View.GONE);

            tv_go.setVisibility(View.GONE);
        } else if (index == 1) {//点评分享交流
            for (int i = 0;i < fragmentList.size(); i++) {
                // The search is by type, not by list position, so tab 1 shows whatever fragment is
                // an instance of ReplyListFragment.
                if (fragmentList.get(i) instanceof ReplyListFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
            replyBarView.setVisibility(View.VISIBLE);
            tv_go.setVisibility(View.VISIBLE);
        }

        //显示选择的fragment
        if (fragment != null) {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    //设置简介、随堂学习、在线考试数据
    private void setTrainingDetailFragmentContent(){
        // Pushes the loaded course, attachments, lesson list and ids into the detail fragment,
        // then setContent renders them, so the setters must come before that call.
        if(trainingDetailFragment != null){
            trainingDetailFragment.setCourseInfo(courseInfo);
            trainingDetailFragment.setAttachments(attachments);
            trainingDetailFragment.setLiveCatalogList(data6liveCatalogEntities);
            trainingDetailFragment.setPlanId(planId);
            trainingDetailFragment.setStatus(status);

            trainingDetailFragment.setIsMeetingEnter(isMeetingEnter);
            trainingDetailFragment.setCatalogId(catalogId);

            trainingDetailFragment.setIsAutoplay(isAutoplay);
            trainingDetailFragment.setContent();
            if(liveCatalogFragmentItemClickPlayListener == null){
                liveCatalogFragmentItemClickPlayListener = new TrainingDetailFragment.LiveCatalogFragmentItemClickPlayListener() {
                    @Override
                    public void onItemClickListener(boolean isContinuePlayer) {
                        // true resumes from the current player position unless the server sent a
                        // play error tip, and false pauses; the fragment calls this when a lesson
                        // list item is tapped.
                        if(isContinuePlayer){
                            if(!TextUtils.isEmpty(courseInfo.PlayErrorTip)){
                                return;
                            }
                            int musicPos = detailPlayer.getCurrentPositionWhenPlaying();
                            detailPlayer.setSeekOnStart(musicPos);
                            detailPlayer.startPlayLogic();
                        }else {
                            detailPlayer.onVideoPause();
                        }
                    }
                };
            }
            trainingDetailFragment.setLiveCatalogFragmentItemClickListener(liveCatalogFragmentItemClickPlayListener);
        }
    }

    //设置点评分享交流的fragment数据
    private void setReplyListFragmentContent(){

    }

    /**
     * 切换到简介、随堂学习、在线考试、点评分享交流
     */
    private void showFragment(int index){
        // The view-count row belongs to the detail tab only.
        if(index == 0){
            rl_look_info.setVisibility(View.VISIBLE);
        }else if(index == 1){
            rl_look_info.setVisibility(View.GONE);
        }
        changeFragment(index);
    }

    @Override
    public void changeTip(String errTip) {
        // An empty tip hides the label; either way changeErrTip is set, so the next course load
        // will not overwrite the fragment's text.
        if(!TextUtils.isEmpty(errTip)){
            tv_playerrortip.setText(errTip);
            tv_playerrortip.setVisibility(View.VISIBLE);
        }else {
            tv_playerrortip.setVisibility(View.GONE);
        }
        changeErrTip = true;
    }

    /*初始化视频播放器
    * */
    private void initVideo()
    {
        // Needs courseInfo and data6liveCatalogEntities from a finished load; it is called again
        // on every reload, so it must cope with an already configured player.
        String playUrl = courseInfo.CatalogInfo.VideoUrl;
        //设置缩略图
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context)+courseInfo.CatalogInfo.ImgUrl, imageView);

        resolveNormalVideoUI();

        //设置封面
        detailPlayer.setThumbImageView(imageView);

        // Lessons of Type 3 or 4 show the lesson image as a background behind the player; other
        // types hide it.
        if(courseInfo.CatalogInfo.Type == 3 || courseInfo.CatalogInfo.Type == 4){
            detailPlayer.setBackgroundVisable(true);
            detailPlayer.setBackground(Constants.getHttpBase(context)+courseInfo.CatalogInfo.ImgUrl);
        }else {
            detailPlayer.setBackgroundVisable(false);
        }
        //设置旋转
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, detailPlayer);

        //是否可以滑动调整
        orientationUtils.setEnable(false);

        boolean progressBarEnabled = true;//播放进度条能否点击 ：是否需要学习
        // A lesson that requires study disables the progress bar and touch gestures both inline
        // and fullscreen, so the learner cannot seek ahead.
        if(courseInfo.CatalogInfo.IsNeedLeard){
            progressBarEnabled = false;
        }
        detailPlayer.setProgressBarEnabled(context,progressBarEnabled);
        Map<String, String> headMaps = new HashMap<>();
        headMaps.put("allowCrossProtocolRedirects", "true");

        GSYVideoOptionBuilder videoOptionBuilder = new GSYVideoOptionBuilder();
        // Auto rotation, full-screen animation and caching are off, and playback URL, thumbnail
        // and redirect header are set here; build applies these to detailPlayer before setUp
        // below.
        videoOptionBuilder.setThumbImageView(imageView)
                .setIsTouchWiget(progressBarEnabled)
                .setIsTouchWigetFull(progressBarEnabled)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(playUrl)
                .setMapHeadData(headMaps)
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        Debuger.printfError("***** onPrepared **** " + objects[0]);          //title
                        Debuger.printfError("***** onPrepared **** " + objects[1]);          //当前非全屏player
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(detailPlayer.isRotateWithSystem());

                        isPlay = true;
                        // With the ExoPlayer backend, seeks snap to the next sync frame.
                        if(detailPlayer.getGSYVideoManager().getPlayer() instanceof Exo2PlayerManager){
                            ((Exo2PlayerManager)detailPlayer.getGSYVideoManager().getPlayer()).setSeekParameter(SeekParameters.NEXT_SYNC);
                            Debuger.printfError("***** setSeekParameter **** ");
                        }
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);     //title
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);     //当前全屏player

                        // Toggled rather than set, so a second enter callback without a quit
                        // callback in between flips the flag back to false.
                        isFullScreen = !isFullScreen;
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);     //title
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);   //当前非全屏player
                        // Leaving fullscreen always returns the screen to portrait through
                        // orientationUtils.
                        isFullScreen = false;
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        }).setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                currentPlayPosition = currentPosition;
                // The audio record gets the buffered progress and the duration value from the
                // previous tick, because the field is only updated on the next line.
                if(isVideo == MEDIA_AUDIO && myAudio != null)
                {
                    myAudio.currentTime  = secProgress;
                    myAudio.duration = TrainingAVDetailActivity.this.duration;
                }
                // Milliseconds become whole seconds; for example a position of 125400 ms becomes
                // 125, which bindtimeupdate then treats as the learning time.
                TrainingAVDetailActivity.this.duration = currentPosition/1000;
                bindtimeupdate(TrainingAVDetailActivity.this.duration);
            }
        }).setGSYStateUiListener(new GSYStateUiListener()
                {
                    @Override
                    public void onStateChanged(int state) {
                        LogUtil.e(Tag, "setGSYStateUiListener  "+state);
                        // State callbacks are ignored until the detail fragment exists, since
                        // review_isPlay writes to it.
                        if(trainingDetailFragment == null){
                            return;
                        }

                        // State 2 is playing, 5 is paused and 6 is completed, as the inline
                        // markers note; other states change nothing here.
                        if(state == 2/*CURRENT_STATE_PLAYING*/){//正在播放
                            isPlay = true;
                            review_isPlay();

                            bindplay();

                            bindPlayTap();
                            RecordToDbUtils.record(context, Constants_LearnCourse.type_player_playing,"");

                        }else if(state == 5/*CURRENT_STATE_PAUSE*/){//暂停
                            // bindpause runs only after a real playing state, so repeated pause
                            // callbacks do not send duplicate stop and duration requests.
                            if(isPlay)
                            {
                                bindpause();
                            }
                            isPlay = false;
                            review_isPlay();
                            RecordToDbUtils.record(context, Constants_LearnCourse.type_player_pause,"");


                        }else if(state == 6/*CURRENT_STATE_AUTO_COMPLETE*/){//完成
                            //播放完成直接获取最新课程数据
                            isPlay = false;
                            review_isPlay();
                            bindended();
                            // After completion the course is reloaded to pick up the server's
                            // finished flag and learn rate, which also rebuilds the player.
                            loadCourseDetail();
                            RecordToDbUtils.record(context, Constants_LearnCourse.type_player_finish,"");

                        }
                    }
                }
        ).build(detailPlayer);

        // setUp runs after build, so the options above are already applied when the URL is set.
        detailPlayer.setUp(courseInfo.CatalogInfo.VideoUrl, true, courseInfo.coursename);

        // The fullscreen button first turns the screen to landscape, then opens the full-window
        // player hiding action bar and status bar.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar
                //第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(TrainingAVDetailActivity.this, true, true);
            }
        });
        //已完成但未学满的课时从已学位置开始播放
        if(data6liveCatalogEntities.get(selectIndex).Finished
                && data6liveCatalogEntities.get(selectIndex).LearnDuration < data6liveCatalogEntities.get(selectIndex).Duration)
        {
            int seekPos = data6liveCatalogEntities.get(selectIndex).LearnDuration * 1000;
            detailPlayer.setSeekOnStart(seekPos);
        }
    }

    /**
     * 跳到课堂表现考核页面
     */
    private void go2AssessmentActivity() {
        // Opens the classroom-performance assessment for the current plan, lesson and course in
        // answer mode; courseInfo must be loaded first.
        Intent intent = new Intent();
        intent.setClass(context, AssessmentActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("catalogId", catalogId);
        intent.putExtra("coursid", courseInfo.CourseId);
        intent.putExtra("isAnswer", true);
        startActivity(intent);
    }

    /**
     * 请求课程详情
     */
    private  void loadCourseDetail() {

        // For example CourseId 12 and catalogId 34 request /api/ke/course/12/info/34 with the plan
        // id and a flag that asks the server to count the view.
        String url = "/api/ke/course/" + CourseId + "/info/" + catalogId;
        Map<String, String> params = new HashMap<>();
        params.put("planId", planId + "");
        params.put("isTakeLookNum", "true");

        NetManager netManager = new NetManager(context);
        LoadingDialog.setMsg("正在加载");
        // The loading dialog is dismissed in onFinish, which runs after either success or error.
        LoadingDialog.show();
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject json = JSONObject.parseObject(response.body());
                    int result = json.getInteger("code");

                    // Any code of 0 or above counts as success; the body then carries the course
                    // in data, attachments in data2, teacher in data3, publisher in data4 and the
                    // lesson list in data6.
                    if (result >= 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray data2 = json.getJSONArray("data2");
                        JSONObject data3 = json.getJSONObject("data3");
                        JSONObject data4 = json.getJSONObject("data4");
                        JSONArray data6 = json.getJSONArray("data6");

                        //获取课程详情
                        courseInfo = JSON.parseObject(data.toJSONString(),CouresInfoModel.class);
                        //附件
                        attachments = JSON.parseArray(data2.toJSONString(),AttachmentNewModel.class);
                        //讲师
                        KeTeacherModel keTeacherModel = JSON.parseObject(data3.toJSONString(),KeTeacherModel.class);
                        //发布人
                        UserBaseEntity publishUserBaseEntity = JSON.parseObject(data4.toJSONString(),UserBaseEntity.class);
                        //课时列表
                        data6liveCatalogEntities = JSON.parseArray(data6.toJSONString(),LiveCatalogEntity.class);

                        contents = Util.deleteAllHTMLTag(courseInfo.Contents);

                        title_bar.setTitle("培训详情(PX"+Util.getFormatId(""+courseInfo.CatalogInfo.DataId)+")");
                        // Publisher and teacher fields are copied onto courseInfo so the detail
                        // fragment gets one object.
                        courseInfo.avatar = publishUserBaseEntity.Avatar;
                        courseInfo.sex = publishUserBaseEntity.Sex;
                        courseInfo.realname = publishUserBaseEntity.RealName;

                        courseInfo.TeacherGrade = keTeacherModel.TeacherGrade;
                        courseInfo.introduction = keTeacherModel.Introduction;
                        courseInfo.field = keTeacherModel.Field;

                        Util.formatDurationMMSS(courseInfo.CatalogInfo.Duration);

                        // A PlayDuration of 0 falls back to LearnDuration; a value equal to the
                        // lesson Duration restarts from 0, otherwise playback resumes there. For
                        // example Duration 600 with PlayDuration 600 gives 0, with 240 gives 240.
                        if(courseInfo.CatalogInfo.PlayDuration == 0){
                            courseInfo.CatalogInfo.PlayDuration = courseInfo.CatalogInfo.LearnDuration;
                        }
                        if(courseInfo.CatalogInfo.PlayDuration == courseInfo.CatalogInfo.Duration){
                            currentTime = 0;
                            currentLearnTime = 0;
                        }else {
                            currentTime = courseInfo.CatalogInfo.PlayDuration;
                            currentLearnTime = courseInfo.CatalogInfo.PlayDuration;
                        }
                        if (courseInfo.CatalogInfo.PlayDuration != 0 && courseInfo.CatalogInfo.PlayDuration != courseInfo.CatalogInfo.Duration) {
                            Util.formatDurationMMSS(courseInfo.CatalogInfo.PlayDuration);
                        }

                        LogUtil.i("服务器给的时间=======", currentLearnTime+"");
                        LogUtil.i("服务器给的已学时间=======", courseInfo.CatalogInfo.LearnRate+"");

                        //出勤率
                        if(courseInfo.CatalogInfo.AuthInterval == courseInfo.CatalogInfo.SetAuthInterval || (courseInfo.CatalogInfo.AuthInterval > courseInfo.CatalogInfo.SetAuthInterval)) {
                            attendance = 100;
                        }else if (courseInfo.CatalogInfo.AuthInterval < courseInfo.CatalogInfo.SetAuthInterval) {
                            attendance = Util.toFixed2Double((double) courseInfo.CatalogInfo.AuthInterval / (double) courseInfo.CatalogInfo.SetAuthInterval * 100);
                        }
                        // The learn-rate label is hidden when no roll calls are set, in fullscreen
                        // or during a roll call; when the condition holds but the lesson needs no
                        // study, its visibility is left as it was.
                        if(courseInfo.CatalogInfo.SetAuthInterval > 0 && !isFullScreen && ((!courseInfo.CatalogInfo.IsNeedLeard && !isPlay) || (courseInfo.CatalogInfo.IsNeedLeard && isShowVideControls)) && !isShowRollCall) {
                            //显示出勤率
                            if(courseInfo.CatalogInfo.IsNeedLeard){
                                tv_learnRate.setVisibility(View.VISIBLE);
                            }
                        }else {
                            tv_learnRate.setVisibility(View.GONE);
                        }
                        // A finished lesson always shows 100 regardless of the server's LearnRate.
                        review_learnRate(courseInfo.CatalogInfo.Finished?100:courseInfo.CatalogInfo.LearnRate);
                        //课时直播状态判断，默认可点播
                        for(int i=0;i<data6liveCatalogEntities.size();i++)
                        {
                            LiveCatalogEntity model = data6liveCatalogEntities.get(i);
                            model.state = 1;//默认可点播，0 直播中  1 可点播 2 直播结束
                            if (model.Type == 1 || model.Type == 3)//直播或者视频直播
                            {
                                if (model.StartTime!=null && model.EndTime!=null) {
                                    long starttime = Util.getDateStr2Long(model.StartTime); //当前直播开始时间
                                    long endtime = Util.getDateStr2Long(model.EndTime);     //当前直播结束时间
                                    long currenttime = (new Date()).getTime();//得到当前时间

                                    if (starttime - currenttime < 0  && endtime - currenttime > 0)//直播中
                                    {
                                        model.state = 0;
                                        model.statevalue = "直播";
                                    } else if (endtime - currenttime < 0)//结束
                                    {
                                        model.state = 2;
                                        model.statevalue = "结束";
                                    }
                                }
                            } else if(model.Type == 2){//视频
                                model.statevalue = "视频";
                            } else if(model.Type == 4){//音频
                                model.statevalue = "音频";
                            }
                            // The same loop finds selectIndex, so initVideo below must come after
                            // it.
                            if(model.CatalogId == catalogId)
                            {
                                selectIndex = i;
                            }

                            model.duration = Util.calHMS(model.Duration);
                            model.learnduration = Util.calHMS(model.LearnDuration);
                        }
                        // The player is rebuilt on every load, including the reload after
                        // completion and after OnKeTap.
                        initVideo();//课程/课时详情和全部其他课程加载完成并完成数据处理后，初始化播放器

                        // A server play error hides the start button and shows the tip, unless
                        // changeTip already supplied the text.
                        if(!TextUtils.isEmpty(courseInfo.PlayErrorTip)){
                            tv_playerrortip.setVisibility(View.VISIBLE);
                            detailPlayer.getStartButton().setVisibility(View.GONE);
                            if(!changeErrTip){
                                tv_playerrortip.setText(courseInfo.PlayErrorTip);
                            }
                        }else {
                            // When roll calls are required and not yet all done on a study lesson,
                            // playback waits for the notice dialog's button; in every other case
                            // it starts at once from currentLearnTime.
                            if(courseInfo.CatalogInfo.SetAuthInterval > 0 && courseInfo.CatalogInfo.SetAuthInterval > courseInfo.CatalogInfo.AuthInterval
                                    && courseInfo.CatalogInfo.IsNeedLeard) {
                                //不满足自动播放，显示弹窗提示
                                showBouncedDialog();
                            }else {
                                setIsAutoplay(true);
                            }
                            tv_playerrortip.setVisibility(View.GONE);
                            detailPlayer.getStartButton().setVisibility(View.VISIBLE);
                        }

                        // The audio path is taken from the URL's attachment type or from
                        // coursetype 4; only the audio path creates a MyAudio record.
                        String attachmentType = Util.findAttachmentType(courseInfo.CatalogInfo.VideoUrl);
                        if(attachmentType == "audio" || courseInfo.coursetype == 4)//如果是音频
                        {
                            myAudio = new MyAudio();
                            isVideo = MEDIA_AUDIO;
                        }else
                        {
                            isVideo = MEDIA_VIDEO;
                        }

                        // With AppPlatform above 0 and no play error, the VideoUrl value is sent
                        // as a vod id to getvideourl.
                        if(TextUtils.isEmpty(courseInfo.PlayErrorTip) && courseInfo.CatalogInfo.AppPlatform > 0){
                            getvideourl();
                        }

                        showView();//赋值给控件渲染数据
                        // A finished lesson that needs no study, has questions set, is not yet
                        // answered and is allowed by the question setting offers the question
                        // dialog; hasShowFinishDialog prevents a second copy while one is open.
                        if(!courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.SetQuestionNumber > 0 && courseInfo.CatalogInfo.QuestionCount > 0 && courseInfo.CatalogInfo.Finished && !courseInfo.IsAnswer
                                && (((courseInfo.QuestionSetType == 0) || (courseInfo.QuestionSetType == 1 && courseInfo.IsAllCatalogLearnFinished))
                                && (courseInfo.GoToAnswer))){//直接提示去做答题考核

                            if(!hasShowFinishDialog){
                                hasShowFinishDialog = true;
                                DialogAlertDialog.getInstance("提示", "课程已结束，请完成问答考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                                            @Override
                                            public void onSubmitClick() {
                                                hasShowFinishDialog = false;
                                                detailPlayer.onVideoPause();
                                                isPlay = false;
                                                review_isPlay();
                                                int makeQuestionType;
                                                // QuestionSetType 0 maps to makeQuestionType 1 and
                                                // every other value to 2.
                                                if (courseInfo.QuestionSetType == 0) {
                                                    makeQuestionType = 1;
                                                } else {
                                                    makeQuestionType = 2;
                                                }
                                                Intent intent = new Intent();
                                                intent.setClass(context, QuestionActivity.class);
                                                intent.putExtra("backNum", 1);
                                                intent.putExtra("catalogId", courseInfo.CatalogInfo.CatalogId);
                                                intent.putExtra("planId", planId);
                                                intent.putExtra("courseid", courseInfo.CourseId);
                                                intent.putExtra("length", courseInfo.CatalogInfo.QuestionCount);
                                                intent.putExtra("questionWeight", courseInfo.CatalogInfo.QuestionWeight);
                                                intent.putExtra("makeQuestionType", makeQuestionType);
                                                startActivity(intent);
                                            }
                                        }, new DialogAlertDialog.OnCancleClickListener() {
                                            @Override
                                            public void onCancleClick() {
                                                hasShowFinishDialog = false;
                                            }
                                        }
                                ).show(getSupportFragmentManager(), "");
                            }
                            // Returning here skips the camera permission check below for this
                            // load.
                            return;
                        }else if(!courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.Finished && courseInfo.GotoAssess && (courseInfo.QuestionSetType == 0 || (courseInfo.QuestionSetType == 1 && courseInfo.IsAllCatalogLearnFinished))){
                            DialogAlertDialog.getInstance("提示", "课程已结束，请完成课堂表现考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {
                                            detailPlayer.onVideoPause();
                                            isPlay = false;
                                            review_isPlay();
                                            go2AssessmentActivity();
                                        }
                                    }, new DialogAlertDialog.OnCancleClickListener() {
                                        @Override
                                        public void onCancleClick() {
                                        }
                                    }
                            ).show(getSupportFragmentManager(), "");
                        }
                    }

                    // This check sits outside the code test, so it reads whatever courseInfo
                    // holds; on a first load with a failed code courseInfo is null and the catch
                    // records the exception.
                    if(planId > 0 && courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.SetAuthInterval > 0) {
                        //检查摄像头权限
                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean isPermission) {
                                if (!isPermission) {//没有权限显示提示弹窗
                                    RecordToDbUtils.record(context, Constants_LearnCourse.type_popwindow_rollcall_noPermistion, "点名，没有打开摄像头或存储权限");
                                    // The no-permission dialog is posted with a 500 ms delay
                                    // through the handler.
                                    handler.sendEmptyMessageDelayed(MESSAGE_showDailog_noPermistion, 500);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Parsing or view errors are written to the local record table with the
                    // request URL, and the screen stays as it was.
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, response.body());
            }
        });
    }

    //播放开始
    private void bindplay()
    {
        // Tells the server a study session started, then arms roll-call scheduling when the plan,
        // study flag and roll-call count all require it.
        _learnStart();//请求服务器播放开始

        boolean acceptable = courseInfo.CatalogInfo.IsNeedLeard;
        videoPlay = true;
        if(planId> 0 && courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.SetAuthInterval > 0 )//仅限制的情况下
        {
            // A position within 3 seconds of the end resets the learning time to 0; for example
            // Duration 600 and currentLearnTime 598 gives 0.
            if(currentLearnTime + 3 >= courseInfo.CatalogInfo.Duration){//近3秒就刷新为0
                currentLearnTime = 0;
            }
            // authInfoTime 1 marks a queued auth-info message, so this only queues one, 2 seconds
            // later, when none is queued, no roll call is running and none is scheduled.
            if(authInfoTime == 0 && !authIng && rnd == 0)
            {
                authInfoTime = 1;
                handler.sendEmptyMessageDelayed(MESSAGE_authInfo, 2000);//2s后请求
            }
        }
        isPlay = true;
        review_isPlay();
    }
    //播放停止
    private void bindpause()
    {
        // Sends a stop, then a duration report if there is any learned time, then the finished
        // call if the lesson is within a second of its end.
        _learnStop();//请求服务器暂停学习的时候进度保存一次，暂停手动停止
        videoPlay = false;
        if(currentLearnTime > 0 && catalogId>0)
        {
            _learnDuration(true);
        }
        // For example Duration 600 and currentLearnTime 599 counts as finished, since playback
        // often stops a fraction of a second early.
        if(!courseInfo.CatalogInfo.Finished && currentLearnTime >= courseInfo.CatalogInfo.Duration-1)//播放完成时可能只差1秒或更小
        {
            LogUtil.i(Tag, "学习完成");
            _finished();
        }
        isPlay = false;
        review_isPlay();
    }
    //播放时更新
    private void bindtimeupdate(int sec)
    {
        // Called from every progress tick; ticks while videoPlay is false do not move the learning
        // time or trigger roll calls.
        if(!videoPlay) return;//当前播放暂停，不记录
        if(isTrySee){
            // Trial viewing closes the screen once the position passes 180 seconds and never
            // records progress.
            if(sec > 180){
                detailPlayer.onVideoPause();
                isPlay = false;
                review_isPlay();
                Toast.makeText(context, "试看结束", 1).show();
                finish();
            }
            return;
        }

        currentLearnTime = sec;

        // With rnd 20 the roll call fires at the first tick past 25 seconds of position; a
        // position already beyond that fires on the next tick. authIng, set inside _planAuth,
        // stops repeat calls.
        if(rnd > 0 && !authIng)//在点名间隔推迟5秒点名
        {
            if(currentLearnTime>rnd+5)
            {
                _planAuth(0);
            }
        }

        if(courseInfo.CatalogInfo.IsNeedLeard){
            String formatTime = Util.formatDurationMMSS(sec);
            review_duration(formatTime);
        }

        //60秒更新一次进度
        if(Math.abs(sec - currentTime)>= 60)
        {
            currentTime = sec;
            _learnDuration(true);

            if(planId> 0 && courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.SetAuthInterval > 0 )//仅限制的情况下
            {
                // The periodic report also re-arms roll-call scheduling when nothing is queued,
                // running or scheduled.
                if(authInfoTime == 0 && !authIng && rnd == 0){
                    resetRnd();
                }
            }
        }
    }

    /**
     * Clears any scheduled roll call and, unless an auth-info message is already queued, queues
     * one 10 seconds later; every roll-call outcome ends here.
     */
    private void resetRnd(){
        LogUtil.e(Tag, "resetRnd func");
        rnd = 0;

        if(authInfoTime == 0)
        {
            authInfoTime = 1;
            handler.sendEmptyMessageDelayed(MESSAGE_authInfo, 10 * 1000);
        }
    }
    //播放完成
    private void bindended()
    {
        // Completion clears the roll-call point and both time counters, so the next play starts
        // from 0, then reports the lesson as finished.
        rnd = 0;//播放完成后点名状态重置

        currentLearnTime = 0;
        currentTime = 0;
        LogUtil.i(Tag, "--学习完成--");
        videoPlay = false;
        _finished();
    }

    /**
     * Shared by loadCourseDetail and _finished so the question dialog is not stacked; both dialog
     * buttons clear it.
     */
    boolean hasShowFinishDialog = false;
    //设置全部完成
    private void _finished()
    {
        // Needs a loaded lesson with a non-zero id; otherwise nothing is sent.
        if(courseInfo == null || courseInfo.CatalogInfo == null || courseInfo.CatalogInfo.CatalogId==0)
        {
            return;
        }
        String url = "/api/ke/learn/" + CourseId + "/" + courseInfo.CatalogInfo.CatalogId + "/finished";

        Map<String, String> params = new HashMap<String, String>();
        params.put("planId",planId+"");
        NetManager net = new NetManager(context);
        net.get("", url, params,  new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int Result = json.getInteger("code");
                    // Only code 1 is treated as success here, unlike the load, which accepts any
                    // code of 0 or above.
                    if (Result == 1) {

                        if(courseInfo.CatalogInfo.IsNeedLeard && !courseInfo.CatalogInfo.Finished){//学习率设为100
                            learnRate = 100;
                            review_learnRate(learnRate);
                        }
                        // The finished flag is set only when the reported lesson is still the
                        // selected one.
                        if(courseInfo.CatalogInfo.CatalogId == catalogId){//当前小节标记为完成
                            courseInfo.CatalogInfo.Finished = true;
                        }

                        // Besides the load's conditions, the question dialog is held back while a
                        // roll call is running or when status is 3.
                        if(!authIng && courseInfo.CatalogInfo.SetQuestionNumber > 0 && courseInfo.CatalogInfo.QuestionCount > 0 && !courseInfo.IsAnswer
                                && (((courseInfo.QuestionSetType == 0) || (courseInfo.QuestionSetType == 1 && courseInfo.IsAllCatalogLearnFinished))
                                && (courseInfo.GoToAnswer))
                                && status != 3 && !hasShowFinishDialog){//直接提示去做答题考核
                            hasShowFinishDialog = true;
                            DialogAlertDialog.getInstance("提示", "课程已结束，请完成问答考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {
                                            hasShowFinishDialog = false;
                                            int makeQuestionType;
                                            if (courseInfo.QuestionSetType == 0) {
                                                makeQuestionType = 1;
                                            } else {
                                                makeQuestionType = 2;
                                            }
                                            Intent intent = new Intent();
                                            intent.setClass(context, QuestionActivity.class);
                                            intent.putExtra("backNum", 1);
                                            intent.putExtra("catalogId", courseInfo.CatalogInfo.CatalogId);
                                            intent.putExtra("planId", planId);
                                            intent.putExtra("courseid", CourseId);
                                            intent.putExtra("length", courseInfo.CatalogInfo.QuestionCount);
                                            intent.putExtra("questionWeight", courseInfo.CatalogInfo.QuestionWeight);
                                            intent.putExtra("makeQuestionType", makeQuestionType);
                                            startActivity(intent);
                                        }
                                    }, new DialogAlertDialog.OnCancleClickListener() {
                                        @Override
                                        public void onCancleClick() {
                                            hasShowFinishDialog = false;
                                        }
                                    }
                            ).show(getSupportFragmentManager(), "");
                        }else if(!courseInfo.CatalogInfo.IsNeedLeard && courseInfo.CatalogInfo.Finished && courseInfo.GotoAssess && (courseInfo.QuestionSetType == 0 || (courseInfo.QuestionSetType == 1 && courseInfo.IsAllCatalogLearnFinished))){
                            DialogAlertDialog.getInstance("提示", "课程已结束，请完成课堂表现考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {
                                            detailPlayer.onVideoPause();
                                            isPlay = false;
                                            review_isPlay();
                                            go2AssessmentActivity();
                                        }
                                    }, new DialogAlertDialog.OnCancleClickListener() {
                                        @Override
                                        public void onCancleClick() {
                                        }
                                    }
                            ).show(getSupportFragmentManager(), "");
                        }
                    }
                } catch (Exception ex) {
                    // Failures are recorded locally and also shown to the user as a toast.
                    ex.printStackTrace();
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, ex.getMessage());
                    Toast.makeText(context, ex.getMessage(), 1).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, response.body());
            }
        });
    }

    MyHandler handler = null;
    /**
     * authIng is true from a roll-call request until the next auth-info response; it blocks new
     * roll-call requests and the question dialog.
     */
    boolean authIng = false;
    /**
     * authInfoTime is 1 while an auth-info message is queued, and 0 otherwise.
     */
    int authInfoTime = 0;
    /**
     * Set to 2 when the roll-call dialog opens; the dialog's submit and cancel handlers resume
     * playback only in that mode.
     */
    int authmodel = 1;
    private void _planAuth(int currentTime)
    {
        LogUtil.e(Tag, "_planAuth func "+currentLearnTime+"  "+currentTime);
        // No roll call is requested in the first 10 seconds of position.
        if(currentLearnTime<=10){
            return;
        }

        authIng =  true;
        // The reported position is the learning time plus the offset; the retry path passes 30, so
        // 200 seconds in is reported as 230.
        Auth.planAuth(context,planId,CourseId, courseInfo.CatalogInfo.CatalogId,currentLearnTime+currentTime, authPara, new Auth.OnReceiveMessage() {
            @Override
            public void getMsg(JSONObject json) {
                LogUtil.e(Tag, "Auth.planAuth json:" + json.toJSONString());
                int code = json.getInteger("code");
                // A positive code carries the roll-call data and goes on to the dialog; -3 means
                // keep studying and retries in 30 seconds; any other code queues a fresh auth-info
                // fetch in 30 seconds.
                if(code > 0){
                    _showModelAuth(json);

                }else if(code == -3){
                    //需要继续学习，延迟30s请求
                    Message message = Message.obtain();
                    message.what = MESSAGE_planAuth;
                    Bundle bundle = new Bundle();
                    int currentTime = 30;
                    // The offset travels under the key "currentTime+", which the handler reads
                    // back with the same key.
                    bundle.putInt("currentTime+", currentTime);
                    message.setData(bundle);
                    handler.sendMessageDelayed(message, 30 * 1000);
                }else{
                    if(authInfoTime == 1)
                    {
                        authInfoTime = 0;
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_authInfo, 30 * 1000);
                }

            }

            @Override
            public void getErr(String err) {
                // A failed request retries after one second; the message has no offset set, so the
                // handler passes 0.
                handler.sendEmptyMessageDelayed(MESSAGE_planAuth, 1000);
            }
        });
    }

    //获取视频url
    private void getvideourl()
    {
        // Asks the platform endpoint for the playable source of the vod id held in VideoUrl; on
        // success VideoUrl is replaced with the JSON text of the data object.
        LoadingDialog.setMsg("正在加载...");
        LoadingDialog.show();

        String url = "/api/ke/" + courseInfo.CatalogInfo.AppPlatform + "/getvideourl";
        Map<String, String> params = new HashMap<String, String>();
        params.put("vodId",courseInfo.CatalogInfo.VideoUrl);
        NetManager net = new NetManager(context);
        net.get("", url, params,  new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());

                    if(json.getInteger("code")>0)
                    {
                        JSONObject data = json.getJSONObject("data");
                        String _sourceurl = data.toJSONString();

                        courseInfo.CatalogInfo.VideoUrl = _sourceurl;

                        review_VideoUrl(courseInfo.CatalogInfo.VideoUrl);
                    }
                } catch (Exception ex) {
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, response.body());
                Toast.makeText(context, response.message(),1).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismiss();
            }
        });
    }
    /**
     * The para value from the last auth-info response, sent with each roll-call request.
     */
    private String authPara = "";
    /*授权考勤
	 * */
    private final int MESSAGE_authInfo = 1001;//签到点名
    private final int MESSAGE_planAuth = 1002;//开始点名
    private final int MESSAGE_showModelAuth = 1003;//显示模式点名
    private final int MESSAGE_showDailog_noPermistion = 1004;//显示没有权限弹窗
    private final int MESSAGE_showDailog_noPermistion_resetRnd = 1005;//显示没有权限弹窗--重置参数
    private final int MESSAGE_showModelAuthView = 1006;//显示签到点名界面

    private boolean gainRnd = false;//是否获取了状态
    private void _authInfo()
    {
        // This runs from the queued message, so the queued flag is cleared first, letting later
        // code queue the next one.
        if(authInfoTime == 1)
        {
            authInfoTime = 0;
        }

        gainRnd = true;//尝试获取签到信息中
        rnd = 0;
        // The server is sent the learning time plus one second, for example 59 becomes "60".
        Auth.authInfo(context,planId,CourseId, catalogId,(currentLearnTime+1)+"",new Auth.OnReceiveMessage() {
            @Override
            public void getMsg(JSONObject json) {
                if(json == null){
                    return;
                }
                try {
                    int code = json.getInteger("code");
                    JSONObject data = null;
                    // A positive code means a roll call is due and carries para; otherwise the
                    // message "nolearn" pauses playback and a dialog closes the screen once
                    // confirmed.
                    if(code > 0){//需要签到
                        data = json.getJSONObject("data");
                        if(data != null){
                            authPara = data.getString("para");
                        }
                    }else {
                        String msg  = json.getString("msg");
                        if("nolearn".equals(msg)){//禁止学习
                            detailPlayer.onVideoPause();
                            isPlay = false;
                            review_isPlay();
                            DialogAlertDialog.getInstance("提示", "您已被禁止学习，请联系管理员！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "");
                        }
                    }
                    // authIng is cleared only after a parsed response; an exception before this
                    // line leaves it set and retries the fetch in 50 seconds.
                    authIng = false;
                    if(data != null){
                        // The mere presence of rnd in data schedules a roll call; when data is
                        // null rnd stays at the 0 set above.
                        if(data.containsKey("rnd")){
                            rnd = data.getInteger("rnd");
                            //点名间隔固定为20秒
                            rnd = 20;
                        }else {
                            rnd = 0;
                        }
                    }
                    gainRnd = false;
                    LogUtil.i("rnd=======", rnd+"当前时间=="+Util.getCurrentDateStr());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessageDelayed(1001, 50 * 1000);
                }
            }

            @Override
            public void getErr(String err) {
                try {
                    // Retries in 50 s, whether or not the error text parses as JSON.
                    JSON.parseObject(err);
                    // The queued flag is cleared before retrying, so bindplay and the 60-second
                    // report may queue another fetch in the meantime.
                    if(authInfoTime == 1)
                    {
                        authInfoTime = 0;
                    }
                    handler.sendEmptyMessageDelayed(1001, 50 * 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    authInfoTime = 0;
                    handler.sendEmptyMessageDelayed(1001, 50 * 1000);
                }
            }
        });
    }

    /**
     * 课程被点击
     *
     */
    public void OnKeTap(LiveCatalogEntity model,int position) //课程和直播统一支持
    {
        // Called when a lesson in the list is tapped: playback pauses first, even if the same
        // lesson was tapped again.
        videoPlay = false;
        if(detailPlayer != null) {
            detailPlayer.onVideoPause();
        }

        isFinish = false;//播放完成后自动获取课程
        // Tapping the already selected lesson only pauses; nothing is reloaded.
        if(selectIndex ==  position)//当前选中相同的
        {
            return;
        }
        review_selectIndex(position);
        isPlay = false;
        setIsAutoplay(false);

        // Time counters and the roll-call point are cleared so the new lesson starts from the
        // server's position, then loadCourseDetail rebuilds everything.
        currentLearnTime = 0;
        currentTime = 0;
        rnd = 0;
        catalogId  = data6liveCatalogEntities.get(position).CatalogId;
        loadCourseDetail();//重新获取数据、并设置播放
    }

    private void setIsAutoplay(boolean autoplay){
        isAutoplay = autoplay;
        // Trial viewing always starts from 0 whatever the flag; otherwise playback starts only
        // when autoplay is true, at currentLearnTime, for example 240 seconds becomes 240000 ms.
        if(isTrySee){
            detailPlayer.setSeekOnStart(0);
            detailPlayer.startPlayLogic();
        }else {
            if(isAutoplay){
                detailPlayer.setSeekOnStart(currentLearnTime*1000);
                detailPlayer.startPlayLogic();
            }
        }
    }

    /*开始学习
 * */
    private void _learnStart()
    {
        // Tells the server a study session began for the loaded lesson; the response is not read.
        if(courseInfo == null || courseInfo.CatalogInfo == null || courseInfo.CatalogInfo.CatalogId==0)
        {
            return;
        }

        int catalogid = courseInfo.CatalogInfo.CatalogId;

        String url = "/api/ke/learn/" + CourseId + "/" + catalogid + "/start";

        Map<String, String> params = new HashMap<String, String>();
        params.put("planId",planId+"");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, params,  new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }
    /*暂停学习
 * */
    private void _learnStop()
    {
        // Tells the server study stopped; unlike start, no plan id is sent, and the response is
        // only logged.
        if(courseInfo == null || courseInfo.CatalogInfo == null || courseInfo.CatalogInfo.CatalogId==0)
        {
            return;
        }
        int catalogid = courseInfo.CatalogInfo.CatalogId;
        String url = "/api/ke/learn/" + CourseId + "/" + catalogid + "/stop";

        NetManager netManager = new NetManager(context);
        netManager.get("", url, new HashMap<String, String>(),  new StringCallback() {
                    @Override
                    public void onSuccess (Response<String> response)
                        {
                            LogUtil.i(Tag, "学习暂停--"+response.body());
                        }
        });
    }
    /*更新学习时长
 * */
    private void _learnDuration(final boolean review)
    {
        // Sends the current position from the duration field; review true also recomputes the
        // learn rate and attendance from the reply, review false (used by onPause) ignores the
        // reply.
        if(courseInfo == null || courseInfo.CatalogInfo == null || courseInfo.CatalogInfo.CatalogId==0)
        {
            return;
        }

        String url = "/api/ke/learn/" + CourseId + "/" + courseInfo.CatalogInfo.CatalogId;

        Map<String, String> params = new HashMap<String, String>();
        params.put("duration",duration+"");
        params.put("planId",planId+"");
        NetManager netManager = new NetManager(context);

        netManager.get("", url, params,  new StringCallback() {
                    @Override
                    public void onSuccess (Response<String> response)
                    {
                    try {
                        JSONObject json = JSON.parseObject(response.body());
                        int Result = json.getInteger("code");
                        if(review)
                        {
                            JSONObject data = json.getJSONObject("data");
                            if (Result > 0 && data!=null) {
                                if(courseInfo != null && courseInfo.CatalogInfo!=null && courseInfo.CatalogInfo.IsNeedLeard && !courseInfo.CatalogInfo.Finished) {
                                    int duration = json.getJSONObject("data").getInteger("duration");
                                    // A SetDuration of 0 returns before the division; otherwise
                                    // the server's duration gives the rate, for example 300 of 600
                                    // is 50.
                                    if(courseInfo.CatalogInfo.SetDuration == 0){
                                        return;
                                    }
                                    learnRate = duration / (double)courseInfo.CatalogInfo.SetDuration * 100;
                                    // review_attendance then rewrites learnRate from the local
                                    // duration field and refreshes the label.
                                    if (courseInfo.CatalogInfo.AuthInterval >= courseInfo.CatalogInfo.SetAuthInterval) {
                                        attendance = 100;
                                        review_attendance(attendance);
                                    } else {
                                        attendance = Util.toFixed2Double((double) courseInfo.CatalogInfo.AuthInterval / courseInfo.CatalogInfo.SetAuthInterval * 100);
                                        review_attendance(attendance);
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, ex.getMessage());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url, response.body());
                }
            });
    }

    /**
     * Values stored in isVideo; MEDIA_AUDIO turns on the myAudio updates in onProgress.
     */
    static final int MEDIA_VIDEO = 1;
    static final int MEDIA_AUDIO = 2;

    private void _getCourseList()
    {
    }

    private void showView()
    {
        // Fills the header labels and then pushes the loaded data into the fragments; courseInfo
        // must already be loaded.
        tv_coursename.setText(courseInfo.coursename);
        tv_looknum.setText("累计观看："+courseInfo.LookNum+"次");
        tv_keJianText.setText(keJianText);

        setTrainingDetailFragmentContent();

        setReplyListFragmentContent();
    }

    //播放状态改变
    private void review_isPlay()
    {
        // Keeps the detail fragment's play state in step with isPlay; the fragment must exist.
        trainingDetailFragment.setIsPlay(isPlay);
    }

    //时长改变
    private void review_duration(String str)
    {

    }
    //出勤率改变
    private void review_attendance(double attendance)
    {
        // The learn rate is recomputed from the duration field, for example 300 of SetDuration 600
        // gives 50.00; attendance is shown only at 100 and "计算中" otherwise. A SetDuration of 0
        // gives Infinity or NaN from the double division rather than an exception.
        double rate = duration / (double)courseInfo.CatalogInfo.SetDuration * 100;
        learnRate = Util.toFixed2Double(rate);
        tv_learnRate.setText("已学："+ Util.toFixed2(rate)+"%"+" ｜ "+"到课率："+(learnRate==100?attendance:"计算中")+(learnRate==100?"%":""));
    }

    //学习率改变
    private void review_learnRate(double rate)
    {
        // Rounds the given rate and shows it; attendance appears only once the rounded rate equals
        // 100.
        learnRate = Util.toFixed2Double(rate);
        tv_learnRate.setText("已学："+ learnRate+"%"+" ｜ "+"到课率："+(learnRate==100?attendance:"计算中")+(learnRate==100?"%":""));
    }

    //切换选中课程
    private void review_selectIndex(int index)
    {
    }
    /*自动关闭课程
**/
    private void bindAutomaticClose()
    {
    }
    /*取消自动关闭课程
**/
    private void bindCancelTap()
    {
        resetRnd();
    }

    /*点名提示弹窗
    **/
    private void showBouncedDialog(){
        // Shows the roll-call notice about random face-recognition checks; playback starts only
        // when its button calls bindBouncedTap.
        isBounced = true;
        DialogAlertDialog.getInstance("温馨提示","根据政府监管要求，在课程学习过程中需要对学员进行随机人脸识别点名，并据此形成您在本课程学习过程中的到课率。请您注意点名提示，及时通过人脸拍照接受点名，切勿使用照片或利用其它工具参加点名，以免学习记录无效！","我知道了", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                       bindBouncedTap();
                    }
                }
        ).show(getSupportFragmentManager(), "");
    }
    //是否取消点名
    private boolean isTJShowRollCall = false;//是否显示提交点名
    private boolean isShowRollCall = false;//是否显示点名

    private void review_isTJShowRollCall()
    {
    }

    /*是否显示点名
    **/
    private void review_isShowRollCall()
    {
    }
    private void bindTjCancelTap()
    {
        isTJShowRollCall = false;
        review_isTJShowRollCall();
        resetRnd();
    }
    private void bindBouncedTap()
    {
        // Starts playback after the notice, resuming at the learning time when it is above 0, for
        // example 240 seconds seeks to 240000 ms.
        videoPlay = true;
        isPlay = true;

        if(currentLearnTime>0) {
            detailPlayer.setSeekOnStart(currentLearnTime*1000);
        }
        detailPlayer.startPlayLogic();

        review_isPlay();
        isBounced = false;
        review_isBounced();
    }

    /**
     * Audio playback record filled from onProgress: buffered progress and the previous duration
     * value in seconds.
     */
    class MyAudio
    {
        public int currentTime = 0;
        public int duration = 0 ;
    }

    /**
     * Passes a global number entered in the go dialog to the reply fragment, which loads that
     * course.
     */
    private void loadKeByGlobalNo(String globalNo) {
        replyListFragment.loadKeByGlobalNo(globalNo);
    }
    private void showGoView() {
        DialogGo.getInstance(new DialogGo.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(String globalNo) {
                loadKeByGlobalNo(globalNo);
            }
        }).show(getSupportFragmentManager(), "");
    }

    private void review_isBounced()
    {
    }

    private void review_VideoUrl(String videoUrl)
    {
    }

    private void bindOnStop()
    {
    }

    private void bindPlayTap()
    {
    }

    private void bindSuccess(int action)
    {
        // Counts one more completed roll call unless the action is 3; for example 2 of 4 becomes 3
        // of 4 and attendance 75.
        if(action != 3){
            courseInfo.CatalogInfo.AuthInterval++;
            if (courseInfo.CatalogInfo.AuthInterval >= courseInfo.CatalogInfo.SetAuthInterval) {
                attendance = 100;
            } else {
                attendance = Util.toFixed2Double((double) courseInfo.CatalogInfo.AuthInterval / courseInfo.CatalogInfo.SetAuthInterval * 100);
            }
            review_attendance(attendance);
        }
    }

    /**
     * Kept so onPause can stop the dialog's timer and dismiss it.
     */
    DialogRollCall2New dialogRollCall2New;

    /**
     * Runs the roll-call steps on the main thread, dispatching on msg.what: fetch auth info,
     * request a roll call, check the camera, and show the no-permission or camera dialog.
     */
    class MyHandler extends Handler {
        private final WeakReference<TrainingAVDetailActivity> mActivty;

        public MyHandler(TrainingAVDetailActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mActivty != null) {
                if (msg.what==(MESSAGE_authInfo)) {//授权考勤
                    _authInfo();
                }else if(msg.what == MESSAGE_planAuth) {//开始点名
                    // Message.getData creates an empty bundle when none was set, so a message
                    // without an offset yields 0 here.
                    Bundle bundle = msg.getData();
                    if(bundle == null){
                        _planAuth(0);
                    }else {
                        int currentTime = bundle.getInt("currentTime+");
                        _planAuth(currentTime);
                    }
                }else if(msg.what == MESSAGE_showModelAuth){
                    Bundle bundle = msg.getData();
                    if(bundle == null) return;

                    // Playback is paused before the camera check so nothing runs behind the
                    // dialog.
                    detailPlayer.onVideoPause();
                    try {
                        final String authstr = bundle.getString("authInfo");
                        LogUtil.e(Tag, authstr);

                        isShowRollCall = true;//当前界面是否显示弹窗提示

                        //是否在全屏，延迟显示原因   isFullScreen = false;触发的onClickStartIcon事件调用停止(会取消点名)
                        if (detailPlayer.isIfCurrentIsFullscreen()) {
                            detailPlayer.onBackFullscreen();
                        }
                        detailPlayer.onVideoPause();
                        // Without camera permission the no-permission dialog follows in 500 ms and
                        // carries the auth payload; with it the camera dialog follows in 3
                        // seconds.
                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean isPermission) {
                                if(!isPermission){//没有权限显示提示弹窗
                                    RecordToDbUtils.record(context, Constants_LearnCourse.type_popwindow_rollcall_noPermistion, "点名，没有打开摄像头或存储权限");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("authInfo", authstr);
                                    Message message = Message.obtain();
                                    message.what = MESSAGE_showDailog_noPermistion_resetRnd;
                                    message.setData(bundle);
                                    handler.sendMessageDelayed(message, 500);
                                }else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("authInfo", authstr);
                                    Message message = Message.obtain();
                                    message.what = MESSAGE_showModelAuthView;
                                    message.setData(bundle);
                                    handler.sendMessageDelayed(message, 3 * 1000);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if(msg.what == MESSAGE_showDailog_noPermistion){
                    // Only informs and records the tap; it does not ask for permission again.
                    DialogAlertDialog.getInstance("提示", "请打开摄像头权限，否则将影响学习点名",
                            new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    RecordToDbUtils.record(context, Constants_LearnCourse.type_button_click,"没有打开摄像头或存储权限，不能点名，弹窗点了确定按钮");
                                }
                            }
                    ).show(getSupportFragmentManager(), "");
                }
                else if(msg.what == MESSAGE_showDailog_noPermistion_resetRnd){
                    // Confirming asks for the camera again: if granted and a payload was carried,
                    // the camera dialog follows in 2 seconds; if denied, resetRnd schedules the
                    // next auth-info fetch.
                    final String authstr = msg.getData().getString("authInfo");
                    LogUtil.e(Tag, authstr);
                    DialogAlertDialog.getInstance("提示", "请打开摄像头权限，否则将影响学习点名",
                            new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    RecordToDbUtils.record(context, Constants_LearnCourse.type_button_click,"没有打开摄像头或存储权限，不能点名，弹窗点了确定按钮");
                                    //弹窗显示时获取权限
                                    PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                                        @Override
                                        public void onFinish(boolean isPermission) {
                                            if(isPermission){
                                                if(TextUtils.isEmpty(authstr)){
                                                    return;
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putString("authInfo", authstr);
                                                Message message = Message.obtain();
                                                message.what = MESSAGE_showModelAuthView;
                                                message.setData(bundle);
                                                handler.sendMessageDelayed(message, 2 * 1000);
                                            }else {
                                                resetRnd();
                                            }
                                        }
                                    });
                                }
                            }
                    ).show(getSupportFragmentManager(), "");
                }
                else if(msg.what == MESSAGE_showModelAuthView) {
                    final String authInfo = msg.getData().getString("authInfo");
                    LogUtil.e(Tag, authInfo);
                    if(TextUtils.isEmpty(authInfo)){
                        return;
                    }

                    // The payload is the whole roll-call response, so the fields sit under data;
                    // an empty payload returns before parsing.
                    JSONObject data = JSON.parseObject(authInfo).getJSONObject("data");
                    String sign = data.getString("sign");
                    String groupid = data.getString("groupid");
                    String timestamp = data.getString("timestamp");
                    String args = data.getString("args");
                    int countdown = data.getIntValue("countdown");
                    String failtip = data.getString("failtip");
                    int signtype = data.getIntValue("signtype");
                    String vcode = data.getString("vcode");

                    // authmodel 2 is set before the dialog opens so its submit and cancel handlers
                    // resume playback at the learning time.
                    detailPlayer.setIfCurrentIsFullscreen(false);
                    authmodel = 2;
                    detailPlayer.onVideoPause();

                    dialogRollCall2New = DialogRollCall2New.getInstance(sign,groupid,timestamp,args,
                            countdown,failtip,signtype,planId,vcode,
                            new DialogRollCall2New.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick(int state) {
                                    // Submitting resumes playback, schedules the next fetch and,
                                    // unless the state is 3, counts one more roll call toward
                                    // attendance.
                                    isShowRollCall = false;

                                    if (authmodel == 2) {
                                        detailPlayer.setSeekOnStart(currentLearnTime * 1000);
                                        detailPlayer.startPlayLogic();
                                        isPlay = true;

                                        review_isPlay();
                                    }

                                    resetRnd();

                                    if(state != 3) {
                                        courseInfo.CatalogInfo.AuthInterval++;
                                        if (courseInfo.CatalogInfo.AuthInterval >= courseInfo.CatalogInfo.SetAuthInterval) {
                                            attendance = 100;
                                            review_attendance(attendance);
                                        } else {
                                            attendance = Util.toFixed2Double((double) courseInfo.CatalogInfo.AuthInterval / courseInfo.CatalogInfo.SetAuthInterval * 100);
                                            review_attendance(attendance);
                                        }
                                    }
                                }
                            }, new DialogRollCall2New.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                    // Cancelling resumes and reschedules but counts nothing.
                                    isShowRollCall = false;

                                    if (authmodel == 2) {
                                        detailPlayer.setSeekOnStart(currentLearnTime * 1000);
                                        detailPlayer.startPlayLogic();
                                        isPlay = true;
                                        review_isPlay();
                                    }

                                    resetRnd();
                                }
                            }, new DialogRollCall2New.OnAutomaticCloseListener() {
                                @Override
                                public void onCloseListener() {
                                    // When the dialog times out, a missed roll-call notice is
                                    // shown; playback resumes and the next fetch is scheduled only
                                    // after it is confirmed.
                                    isShowRollCall = false;
                                    DialogAlertDialog.getInstance("点名延误提示", "您于“" + Util.getDateMinuteToday() + "”错过了一次点名机会，请点击“确定”，继续学习课程，不要错过下次点名！",
                                            new DialogAlertDialog.OnSubmitClickListener() {
                                                @Override
                                                public void onSubmitClick() {
                                                    resetRnd();

                                                    detailPlayer.setSeekOnStart(currentLearnTime * 1000);
                                                    detailPlayer.startPlayLogic();
                                                    isPlay = true;
                                                    review_isPlay();
                                                }
                                            }
                                    ).show(getSupportFragmentManager(), "");
                                }
                            }, new DialogRollCall2New.OnCameraInitListener() {
                        @Override
                        public void init(int state) {
                            // A non-zero camera state is handled like no roll call: the next fetch
                            // is scheduled and playback resumes at the learning time.
                            if(state != 0){//没有权限不显示弹窗,直接当做没有点名弹窗
                                resetRnd();

                                detailPlayer.setSeekOnStart(currentLearnTime * 1000);
                                detailPlayer.startPlayLogic();
                                isPlay = true;
                                review_isPlay();
                            }
                        }
                    });
                    dialogRollCall2New.show(getSupportFragmentManager(), "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_keJianText://课件
                go2KejianActivity();
                break;
            case R.id.tv_go://点击去查看课程
                showGoView();
                break;
        }
    }

    private void go2KejianActivity() {
        Intent intent = new Intent();
        intent.setClass(context, KejianActivity.class);
        // Opens the courseware list for the loaded course; courseInfo must be loaded first.
        intent.putExtra("courseId", courseInfo.CourseId);
        startActivity(intent);
    }

    private void _showModelAuth(JSONObject json) {
        LogUtil.e(Tag, "func: _showModelAuth    "+json.toJSONString());

        if(json == null){
            resetRnd();
            return;
        }
        // A response without data or with an empty sign cancels this roll call and schedules the
        // next fetch instead.
        JSONObject data = json.getJSONObject("data");
        if(data == null || !data.containsKey("sign")){
            resetRnd();
            return;
        }

        String sign = data.getString("sign");
        if(TextUtils.isEmpty(sign))
        {
            resetRnd();
            return;
        }

        LogUtil.e(Tag, "func: _showModelAuth    "+sign);
        boolean isFullScreen = this.isFullScreen;

        LogUtil.i(Tag, "去调点名界面");
        Message message = Message.obtain();
        message.what = MESSAGE_showModelAuth;
        Bundle bundle = new Bundle();
        bundle.putString("authInfo", json.toJSONString());
        message.setData(bundle);
        // The whole response is handed on as JSON text and shown one second later through
        // MESSAGE_showModelAuth.
        handler.sendMessageDelayed(message, 1000);
    }

    @Override
    protected void onPause() {
        // Pauses whichever player is current, full-window or inline, through getCurPlay.
        getCurPlay().onVideoPause();
        // A pending or open roll-call dialog is stopped and dismissed, since its countdown should
        // not run while the screen is away.
        if(isShowRollCall){
            isShowRollCall = false;

            if(dialogRollCall2New != null){
                dialogRollCall2New.stopTimer();
                dialogRollCall2New.dismiss();
            }
            review_isShowRollCall();
        }
        LogUtil.i(Tag, "页面关闭==onUnload== "+"计划id="+planId+"课程id="+CourseId+"小节id="+catalogId);
        // The stop request is sent only while playing; the duration report below is always sent,
        // without reading its reply.
        if(isPlay)
            _learnStop();//暂停学习
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _learnDuration(false);//更新学习时长
        isPause = true;
        // Roll-call state is cleared here, but messages already queued on the handler stay queued.
        rnd = 0;
        authInfoTime = 0;
        authIng = false;

        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity+Constants_LearnCourse.type_activity_avdetail_leave,""+CourseId);

        // Posts an event so other screens can refresh their learning list.
        EventBus.getDefault().post(new MessageEvent("Message_refresh_getLearning"));
        super.onPause();
    }

    private boolean isPause;

    @Override
    protected void onResume() {
        // Resumes whichever player is current, with false as the seek flag passed to
        // onVideoResume.
        getCurPlay().onVideoResume(false);
        super.onResume();
        isPause = false;
        // The screen stays on only while this activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RecordToDbUtils.record(context, Constants_LearnCourse.type_activity+Constants_LearnCourse.type_activity_avdetail_entry,""+CourseId);

    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null)
        {
            // Back first returns the screen to portrait; when the player leaves full-window mode,
            // that press is consumed.
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this))
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued roll-call and auth messages are removed so none runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // The player is released at destroy time.
        getCurPlay().release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While a roll call is pending, any rotation is forced back to portrait and the player
        // ignores it.
        if(isShowRollCall){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    private void resolveNormalVideoUI() {
        // The inline player hides its own title and back button, since the screen's title bar
        // provides them.
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * 获取当前的视频播放
     *
     * @return 当前播放视频
     */
    private GSYVideoPlayer getCurPlay() {
        // Returns the full-window player when one is showing, otherwise the inline player, so
        // lifecycle calls reach the visible one.
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }
}
