/*
 * Full-screen video player built on GSYVideoPlayer's StandardGSYVideoPlayer. onCreate picks the
 * source: either a serialized Attachment turned into a download URL, or the raw url, title and
 * thumb extras. It then hides the system bars and configures the player. Lifecycle callbacks
 * forward pause, resume and release to the player, and an OrientationUtils helper handles
 * fullscreen rotation. An empty source shows an error dialog that closes the activity instead of
 * starting playback.
 */
package com.cms.activity.videoplay;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cms.peixun.R;
import com.cms.peixun.attachment.Attachment;
import com.cms.peixun.common.Constants;
import com.cms.peixun.widget.DialogUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GsyPlayerActivity extends Activity {

    private String url;
    private String title;
    private String thumb;
    private StandardGSYVideoPlayer videoPlayer;
    private Attachment attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsy_player);
        attachment = (Attachment) getIntent().getSerializableExtra("attachment");
        // An attachment takes priority; the plain extras, including thumb, are read only when none
        // is passed.
        if(attachment!=null){
            title = attachment.fileName;
            url =  Constants.getHttpBase(this)+"/Attachment/DownloadFile/"+attachment.fileid;
        }else{
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            thumb = getIntent().getStringExtra("thumb");
        }
        hideActionBarAndVirtualKey();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    };

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    };

    @Override
    public void onBackPressed() {
        // While the orientation helper reports screen type 0, back acts as a press of the
        // fullscreen button and the activity is not left.
        if (orientationUtils.getScreenType() == 0) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        // Below Lollipop, a finish is also scheduled 500 ms later through a Handler.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            super.onBackPressed();
        else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        super.onBackPressed();
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationUtils != null)
            orientationUtils.releaseListener();;
        if (videoPlayer != null)
            videoPlayer.release();;
    };

    private void hideActionBarAndVirtualKey() {

        // API 12 to 18 get the plain visibility call. From API 19, immersive sticky mode hides the
        // navigation and status bars until the user swipes. Earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    OrientationUtils orientationUtils ;
    private void initView() {
        // A missing url becomes an empty string, so setUp and the isEmpty check below never see
        // null.
        if(url==null){
            url ="";
        }
        videoPlayer  = (StandardGSYVideoPlayer) findViewById(R.id.standard_gsy_video_player);
        videoPlayer.setUp(url, false, title);
        // The thumbnail is set only when one is passed in the extras, which happens only on the
        // non-attachment path.
        if(thumb!=null){
            ImageView imageview = new ImageView(this);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageview.setImageURI(Uri.parse(thumb));
            videoPlayer.setThumbImageView(imageview);
        }

//增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
//设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.setNeedLockFull(true);
//设置全屏
        videoPlayer.setIfCurrentIsFullscreen(true);
        videoPlayer.setNeedShowWifiTip(true);
        videoPlayer.setIsTouchWiget(true);
//设置全屏动画
        videoPlayer.setShowFullAnimation(true);

        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Fullscreen button clicks are routed to the orientation helper; the click simulated from
        // onBackPressed lands here as well.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        // Dismissing the dialog finishes the activity, and returning here keeps the play handler
        // from being started.
        if(url.isEmpty()){
            DialogUtils.showSingleButtonAlterDialog(GsyPlayerActivity.this, "错误", "视频地址为空！", new DialogUtils.DefaultOnDialogListener<Void>() {
                @Override
                public void onDialogDismiss(View rootView) {
                    finish();
                }
            });
            return;
        }
        playHandler.sendEmptyMessage(0);
    }

    /**
     * The first message starts playback. While count is above zero, the handler re-posts itself
     * every 500 ms, 20 more times in all. Those later messages do nothing else, because firstPlay
     * is already false.
     */
    private Handler playHandler = new Handler(){
        private boolean firstPlay = true;
        private int count = 20;
        public void handleMessage(android.os.Message msg) {
            if(firstPlay) {
                firstPlay = false;
                videoPlayer.startPlayLogic();
            }
            if(count>0){
                count--;
                playHandler.sendEmptyMessageDelayed(0,500);
            }
        };
    };
}
