/*
 * Lists incoming friend requests in two sections: recent ones, dated from Util.getDateBefore to
 * today, and older ones, dated from 2019-01-01 to Util.getDateBefore. Each section is fetched with
 * its own request. Applicants are joined to the profile records returned alongside them to fill in
 * avatar, sex, department, enterprise and name. An action on an entry in either list calls the
 * handling endpoint, and on success both lists are cleared and fetched again.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.mine.NewFriendsAdapter;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.user.DoctorFriendsApplyModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFriendsActivity extends BaseFragmentActivity {

    Context context = this;
    NoScrollListView listview_before, listview_new;
    NewFriendsAdapter beforeAdapter, newAdapter;
    /**
     * Shared by both fetches and overwritten on each call. Each call copies them into its own
     * params before the request, so two overlapping requests keep their own dates.
     */
    String stime, etime;
    /**
     * page is never advanced, so each section asks only for the first 10 entries. resetAdapter
     * sets it back to 0.
     */
    int page = 0, pagesize = 10;
    List<DoctorFriendsApplyModel> newUsers = new ArrayList<>(), beforeUsers = new ArrayList<>();
    TextView tv_noreuslt_new, tv_noreuslt_before;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriends);
        initView();
        initData();
    }

    private void initData() {
        // The two requests complete in no fixed order. Each callback uses its own isnew flag to
        // fill only its own adapter.
        _getFriendList(true);
        _getFriendList(false);
    }

    private void initView() {
        newAdapter = new NewFriendsAdapter(context, newUsers);
        beforeAdapter = new NewFriendsAdapter(context, beforeUsers);
        listview_before = (NoScrollListView) findViewById(R.id.listview_before);
        listview_new = (NoScrollListView) findViewById(R.id.listview_new);
        listview_before.setAdapter(beforeAdapter);
        listview_new.setAdapter(newAdapter);

        // Both lists route their actions to the same handler, so an entry behaves the same in
        // either section.
        newAdapter.setOnActioniItemClickListener(new NewFriendsAdapter.OnActioniItemClickListener() {
            @Override
            public void onItemClick(int id, String handlestatus) {
                bindOperationTap(id, handlestatus);
            }
        });

        beforeAdapter.setOnActioniItemClickListener(new NewFriendsAdapter.OnActioniItemClickListener() {
            @Override
            public void onItemClick(int id, String handlestatus) {
                bindOperationTap(id, handlestatus);
            }
        });
        tv_noreuslt_new = findViewById(R.id.tv_noreuslt_new);
        tv_noreuslt_before = findViewById(R.id.tv_noreuslt_before);
    }

    private void bindOperationTap(int id, String handlestatus) {
        // The id and status become path segments. For id 12, the path is
        // "/api/electricity/frides/12/" followed by the status string.
        String url = "/api/electricity/frides/" + id + "/" + handlestatus;

        HashMap<String, String> params = new HashMap<>();
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject responseData = JSON.parseObject(response.body());
                    int code = responseData.getInteger("code");
                    // Only a positive code triggers a refresh. Parse errors are caught and
                    // printed, and the lists are left as they were.
                    if (code > 0) {
                        // The lists must be cleared first, because _getFriendList appends with
                        // addAll. Without clearing, every entry would appear twice after the
                        // reload.
                        resetAdapter();
                        initData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void resetAdapter() {
        page = 0;
        newAdapter.clear();
        beforeAdapter.clear();
        newAdapter.notifyDataSetChanged();
        beforeAdapter.notifyDataSetChanged();
    }

    private void _getFriendList(boolean isnew) {
        if (isnew) {
            // The recent section runs from getDateBefore to today. The else branch covers
            // everything from the fixed start date up to getDateBefore.
            stime = Util.getDateBefore();
            etime = Util.getDateToday();
        } else {
            stime = "2019-01-01";
            etime = Util.getDateBefore();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", pagesize + "");
        params.put("stime", stime);
        params.put("etime", etime);

        new NetManager(context).get("", "/api/electricity/frides/apply/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject responseData = JSON.parseObject(response.body());
                List<DoctorFriendsApplyModel> users = new ArrayList<>();
                List<ElectricityBaseUserInfoModel> profiles = new ArrayList<>();

                users = JSON.parseArray(responseData.getJSONArray("data").toJSONString(), DoctorFriendsApplyModel.class);
                profiles = JSON.parseArray(responseData.getJSONArray("data2").toJSONString(), ElectricityBaseUserInfoModel.class);
                // fill in the applicant's profile from the matching user record
                for (int i = 0; i < users.size(); i++) {
                    // Each applicant is compared with every profile by UserId, and fields are
                    // copied from each match. An applicant with no matching profile keeps its
                    // parsed values.
                    DoctorFriendsApplyModel u = users.get(i);
                    for (int j = 0; j < profiles.size(); j++) {
                        if (u.UserId == profiles.get(j).UserId) {
                            u.avatar = profiles.get(j).Avatar;
                            u.sex = profiles.get(j).Sex;
                            // An empty avatar is replaced with a sex-based default, so sex 1 gives
                            // "/images/avatar/1.png.60.png". A non-empty avatar gets ".60.png"
                            // appended, so "/a/b.jpg" becomes "/a/b.jpg.60.png".
                            if (TextUtils.isEmpty(u.avatar)) {
                                u.avatar = "/images/avatar/" + u.sex + ".png.60.png";
                            } else {
                                u.avatar += ".60.png";
                            }
                            u.departname = profiles.get(j).DepartName;
                            u.enterprisename = profiles.get(j).EnterpriseName;
                            u.realname = profiles.get(j).RealName;
                        }
                    }
                }

                // The empty-state text is checked after appending, so it shows only when the
                // section has no entries at all.
                if (isnew) {
                    newAdapter.addAll(users);
                    newAdapter.notifyDataSetChanged();
                    if (newAdapter.getCount() == 0) {
                        tv_noreuslt_new.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt_new.setVisibility(View.GONE);
                    }
                } else {
                    beforeAdapter.addAll(users);
                    beforeAdapter.notifyDataSetChanged();
                    if (beforeAdapter.getCount() == 0) {
                        tv_noreuslt_before.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt_before.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
