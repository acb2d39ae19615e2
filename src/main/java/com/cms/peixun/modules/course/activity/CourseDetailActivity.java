/*
 * Shows one lecture, either a live session or an on-demand video, together with its reply thread.
 * onCreate reads the lecture id and the logged-in user id, builds the views, then requests the
 * lecture info. The request's callback fills lectureInfo, hostUser and video, works out whether
 * the live button should be enabled, and calls showView. showView picks the live or video header
 * and creates the detail and reply fragments in a two-page pager. tabIndex is set by the tab
 * clicks and tells the pull-to-refresh handlers whether to reload replies or just close the
 * refresh. Replies typed in the bar, recorded as audio, or returned from ReplyActivity are all
 * handed to the reply fragment to send.
 */
package com.cms.peixun.modules.course.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.lecture.LectureInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.CommonLazyFragmentPagerAdapter;
import com.cms.peixun.modules.course.fragment.CourseReplyListFragment;
import com.cms.peixun.modules.course.fragment.DetailFragment;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.TabView2;
import com.jalmerex.LandLayoutVideo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 课程页、直播页
 */
public class CourseDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Wraps the whole page. The tab handlers switch its mode so that pull-up paging is offered
     * only on the reply tab.
     */
    PullToRefreshScrollView pullToRefreshScrollView;

    TabView2 tabview;
    AutoHeightViewPager viewPager;
    ReplyBarView2 replyBarView;
    RelativeLayout rl_living;
    RelativeLayout rl_vod;
    TextView tv_bindleadCourse;
    ImageView iv_cover;
    LandLayoutVideo detailPlayer;
    TextView tv_living_type;
    TextView tv_time;
    TextView tv_Title;
    TextView tv_LectureId;
    /**
     * Set when the activity instance is built, so the anonymous listeners and the network callback
     * below can use it as their Context.
     */
    Context context = this;
    FragmentManager fm;
    //是否预告
    boolean isYugao = true;
    private CommonLazyFragmentPagerAdapter adapter;
    /**
     * Comes from the "lectureId" extra and goes straight into the info request URL; it is 0 when
     * the extra is missing.
     */
    int lectureId = 0;
    /**
     * showView compares this with AnchorUserId to decide whether the viewer is the host. It is 0
     * when no login id is stored.
     */
    int myid = 0;
    /**
     * Null until the info request succeeds. showView reads it, and so do the reply branches that
     * build URLs from LectureId.
     */
    LectureInfoModel lectureInfo = null;
    KeTeacherInfoModel hostUser = null;
    /**
     * Filled only for lecture types 2 and 4, from the response's data4 object.
     */
    LiveCatalogEntity video = null;
    List<BasePageTitleLazyFragment> fragmentList = new ArrayList<>();
    DetailFragment detailFragment = null;
    CourseReplyListFragment replyListFragment = null;
    /**
     * 0 for the detail tab and 1 for the reply tab. Both pull handlers read it to choose what to
     * do.
     */
    int tabIndex = 0;
    List<String> usersScopeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        lectureId = getIntent().getIntExtra("lectureId", 0);
        myid = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

        // initView must run before the request so the views exist by the time the asynchronous
        // callback calls showView.
        initView();
        _lectureInfo();
    }

    private void initView() {
        rl_living = findViewById(R.id.rl_living);
        rl_vod = findViewById(R.id.rl_vod);
        tv_living_type = findViewById(R.id.tv_living_type);
        tv_time = findViewById(R.id.tv_time);
        tv_Title = findViewById(R.id.tv_Title);
        tv_LectureId = findViewById(R.id.tv_LectureId);

        viewPager = (AutoHeightViewPager) findViewById(R.id.view_pager);
        viewPager.setNoScroll(false);
        // Kept for the pager adapter that showView builds.
        fm = getSupportFragmentManager();

        tabview = (TabView2) findViewById(R.id.tabview);
        tabview.setOnTabClickListener(new TabView2.OnTabClickListener() {
            @Override
            public void onLeftClickListener() {
                if (detailFragment == null) return;
                tabIndex = 0;
                viewPager.setCurrentItem(0);
                // detailFragment and replyListFragment are set only in showView, so the tabs do
                // nothing until the lecture info has loaded.
                detailFragment.resetHeight();
                // The reply bar belongs only to the reply tab. PULL_FROM_START turns off pull-up
                // paging, since the detail tab has nothing more to load.
                replyBarView.setVisibility(View.GONE);
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onRightClickListener() {
                if (replyListFragment == null) return;
                tabIndex = 1;
                viewPager.setCurrentItem(1);
                replyListFragment.resetHeight();
                replyBarView.setVisibility(View.VISIBLE);
                // BOTH lets pull-down reload the replies and pull-up fetch the next page.
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

        replyBarView = (ReplyBarView2) findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String str_content) {
                // Blank text is dropped here, so the fragment never receives an empty text reply;
                // the audio path below has no such check.
                if (TextUtils.isEmpty(str_content)) return;
                replyListFragment.bindInputSendReply(str_content);
            }
        });
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String audioPath) {
                replyListFragment.bindInputSendReply("", audioPath);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                // ReplyActivity comes back through onActivityResult with REQUEST_reply, which
                // routes the result to onUserInputConfirm.
                Intent intent = new Intent();
                intent.setClass(context, ReplyActivity.class);
                intent.putExtra("content_tip", "回复内容");
                intent.putExtra("title", "回复");
                startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // On the reply tab, the fragment's reload ends the refresh through the
                // OnLoadFinishListener passed to it in showView.
                if (tabIndex == 1) {
                    replyListFragment.reloadReplyList();
                } else {
                    // The detail tab has nothing to refresh, so the pull spinner is simply closed
                    // after a 500 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (tabIndex == 1) {
                    // Paging ends the same way, through the fragment's finish listener.
                    replyListFragment.loadReplyListNext();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and only REQUEST_reply is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_reply:
                    onUserInputConfirm(data);
            }
        }
    }

    /**
     * Turns ReplyActivity's result into a request path and a form map, chosen by the "type" extra,
     * then lets the reply fragment send it. For example, type "editComment" with replyId 7 and an
     * intent extra commentId 12 gives "/Lecture/CommentEdit/12" with replyId "7" in the body. A
     * null or unknown type falls through to the last branch, which is a new reply on the lecture
     * itself.
     */
    private void onUserInputConfirm(Intent data) {
        Bundle bundle = data.getExtras();
        String requestURL = "";
        // With no extras, nothing is sent.
        if (bundle == null)
            return;

        String attachmentIds = bundle.getString("attachmentIds");
        String content = bundle.getString("content");
        String type = bundle.getString("type");
        // getLong gives 0 when the key is missing.
        long replyId = bundle.getLong("replyId");
        HashMap<String, String> map = new HashMap<String, String>();
        // "reference" quotes an existing reply. The reply id goes in the path, and attachments use
        // the key attachmentIds rather than the "attach" key the other branches use.
        if (!TextUtils.isEmpty(type) && type.equals("reference")) {
            requestURL = "/Lecture/ReplyRef/" + replyId;
            map.put("attachmentIds", attachmentIds);
            map.put("replyHtml", content);
            map.put("smsRemindReplyer", "false");
            map.put("smsRemindUserIds", "");
        } else if (!TextUtils.isEmpty(type) && type.equals("add")) {
            map.put("replyid", "" + replyId);
            map.put("attach", attachmentIds);
            map.put("replyHtml", content);
            map.put("smsRemindReplyer", "false");
            map.put("smsRemindUserIds", "");
            requestURL = "/Lecture/ReplyComment/";
        } else if (!TextUtils.isEmpty(type) && type.equals("editReply")) {
            // The path uses the lecture id and the reply id goes in the body, so lectureInfo must
            // already be loaded.
            requestURL = "/Lecture/ReplyEdit/" + lectureInfo.LectureId;
            map.put("attach", attachmentIds);
            map.put("replyHtml", content);
            map.put("replyId", "" + replyId);
        } else if (!TextUtils.isEmpty(type) && type.equals("editComment")) {
            // commentId is read from the intent itself rather than from the bundle, and defaults
            // to 0.
            int commentId = data.getIntExtra("commentId", 0);
            requestURL = "/Lecture/CommentEdit/" + commentId;
            map.put("replyId", "" + replyId);
            map.put("newComment", content);
            map.put("replyHtml", content);
            map.put("attach", attachmentIds);
        } else {
            // A new reply sends the content as both replyHtml and replyText.
            map.put("attach", attachmentIds);
            map.put("replyHtml", content);
            map.put("replyText", content);
            map.put("smsRemindReplyer", "false");
            map.put("smsRemindUserIds", "");
            requestURL = "/Lecture/Reply/" + lectureInfo.LectureId;
        }
        replyListFragment._requestResultsReply(requestURL, map);
    }

    /**
     * Fetches the lecture info and works out the display state, then calls showView. If the code
     * is not positive, or anything in the parsing throws, the error is only printed and the screen
     * keeps its unfilled layout.
     */
    private void _lectureInfo() {
        String requestURL = "/api/lecture/lecture/" + lectureId + "/info";
        new NetManager(context).get("", requestURL, new HashMap<>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // getInteger returns an Integer, so a missing code fails on unboxing and is
                    // caught below.
                    int code = jsonObject.getInteger("code");
                    if (code > 0) {
                        lectureInfo = JSON.parseObject(jsonObject.getJSONObject("data")
                                .toJSONString(), LectureInfoModel.class);

                        // An empty PosterContents gives an empty list. Arrays.asList returns a
                        // fixed-size list backed by the array.
                        String[] usersScope = new String[0];
                        if (!TextUtils.isEmpty(lectureInfo.PosterContents))
                            usersScope = lectureInfo.PosterContents.split("//|//|.//|//|");
                        usersScopeList = Arrays.asList(usersScope);
                        //主播信息
                        hostUser = JSON.parseObject(jsonObject.getJSONObject("data3")
                                .toJSONString(), KeTeacherInfoModel.class);
                        // Reset to false before the checks, so only live types (1 and 3) that have
                        // a StartTime can be marked live.
                        lectureInfo.IsLiveIng = false;//是否直播中
                        if (lectureInfo.LectureType == 1 || lectureInfo.LectureType == 3) {//在线直播|3-视频直播
                            if (!TextUtils.isEmpty(lectureInfo.StartTime)) {//直播
                                long start = Util.getDataLong(lectureInfo.StartTime);
                                long end = Util.getDataLong(lectureInfo.EndTime);

                                Date date = new Date();
                                long now = date.getTime();
                                long start_between = start - now;
                                // The button is live when StartTime is at most half an hour
                                // ahead: 1800 * 1000 = 1,800,000 ms. With start 10:00, now 09:45
                                // gives 900,000 and true. Otherwise it is live whenever EndTime is
                                // still after now; now 10:05 gives a negative gap and the end time
                                // decides.
                                if (start_between <= 1800 * 1000 && start_between > 0) { //直播前半小时
                                    lectureInfo.IsLiveIng = true;
                                } else if (end - now > 0) {//直播中
                                    lectureInfo.IsLiveIng = true;
                                }
                            }
                        }
                        // Types 2 and 4 take their playable URL from data4. If data4 is missing,
                        // the parse throws and showView is never reached.
                        if (lectureInfo.LectureType == 2 || lectureInfo.LectureType == 4) {//2视频点播
                            video = JSON.parseObject(jsonObject.getJSONObject("data4")
                                    .toJSONString(), LiveCatalogEntity.class);
                            lectureInfo.VideoUrl = video.VideoUrl;
                        }
                        // Attachment holds data2 as a raw JSON string and is not parsed here.
                        lectureInfo.Attachment = jsonObject.getString("data2");
                        showView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the header and the pager from lectureInfo. Types 1 and 3 get the live header with a
     * cover and a start or join button. Any other type gets the video player. Each fragment is
     * created only once, but the adapter is rebuilt on every call.
     */
    private void showView() {
        if (lectureInfo.LectureType == 1 || lectureInfo.LectureType == 3) {//在线直播|3-视频直播
            rl_living.setVisibility(View.VISIBLE);
            rl_vod.setVisibility(View.GONE);
            tv_bindleadCourse = (TextView) findViewById(R.id.tv_bindleadCourse);
            // The host sees a start-live button. Other viewers see a join button only while
            // isYugao holds; otherwise it is hidden.
            if (lectureInfo.AnchorUserId == myid) {//如果是主播
                tv_bindleadCourse.setVisibility(View.VISIBLE);
                tv_bindleadCourse.setText("开始直播");
                tv_bindleadCourse.setOnClickListener(this);
                // setClickable(false) has to come after setOnClickListener, because setting a
                // listener makes an Android view clickable again.
                if (!lectureInfo.IsLiveIng) {//不是直播状态
                    tv_bindleadCourse.setBackgroundColor(getColor(R.color.grey));
                    tv_bindleadCourse.setClickable(false);
                } else {//直播状态设置为正常颜色、可以点击
                    tv_bindleadCourse.setBackgroundColor(getColor(R.color.color_blue));
                    tv_bindleadCourse.setClickable(true);
                }
            } else {//如果是非主播
                if (isYugao) {//预告 显示可以参加课程按钮
                    tv_bindleadCourse.setVisibility(View.VISIBLE);
                    tv_bindleadCourse.setText("参加课程");
                    tv_bindleadCourse.setOnClickListener(this);
                    if (!lectureInfo.IsLiveIng) {//如果不是直播中
                        tv_bindleadCourse.setBackgroundColor(getColor(R.color.grey));
                        tv_bindleadCourse.setClickable(false);//无法点击
                    } else {
                        tv_bindleadCourse.setBackgroundColor(getColor(R.color.color_blue));
                        tv_bindleadCourse.setClickable(true);
                    }
                } else {
                    tv_bindleadCourse.setVisibility(View.GONE);
                }
            }
            // The cover URL is the server base joined with the relative ImgUrl.
            iv_cover = (ImageView) findViewById(R.id.iv_cover);
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + lectureInfo.ImgUrl, iv_cover);
        } else {//2视频点播
            rl_vod.setVisibility(View.VISIBLE);
            rl_living.setVisibility(View.GONE);
            initVideo();
        }
        if (lectureInfo.LectureType == 1 || lectureInfo.LectureType == 3) {//在线直播|3-视频直播 时
            tv_living_type.setVisibility(View.VISIBLE);
            if (lectureInfo.IsLiveIng) {
                tv_living_type.setText("直播");
                tv_living_type.setBackgroundColor(getColor(R.color.red));
            } else {
                // For a live type that is not live, only the text changes and the background keeps
                // its layout value.
                tv_living_type.setText("预告");
            }
            tv_time.setVisibility(View.VISIBLE);
            // Prints StartTime and EndTime exactly as the server sent them.
            tv_time.setText("直播时间 " + lectureInfo.StartTime + "至" + lectureInfo.EndTime);
        } else {//视频点播隐藏
            tv_living_type.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        }
        tv_Title.setText(lectureInfo.Subject);
        tv_LectureId.setText("直播编号 " + lectureInfo.LectureId);

        //reload data and ui
        if (detailFragment == null) {
            detailFragment = DetailFragment.getInstance(viewPager, lectureInfo
                    , hostUser, 0);
            fragmentList.add(detailFragment);
        }
        if (replyListFragment == null) {
            // Given page index 1. onFinish closes the refresh started by either pull direction on
            // the reply tab.
            replyListFragment = CourseReplyListFragment.getInstance(viewPager
                    , lectureInfo, 1
                    , new CourseReplyListFragment.OnLoadFinishListener() {
                        @Override
                        public void onFinish() {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    });
            fragmentList.add(replyListFragment);
        }

        adapter = new CommonLazyFragmentPagerAdapter(fm, fragmentList);
        viewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps both fragments alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Sets up the on-demand player with a cover thumbnail and lectureInfo.VideoUrl, which
     * _lectureInfo copied from data4 for types 2 and 4.
     */
    private void initVideo() {
        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + lectureInfo.ImgUrl, imageView);
        //适配旋转
        //增加title
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // setCacheWithPlay caches the stream while it plays. setNeedLockFull shows a lock control
        // in full screen. With setRotateViewAuto(false), the view does not follow the device
        // sensor.
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setIsTouchWigetFull(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(lectureInfo.VideoUrl)
                .setCacheWithPlay(true)
                .setVideoTitle("")
                .build(detailPlayer);
        // Replaces the player's default fullscreen handler.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                detailPlayer.startWindowFullscreen(context, true, true);
            }
        });
    }

    /**
     * LivingActivity receives the lecture's CatalogId, not its LectureId, under the key
     * "catalogid".
     */
    private void bindleadCourse() {
        //进入直播室
        Intent intent = new Intent();
        intent.setClass(context, LivingActivity.class);
        intent.putExtra("catalogid", lectureInfo.CatalogId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // tv_bindleadCourse is the only view that registers this activity as its click listener.
        if (v.getId() == R.id.tv_bindleadCourse) {
            bindleadCourse();
        }
    }
}
