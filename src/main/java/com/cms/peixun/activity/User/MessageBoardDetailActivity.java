/*
 * Shows one message, whose id comes from the intent, on two tabs: basic information and the reply
 * list. Each tab's fragment is built with the message id. The title shows the id. A ViewPager
 * holds the fragments, and a TabLayout is linked to it for switching.
 */
package com.cms.peixun.activity.User;

import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MessageBoardDetailActivity extends BaseFragmentActivity {
    public static final String EXTRA_MESSAGE_ID = "messageId";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int messageId = getIntent().getIntExtra(EXTRA_MESSAGE_ID, -1);
        // A missing extra (-1), zero or a negative id closes the screen before the layout is set.
        if (messageId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_detail_message_board_detail);
        ((TitleBarView) findViewById(R.id.tbv_message_board_detail_title)).setTitle(String.format("留言详情(%d)", messageId));
        ArrayList<BasePageTitleLazyFragment> fragments = new ArrayList<>();
        fragments.add(new MessageBoardDetailBaseFragment("基本信息", messageId));
        fragments.add(new MessageBoardDetailReplyFragment("回复列表", messageId));
        ViewPager mBody = findViewById(R.id.vp_message_board_detail_tab_body);
        PagerAdapter mPagerAdapter = BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mBody.setAdapter(mPagerAdapter);
        // An offscreen limit equal to the page count, 2 here, keeps both fragments alive instead
        // of recreating them on each switch.
        mBody.setOffscreenPageLimit(mPagerAdapter.getCount());
        TabLayout mTab = findViewById(R.id.tl_message_board_detail_tab);
        // Builds one tab per adapter page, labelled with the adapter's page titles, and keeps tab
        // and page selection in sync.
        mTab.setupWithViewPager(mBody);
    }
}
