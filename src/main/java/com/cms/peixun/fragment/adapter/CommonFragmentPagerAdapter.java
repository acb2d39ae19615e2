/*
 * Serves a view pager its pages straight from a caller's list of fragments, with no copies or
 * caching of its own.
 */
package com.cms.peixun.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over any fragments, in list order; the list is kept by reference.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<? extends Fragment> fragmentList;

	public CommonFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// Position runs from 0 to the list's size minus one; any other value throws from the list.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
