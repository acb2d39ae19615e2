/*
 * Shows one learning-exchange subject as two tabbed pages, a base-info page and a reply page, both
 * built from the subject id passed in the launching intent. The screen closes at once when that id
 * is missing or not positive. The two fragments are wired through each other: when the base page
 * loads a subject it hands it to the reply page, and a speak request from the reply page makes the
 * base page reload. The title bar's edit button shows only when the passed creator id equals the
 * current user's id, and it starts editing on the base page.
 */
package com.cms.peixun.activity.LearningExchange;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LearningExchangeDetailActivity extends BaseFragmentActivity {
    public static final String EXTRA_MUST_IN_LEARNING_EXCHANGE_ID = "learningExchangeId";
    public static final String EXTRA_IN_LEARNING_EXCHANGE_CREATE_USER_ID = "createUserId";

    private LearningExchangeDetailBaseFragment baseFragment;
    private LearningExchangeDetailReplyFragment replyFragment;

    /**
     * 处理界面创建事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to 0 when absent, so the check below treats a missing id the same as
        // an invalid one and finishes before any layout is set.
        int learningExchangeId = getIntent().getIntExtra(EXTRA_MUST_IN_LEARNING_EXCHANGE_ID, 0);
        if (learningExchangeId <= 0) {
            finish();
            return;
        }
        // Also defaults to 0 when absent. It is used only to decide whether the edit button
        // appears.
        int userId = getIntent().getIntExtra(EXTRA_IN_LEARNING_EXCHANGE_CREATE_USER_ID, 0);

        setContentView(R.layout.activity_learning_exchange_detail);

        baseFragment = new LearningExchangeDetailBaseFragment(learningExchangeId, "基本信息");
        replyFragment = new LearningExchangeDetailReplyFragment(learningExchangeId, "回复意见");
        // Fragments the fragment manager already holds, as after the activity is recreated,
        // replace the fresh instances created above, so the listeners and the pager work with
        // those same objects.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LearningExchangeDetailBaseFragment) {
                baseFragment = (LearningExchangeDetailBaseFragment) fragment;
            } else if (fragment instanceof LearningExchangeDetailReplyFragment) {
                replyFragment = (LearningExchangeDetailReplyFragment) fragment;
            }
        }
        // Listeners are attached only after that swap, so each lambda calls the fragment instance
        // that is finally kept.
        baseFragment.setOnLoadedSubjectListener(thread -> replyFragment.setSubject(thread));
        replyFragment.setOnRequestSpeakListener(() -> baseFragment.loadLearningExchangeBaseInfo());

        List<BasePageTitleLazyFragment> list = new ArrayList<>();
        list.add(baseFragment);
        list.add(replyFragment);
        FragmentPagerAdapter fragmentPagerAdapter = BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getSupportFragmentManager(), list);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_learning_exchange_detail_tab_body);
        viewPager.setAdapter(fragmentPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_learning_exchange_detail_tab);
        tabLayout.setupWithViewPager(viewPager);

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_learning_exchange_detail_title);
        // %05d zero-pads the id to five digits: id 42 gives "XXJL00042", and ids longer than five
        // digits print in full.
        titleBarView.setTitle(String.format("学习交流(XXJL%05d)", learningExchangeId));
        titleBarView.showOkViewText(userId == User.userid(this), "编辑");
        titleBarView.setOnOkClickListener(view -> baseFragment.beginEdit());
    }
}
