/*
 * Shows a full-screen, swipeable pager of image detail pages, one per URL in the list passed in
 * the intent. The start page is the index of the given default URL if there is one, otherwise the
 * passed position. Pages are created on demand by a state-saving adapter, and each page is told to
 * stop loading when the pager destroys it. Every touch event first goes through a gesture detector
 * and then through normal dispatch.
 */
package com.cms.peixun.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.common.DepthPageTransformer;
import com.cms.peixun.common.Util;
import com.cms.peixun.fragment.ImageDetailFragment;

import java.util.ArrayList;

public class MySpaceImageDetailActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String PIC_LIST = "pic_list";
    public static final String PIC_POSITION = "pic_position";// 当前点击的图片位置
    public static final String PIC_URL = "defalutUrl";
    private ViewPager mPager;
    private ArrayList<String> picList;
    private ImagePagerAdapter mAdapter;
    /**
     * Read from the intent (default 1) and passed into every page fragment.
     */
    private int isshowdownloadBtn = 1;// 默认显示"下载"按钮
    private GestureDetector detector;
    private String intentfrom = null;
    private String defalutUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_pager);
        // 以下可实现沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // Requested on API 19 and above. The window is then made full screen on all versions.
            setTranslucentStatus(false);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            intentfrom = getIntent().getStringExtra("intentfrom");
            isshowdownloadBtn = getIntent().getIntExtra("isshowdownloadBtn", 1);

            picList = (ArrayList<String>) getIntent().getSerializableExtra(
                    PIC_LIST);
            defalutUrl = getIntent().getStringExtra(PIC_URL);

            // An empty list shows a toast and returns early. No adapter is set and the detector
            // stays null, which dispatchTouchEvent checks for.
            if (picList.size() == 0) {

                Toast.makeText(MySpaceImageDetailActivity.this, "图片有误", Toast.LENGTH_SHORT).show();
                return;
            }

            mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                    picList.size());

            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            // 设置Viewpager的特效
            mPager.setPageTransformer(true, new DepthPageTransformer());
            // -1 means no position was passed, and the pager then stays on page 0.
            int pagerPosition = getIntent().getIntExtra(PIC_POSITION, -1);

            // A non-empty default URL overrides the passed position. For a list [a, b, c] and
            // default URL b, the pager opens at 1. If the URL is not in the list, it opens at 0.
            if (!Util.isNullOrEmpty(defalutUrl)) {
                pagerPosition = getdefalutUrlPosition();
            }

            if (pagerPosition != -1) {
                mPager.setCurrentItem(pagerPosition);
            }

            detector = new GestureDetector(MySpaceImageDetailActivity.this,
                    new MyGestureDetector());

        } finally {
        }
    }

    /**
     * Returns the index of the first URL equal to defalutUrl, or 0 when there is no match or
     * either field is null.
     */
    private int getdefalutUrlPosition() {
        if (defalutUrl != null && picList != null) {
            for (int i = 0; i < picList.size(); i++) {
                String url = picList.get(i);
                if (defalutUrl.equals(url)) {
                    return i;
                }

            }
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stays false if dispatch throws, so the event is reported as not handled.
        boolean flag = false;
        try {
            if (detector != null) {
                detector.onTouchEvent(ev);
            }
            flag = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int mSize;
        /**
         * Holds the fragment created most recently. Because the pager also creates neighbouring
         * pages ahead of time, this may not be the page on screen.
         */
        private ImageDetailFragment currentFragment; // 当前显示的Fragment

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {

            // currentFragment是一个Fragment对象，用来缓存当前现实的Fragment

            currentFragment = ImageDetailFragment.newInstance(position,
                    picList.get(position), isshowdownloadBtn);
            // The bundle comes from newInstance. The "intentfrom" value is added only when the
            // intent carried one.
            Bundle bd = currentFragment.getArguments();

            if (intentfrom != null) {
                bd.putString("intentfrom", intentfrom);
                currentFragment.setArguments(bd);
            }

            return currentFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ImageDetailFragment) object).stopLoadImage();
            super.destroyItem(container, position, object);
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
