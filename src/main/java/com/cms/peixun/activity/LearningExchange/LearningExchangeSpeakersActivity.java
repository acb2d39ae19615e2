/*
 * Hosts two tabs of speakers for one subject: pending applications (type 0) and current speakers
 * (type 1), each a LearningExchangeSpeakersFragment. The result starts as RESULT_CANCELED and
 * becomes RESULT_OK once the pending tab reports a speaker state change, which also flags the
 * speakers tab to reload.
 */
package com.cms.peixun.activity.LearningExchange;

import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LearningExchangeSpeakersActivity extends BaseFragmentActivity implements LearningExchangeSpeakersFragment.OnSpeakerChanged {
    public static final String EXTRA_MUST_IN_SUBJECT_ID = "subjectId";
    private LearningExchangeSpeakersFragment mSpeakersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int subjectId = getIntent().getIntExtra(EXTRA_MUST_IN_SUBJECT_ID, 0);
        // A missing extra reads as 0, so the activity closes before any layout is set.
        if (subjectId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_learning_exchange_detail);
        List<BasePageTitleLazyFragment> pages = new ArrayList<>();
        pages.add(new LearningExchangeSpeakersFragment("申请中", subjectId, 0));
        // Only the speakers page is kept in a field, since it is the one flagged after a change.
        pages.add(mSpeakersFragment = new LearningExchangeSpeakersFragment("发言人", subjectId, 1));
        FragmentPagerAdapter pagerAdapter = BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getSupportFragmentManager(), pages);
        ViewPager tabBody = findViewById(R.id.vp_learning_exchange_detail_tab_body);
        tabBody.setAdapter(pagerAdapter);
        TabLayout tabTitle = findViewById(R.id.tl_learning_exchange_detail_tab);
        tabTitle.setupWithViewPager(tabBody);
        TitleBarView TBV = findViewById(R.id.tbv_learning_exchange_detail_title);
        TBV.setTitle(String.format("发言人信息", subjectId));
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onSpeakerChanged() {
        setResult(RESULT_OK);
        mSpeakersFragment.speakerChanged();
    }
}
