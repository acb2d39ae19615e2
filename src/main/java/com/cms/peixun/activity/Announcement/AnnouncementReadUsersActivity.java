/*
 * Lists user entities parsed from a JSON array string in the "users" extra, under a title taken
 * from the "title" extra; only each user's RealName is shown.
 */
package com.cms.peixun.activity.Announcement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.Announcement.adapter.ReadUserAdapter;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.announcement.SystemAnnouncementViewUsersEntity;
import com.cms.peixun.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementReadUsersActivity extends BaseFragmentActivity {
    ReadUserAdapter adapter;
    ListView listview;
    Context context = this;
    /**
     * Starts out as an empty list, so the adapter still gets a list when the "users" extra is
     * missing or empty.
     */
    List<SystemAnnouncementViewUsersEntity> users = new ArrayList<>();
    TitleBarView titleBarView;
    String title = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_readusers);
        String usersStr = getIntent().getStringExtra("users");
        if (!TextUtils.isEmpty(usersStr))
            users = JSON.parseArray(usersStr, SystemAnnouncementViewUsersEntity.class);
        title = getIntent().getStringExtra("title");
        // Must run after parsing, because initView hands the current users list to the adapter.
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitle(title);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new ReadUserAdapter(context, users);
        listview.setAdapter(adapter);
    }
}
