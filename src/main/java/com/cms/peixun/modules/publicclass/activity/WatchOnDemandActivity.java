/*
 * Plays one public class's recorded video. onCreate parses the courseInfo extra and reads CourseId
 * and catalogId. initView then fills in the title, course name and duration, and initVideo sets up
 * the player with the cover image and the video address. The activity lifecycle drives the player:
 * pause and resume are passed to the current player, and destroy releases all videos.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.publicclass.PublicClassArrangeModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.TitleBarView;
import com.jalmerex.LandLayoutVideo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

/**
 * 功能：在线学习点播页
 *
 */


public class WatchOnDemandActivity extends BaseFragmentActivity {
    Context context = this;

    PublicClassArrangeModel courseInfo;// 课程信息
    TitleBarView titleBarView;
    int CourseId;
    int catalogId;// 第一节 目录id
    LandLayoutVideo detailPlayer;
    String voiceTime;
    int currentTime = 0;
    int currentLearnTime = 0;
    TextView tv_coursename;
    TextView tv_duration;
    String totalDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_detail_watch_on_demand);

        // The courseInfo extra must hold JSON for PublicClassArrangeModel; initView and initVideo
        // read its fields.
        courseInfo = JSON.parseObject(getIntent().getStringExtra("courseInfo"), PublicClassArrangeModel.class);
        CourseId = getIntent().getIntExtra("CourseId", 0);
        catalogId = getIntent().getIntExtra("catalogId", 0);
        initView();
    }

    private void initView() {

        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The title shows the numeric course id, e.g. 学习课程(12).
        titleBarView.setTitle("学习课程(" + CourseId + ")");

        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        // The duration is formatted twice: as minutes and seconds for voiceTime and totalDuration,
        // and with formatSeconds for the visible label.
        voiceTime = Util.formatDurationMMSS(courseInfo.Duration);
        // Playback progress starts from the server's LearnDuration for both currentTime and
        // currentLearnTime.
        currentTime = courseInfo.LearnDuration;
        currentLearnTime = courseInfo.LearnDuration;
        totalDuration = voiceTime;
        tv_coursename.setText(courseInfo.CourseName);
        tv_duration.setText(Util.formatSeconds(courseInfo.Duration));
        initVideo();
    }

    private void initVideo() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 封面铺满并以中心点显示
        // ImgUrl is appended to the base address from Constants, so it is expected to be a path.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + courseInfo.ImgUrl, imageView);
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)// 设置视频占位背景
                .setIsTouchWiget(true)// 设置是否可以滑动调整。
                .setIsTouchWigetFull(true)// 全屏模式设置是否可以滑动调整
                .setRotateViewAuto(false)// 是否开启自动旋转
                .setLockLand(false)// 是否需要锁屏横屏全屏
                .setAutoFullWithSize(false)// 是否根据视频尺寸，自动选择竖屏全屏或者横屏全屏
                .setShowFullAnimation(false)// 设置是否使用全屏动画效果
                .setNeedLockFull(true)// 全屏时是否需要锁定屏幕功能
                .setUrl(courseInfo.VideoUrl)// 设置视频地址
                .setCacheWithPlay(true)// 是否边播边缓存
                .setVideoTitle("")// 设置视频标题
                .build(detailPlayer);// 加载
        // Sets the fullscreen button's click handler, which opens a fullscreen window with both of
        // its flags set to true.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPlayer.startWindowFullscreen(context, true, true);
            }
        });
    }

    /**
     * 屏幕配置变化时回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // getCurrentPlayer is used so the pause reaches the player that is showing, which may be
        // the fullscreen one.
        detailPlayer.getCurrentPlayer().onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        detailPlayer.getCurrentPlayer().onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players held by GSYVideoManager once this screen is destroyed, so playback
        // does not outlive it.
        GSYVideoManager.releaseAllVideos();
    }

}
