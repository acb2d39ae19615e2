/*
 * Supplies a ViewPager with a fixed list of lazy-loading page fragments, one page per list entry
 * in list order, with optional tab titles taken from a parallel list. getItem and getCount read
 * only fragmentList. getPageTitle reads titleList at the same position.
 */
package com.cms.peixun.fragment.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cms.peixun.activity.BasePageTitleLazyFragment;

import java.util.List;

public class CommonLazyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<BasePageTitleLazyFragment> fragmentList;
	/**
	 * Stays null when an untitled constructor is used, so tab titles need a constructor that takes
	 * this list before getPageTitle is called.
	 */
	private List<String> titleList;

	// 不带标题
	public CommonLazyFragmentPagerAdapter(FragmentManager fm,
			List<BasePageTitleLazyFragment> fragmentList) {
		super(fm);
		// The list is kept by reference, not copied, so the caller's list decides what each page
		// is.
		this.fragmentList = fragmentList;
	}

	public CommonLazyFragmentPagerAdapter(FragmentManager fm, int itemId,
			List<BasePageTitleLazyFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	// 带标题
	public CommonLazyFragmentPagerAdapter(FragmentManager fm,
			List<BasePageTitleLazyFragment> fragmentList,
			List<String> titleList) {
		super(fm);
		this.fragmentList = fragmentList;
		this.titleList = titleList;
	}

	private CommonLazyFragmentPagerAdapter(FragmentManager fm, int itemId,
			List<BasePageTitleLazyFragment> fragmentList,
			List<String> titleList) {
		super(fm);
		this.fragmentList = fragmentList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes from fragmentList alone.
		return fragmentList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Entry i of titleList is the title of page i, so titleList must be at least as long as
		// fragmentList.
		return titleList.get(position);
	}

}
