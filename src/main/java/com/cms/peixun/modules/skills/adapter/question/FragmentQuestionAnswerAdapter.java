package com.cms.peixun.modules.skills.adapter.question;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pager of a paper's answered questions, one fragment per question in list order. Off-screen
 * pages give up their views and keep their state, so a long paper doesn't hold every page's views.
 */
public class FragmentQuestionAnswerAdapter extends FragmentQuestionAdapter {

    public FragmentQuestionAnswerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
