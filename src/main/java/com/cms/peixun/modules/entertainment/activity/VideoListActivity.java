/*
 * Plays a list of videos in a vertical pager, one full-page FragmentVideo per entry, starting at
 * the index passed in. The intent supplies the list as a JSON string under "videos" and the start
 * position under "videoIndex". initView builds every fragment up front and hands them to
 * VideoAdapter. A page-change listener keeps the title and the fragmentVideo reference on the
 * current page, pausing playback while the pager settles and playing or resuming once it stops. A
 * page transformer shrinks and fades pages as they slide.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.modules.entertainment.fragment.FragmentVideo;
import com.cms.peixun.widget.TitleBarView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseFragmentActivity implements View.OnClickListener{
    Context context=this;

    TitleBarView titleBarView;
    VerticalViewPager verticalViewPager;
    FragmentVideo fragmentVideo;
    VideoAdapter videoAdapter;

    /**
     * Parsed list of video entities; each list position is also the pager page index.
     */
    List<VideoNumberEntity> videos=new ArrayList<>();
    List<FragmentVideo> fragments=new ArrayList<>();
    int videoIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_video_list);
        String json=getIntent().getStringExtra("videos");
        videoIndex=getIntent().getIntExtra("videoIndex",0);

        // The views are set up only when the JSON is present; otherwise only a toast is shown.
        if(!TextUtils.isEmpty(json)){
            videos=JSON.parseArray(json, VideoNumberEntity.class);
            initView();
        }
        else
            Toast.makeText(context,"暂无数据",Toast.LENGTH_SHORT).show();
    }

    private void initView(){
        titleBarView=(TitleBarView)findViewById(R.id.title_bar);
        // The title is set here for the starting video because no page-selected callback fires for
        // it.
        titleBarView.setTitle( videos.get(videoIndex).Title);

        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
        videoAdapter=new VideoAdapter(getSupportFragmentManager());
        verticalViewPager.setAdapter(videoAdapter);
        // One fragment per video is created in list order, so pager positions match positions in
        // videos.
        for(int i=0;i<videos.size();i++){
            FragmentVideo fragment=FragmentVideo.getInstance(videos.get(i));
            fragments.add(fragment);
        }

        videoAdapter.addAll(fragments);
        verticalViewPager.setCurrentItem(videoIndex);
        // setCurrentItem runs before the listener is attached, so the starting fragment has to be
        // stored here by hand.
        fragmentVideo=(FragmentVideo)videoAdapter.getItem(videoIndex);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Records that this listener paused the current video, so an idle state that follows
            // with no new selection knows to resume it.
            boolean pausedBySettling=false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This resolves to the String overload below, which updates the title bar rather
                // than the window title.
                setTitle( videos.get(position).Title);
                pausedBySettling=false;
                fragmentVideo=(FragmentVideo)videoAdapter.getItem(position);
                fragmentVideo. videoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(fragmentVideo!=null){
                    // A settling pager pauses the current video; if a new page gets selected,
                    // onPageSelected clears the flag and starts playback there.
                    if(state==ViewPager.SCROLL_STATE_SETTLING){
                        fragmentVideo. videoPause();
                        pausedBySettling=true;
                    }
                    else if(state==ViewPager.SCROLL_STATE_IDLE&&pausedBySettling){
                        // Settled back on the same page without a selection, so resume it.
                        pausedBySettling=false;
                        fragmentVideo. videoResume();
                    }
                }
            }
        });
        // Reverse drawing order is set to true. The position argument is the page's offset from
        // the centre in page heights: 0 means centred and -1 or 1 means one page away.
        verticalViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen above.
                    page.setAlpha(0);

                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // Example: a 500x1000 page at scale 0.95 has vertMargin 25 and horzMargin
                    // 12.5. Above the centre it moves by 25 - 6.25 = 18.75, and below it by
                    // -18.75.
                    if (position < 0) {//[-1,0]
                        //page向上运动的时候(第一个page是出去的page)
                        page.setTranslationY(vertMargin - horzMargin / 2);
                    } else {//(0,1]
                        //next page 向下运动的时候(第二个page是进来的page)
                        page.setTranslationY(-vertMargin + horzMargin / 2);
                    }
                    // Scale the page down (between MIN_SCALE and 1)
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    page.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                } else { // (1,+Infinity]
                    // This page is way off-screen below.
                    page.setAlpha(0);
                }
            }
        });
    }

    /**
     * Lower bounds of scale and opacity for a page one position or more from the centre; they are
     * used in the scale clamp and as the fade range.
     */
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.9f;

    public void setTitle(String title){
        titleBarView.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Returns the stored fragment instances instead of creating them in getItem, so position n
     * always maps to the FragmentVideo built for video n.
     */
    public class VideoAdapter extends FragmentStatePagerAdapter {
        List<FragmentVideo> videoList=new ArrayList<>();
        public VideoAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void addAll(List<FragmentVideo> nwList){
            videoList.addAll(nwList);
            // The pager is notified at once so its page count reflects the list added.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "PAGE " + position;
        }
    }
}
