/*
 * Shows one announcement first from the list row handed in, then refreshes it from the server.
 * onCreate fills the title, type, time and contents from the "item" extra and calls loadDetail;
 * its answer may replace the contents and, when it carries ViewUsers, shows the readers row. The
 * reader list kept in viewUsers is what showReadUsers hands to the next screen, so that row stays
 * hidden until the answer has arrived.
 */
package com.cms.peixun.activity.Announcement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One announcement, from the list row passed as the "item" extra (Title, TypeName, CreateTime,
 * Contents, AnnouncementId). Opening it asks the server for the announcement by id, which counts
 * it as read and answers with its readers (ViewUsers); the readers row leads to
 * AnnouncementReadUsersActivity.
 */
public class AnnouncementDetailActivity extends BaseFragmentActivity {

    /**
     * Filled from the extra; when the extra is not a Map it is an empty object, so the text fields
     * get null and the id reads as 0.
     */
    private JSONObject item;
    private TextView tv_contents, tv_read_users;
    /**
     * Starts empty and is replaced only by a ViewUsers array from the server.
     */
    private JSONArray viewUsers = new JSONArray();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        Serializable extra = getIntent().getSerializableExtra("item");
        // The fastjson JSONObject wraps the map, so values are read with its typed getters.
        item = extra instanceof Map ? new JSONObject((Map<String, Object>) extra) : new JSONObject();

        ((TitleBarView) findViewById(R.id.title_bar)).setTitle("公告详情");
        ((TextView) findViewById(R.id.tv_title)).setText(item.getString("Title"));
        ((TextView) findViewById(R.id.tv_type)).setText(item.getString("TypeName"));
        ((TextView) findViewById(R.id.tv_create_time)).setText(item.getString("CreateTime"));
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        showContents(item.getString("Contents"));
        tv_read_users = (TextView) findViewById(R.id.tv_read_users);
        tv_read_users.setOnClickListener(v -> showReadUsers());
        // Hidden until the server's answer carries ViewUsers, so the readers screen never opens
        // with an empty list from this page.
        tv_read_users.setVisibility(View.GONE);

        loadDetail();
    }

    private void showContents(String contents) {
        // Null or empty contents give blank text instead of passing them to Html.fromHtml.
        tv_contents.setText(TextUtils.isEmpty(contents) ? "" : Html.fromHtml(contents));
    }

    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        // The id goes in the path: AnnouncementId 42 gives /Announcement/DetailJson/42, and a
        // missing id gives /Announcement/DetailJson/0.
        new NetManager(this).get("", "/Announcement/DetailJson/" + item.getLongValue("AnnouncementId"), params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());
                            // A negative Result keeps the list row's contents and leaves the
                            // readers row hidden.
                            if (json.getIntValue("Result") < 0) {
                                return;
                            }
                            // Contents are replaced only when the key is present, so the list
                            // version stays otherwise.
                            if (json.containsKey("Contents")) {
                                showContents(json.getString("Contents"));
                            }
                            JSONArray users = json.getJSONArray("ViewUsers");
                            if (users != null) {
                                viewUsers = users;
                                // Three readers give the label "已读 3 人".
                                tv_read_users.setText("已读 " + users.size() + " 人");
                                tv_read_users.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A body that is not JSON throws here; the error is printed and the
                            // page keeps what it already shows.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showReadUsers() {
        Intent intent = new Intent();
        intent.setClass(this, AnnouncementReadUsersActivity.class);
        // The readers go as JSON text, to be parsed by the readers screen.
        intent.putExtra("users", viewUsers.toJSONString());
        intent.putExtra("title", "已读人员");
        startActivity(intent);
    }
}
