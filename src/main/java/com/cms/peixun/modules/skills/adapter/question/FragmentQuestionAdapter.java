package com.cms.peixun.modules.skills.adapter.question;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager of a paper's questions, one fragment per question in list order. Off-screen pages
 * give up their views and keep their state, so a long paper doesn't hold every page's views.
 */
public class FragmentQuestionAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public FragmentQuestionAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
