/*
 * Lists the users invited through one public class, 20 per page, with pull-to-refresh. onCreate
 * reads the class id, builds the list and requests page 1. Pull-down resets page and noMore before
 * calling getUserList, while pull-up asks for the next page. Each response carries invite records
 * in data and user profiles in data2; these are matched by UserId to fill in each record's name,
 * sex and avatar before the rows are added.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ke.SalesInviteUserModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.modules.skills.adapter.coursedetail.InviteUsersAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class SalesUserListActivity extends BaseFragmentActivity {
    /**
     * Class whose invitees are listed; it forms part of the request path and is 0 when the extra
     * is missing.
     */
    int publicclassid = 0;
    PullToRefreshListView pullToRefreshListView;
    TextView tv_noreuslt;
    Context context = this;
    InviteUsersAdapter adapter;
    /**
     * Next page to request, starting at 1; pull-down sets it back to 1, and a reply that leaves
     * rows still to load moves it forward.
     */
    int page = 1;
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicclassid = getIntent().getIntExtra("publicclassid", 0);
        setContentView(R.layout.activity_publicclass_sales_user_list);
        initView();
        getUserList();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        adapter = new InviteUsersAdapter(context);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                getUserList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getUserList();
            }

        });
    }

    /***
     * 获取邀请列表
     */
    private void getUserList() {
        // No request is sent, so onFinish never runs; a delayed call ends the refresh animation
        // instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        String url = "/api/electricity/publicclass/inviteuser/" + publicclassid + "/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // Fixed page size of 20 and an empty keyword, so no search filter is applied.
        params.put("size", "20");
        params.put("keyword", "");
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result_0 = JSONObject.parseObject(response.body());
                    int code = result_0.getInteger("code");
                    // This check comes before the code check, so a page-1 reply clears the list
                    // even when the server reports failure.
                    if (page == 1)// 清空数据
                    {
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                    }
                    if (code > 0)// 有数据
                    {
                        int count = result_0.getInteger("count");
                        if (count > 0)// 有数据
                        {
                            JSONArray array = result_0.getJSONArray("data");
                            List<SalesInviteUserModel> list = JSONObject.parseArray(array.toJSONString(), SalesInviteUserModel.class);

                            JSONArray userArray = result_0.getJSONArray("data2");
                            List<UserBaseEntity> users = JSONObject.parseArray(userArray.toJSONString(), UserBaseEntity.class);

                            // 用用户信息补全邀请记录的姓名、性别和头像
                            for (int i = 0; i < list.size(); i++) {
                                SalesInviteUserModel salesInviteUserModel = list.get(i);
                                UserBaseEntity userBaseEntity = null;
                                for (int j = 0; j < users.size(); j++) {
                                    // Linear search for the profile with the same UserId; records
                                    // without a match keep their own name, sex and avatar.
                                    if (users.get(j).UserId == salesInviteUserModel.UserId) {
                                        userBaseEntity = users.get(j);
                                        break;
                                    }

                                }
                                if (userBaseEntity != null) {
                                    salesInviteUserModel.realname = userBaseEntity.RealName;
                                    salesInviteUserModel.sex = userBaseEntity.Sex;
                                    if (TextUtils.isEmpty(userBaseEntity.Avatar)) {
                                        // A missing avatar falls back to a path built from the sex
                                        // value, e.g. sex 1 gives /images/avatar/1.png; this also
                                        // changes the profile object.
                                        userBaseEntity.Avatar = "/images/avatar/" + userBaseEntity.Sex + ".png";
                                    }
                                    // The suffix is added to every matched avatar, so the fallback
                                    // above becomes /images/avatar/1.png.60.png.
                                    salesInviteUserModel.avatar = userBaseEntity.Avatar + ".60.png";
                                }
                            }
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                            // With 20 per page and a count of 45, pages 1 and 2 leave 20 and 40
                            // rows and move page forward; page 3 reaches 45 and sets noMore. The
                            // pull mode stays BOTH, so a later pull-up only ends the animation.
                            if (adapter.getCount() >= count)// 没有数据了
                            {
                                noMore = true;
                            } else {
                                page = page + 1;
                            }
                        } else// 无数据
                        {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or error, so the spinner stops either way.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

}
