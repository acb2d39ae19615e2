/*
 * Shows the participants of a meeting, which arrive as a JSON array in the "users" extra, under a
 * heading from "title". onCreate parses the extras before initView, which builds the adapter with
 * the type extra and writes a summary of confirmed and unconfirmed counts.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.adapter.MeetingJoinUserStateAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 参会人员
 */
public class MeetingPersonsActivity extends BaseFragmentActivity {

    MeetingJoinUserStateAdapter adapter;
    ListView listView;
    TextView tv_title;
    ImageView iv_back;
    List<PlatformMeetingUsersEntity> userlist = new ArrayList<>();
    Context context = this;

    /**
     * Counts users whose IsConfirm equals 1; any other value counts as unconfirmed.
     */
    int confirmNum = 0;
    int type = 0;
    String title;
    TextView tv_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_persongs);

        userlist = JSON.parseArray(getIntent().getStringExtra("users"), PlatformMeetingUsersEntity.class);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        initView();

    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new MeetingJoinUserStateAdapter(context, this.userlist);
        adapter.setType(type);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        tv_title.setText(title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).IsConfirm == 1) {
                confirmNum++;
            }
        }
        // Example: 5 users with 3 confirmed gives "已确认参会3人，未确认2人".
        tv_state.setText("已确认参会" + confirmNum + "人，未确认" + (userlist.size() - confirmNum) + "人");

        // For this title the confirmation summary is replaced by the total number of users.
        if (!TextUtils.isEmpty(title) && title.equals("会务人员")) {
            tv_state.setText("会务人员" + userlist.size());
        }

    }

}
