package com.cms.peixun.fragment.adapter;

import androidx.fragment.app.FragmentManager;

import com.cms.peixun.activity.BasePageTitleLazyFragment;

import java.util.List;

/**
 * Pager of a screen's tabs: page i is the list's fragment i, titled with its page title. The pages
 * stay in memory, so a tab keeps its state when another is shown.
 */
public class FragmentAdapter extends CommonFragmentPagerAdapter {
	private final List<BasePageTitleLazyFragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<BasePageTitleLazyFragment> fragmentList) {
		super(fm, fragmentList);
		this.fragmentList = fragmentList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentList.get(position).getPageTitle();
	}
}
