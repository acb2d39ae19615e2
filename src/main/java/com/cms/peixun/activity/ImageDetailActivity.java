/*
 * Shows a full-screen, swipeable pager of images whose URLs come as a list in the launching
 * intent. onCreate reads the list, an optional origin string, a download-button flag and the start
 * position. It then builds a fragment-state adapter that makes one image fragment per URL. When a
 * start URL is given, its place in the list replaces the start index.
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

public class ImageDetailActivity extends BaseFragmentActivity {
	public static final String PIC_LIST = "pic_list";
	public static final String PIC_POSITION = "pic_position";
	public static final String PIC_URL = "defalutUrl";
	public static final String EXTRA_IMAGE = "extra_image";
	public static final String FROM = "intentfrom";
	public static final String SHOW_DOWNLOAD_BUTTON = "isshowdownloadBtn";
	/**
	 * Defaults to 1 when the intent has no such extra, and is passed unchanged to every page
	 * fragment.
	 */
	private int isshowdownloadBtn = 1;

	private String intentfrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_pager);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(false);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		intentfrom = getIntent().getStringExtra(FROM);
		isshowdownloadBtn = getIntent().getIntExtra(SHOW_DOWNLOAD_BUTTON, 1);
		picList = (ArrayList<String>) getIntent().getSerializableExtra(PIC_LIST);
		defalutUrl =getIntent().getStringExtra(PIC_URL);
		// An empty list shows a toast and returns before the pager and detector are built, leaving
		// the activity open.
		if(picList.size()== 0) {
			Toast.makeText(this, "图片有误", Toast.LENGTH_SHORT).show();
			return;
		}
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				picList.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());

		int pagerPosition = getIntent().getIntExtra(PIC_POSITION, -1);
		// A non-empty start URL takes priority over the index, and an index of -1 leaves the pager
		// on its first page.
		if (!Util.isNullOrEmpty(defalutUrl)) {
			pagerPosition = getdefalutUrlPosition();
		}
		if (pagerPosition != -1) {
			mPager.setCurrentItem(pagerPosition);
		}
		detector = new GestureDetector(this, new MyGestureDetector());
	}

	/**
	 * Returns the first index whose URL equals the start URL, or 0 when none does; for the list
	 * [a, b, b] and URL b it gives 1.
	 */
	private int getdefalutUrlPosition() {
		int indext = 0;
		if (defalutUrl != null) {
			if (picList != null) {
				for (int i = 0; i < picList.size(); i++) {
					String url = picList.get(i);
					if (defalutUrl.equals(url)) {
						return i;
					}
				}
			}

		}

		return indext;
	}

	private ArrayList<String> picList;
	private String defalutUrl;
	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private GestureDetector detector;

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			if (detector != null) {
				// The detector only observes the event; the value returned comes from normal
				// dispatch, or is false if either call throws.
				result = detector.onTouchEvent(event);
			}
			result = super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at construction, so the page count does not follow later changes to picList.
		 */
		private final int mSize;
		private ImageDetailFragment currentFragment;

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
			// Each page is built from its URL, its position and the download flag, and the origin
			// string is added to the fragment's arguments only when the intent carried one.
			String url = picList.get(position);

			currentFragment = ImageDetailFragment.newInstance(position, url,
					isshowdownloadBtn);
			Bundle args = currentFragment.getArguments();
			if (intentfrom != null) {
				args.putString(FROM, intentfrom);
				currentFragment.setArguments(args);
			}
			return currentFragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Stops loading on the fragment being destroyed.
			((ImageDetailFragment) object).stopLoadImage();
			super.destroyItem(container, position, object);
		}
	}
}
