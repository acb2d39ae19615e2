/*
 * Lists teachers from the sales teacher endpoint, filtered with isMyShiMen set to 1, ten per page,
 * with keyword search, pull-down reload, pull-up paging and cancellation. The list is loaded once
 * in onCreate and again on pull, search or successful cancellation. loadExpertsData shares page
 * and noMore with those callers and clears noMore whenever page is 1. Each response's data rows
 * are merged by user id with the profile rows in data2 before being appended, and that merge
 * supplies the avatar and name shown and passed to the profile screen. Cancelling goes through a
 * confirm dialog, then a delete request, then a reload from page 1.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.adapter.MyTeacherListAdapter;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class MyTeacherListActivity extends BaseFragmentActivity {
    Context context = this;
    /**
     * Next page to request. Pull-down, search and a successful delete reset it to 1, and it
     * advances only while items remain.
     */
    int page = 1;
    PullToRefreshListView pullToRefreshListView;
    MyTeacherListAdapter teacherAdapter;
    /**
     * True once the adapter holds the server's count; loadExpertsData clears it whenever page is
     * 1.
     */
    boolean noMore;
    EditText et_search;
    TextView tv_noreuslt;
    int myid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_myteacher_list);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        // Loaded only here at startup; coming back to the screen does not reload the list.
        loadExpertsData();
    }

    private void initView() {
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // The row's delete control hands back its teacher model, which is passed on to the
        // confirmation dialog.
        teacherAdapter = new MyTeacherListAdapter(context,new MyTeacherListAdapter.OnDeleteClickListener() {
            @Override
            public void onClickListener(final KeTeacherModel teacher) {
                delete(teacher);
            }
        });
        pullToRefreshListView.setAdapter(teacherAdapter);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets only page; loadExpertsData clears noMore itself because page is
                // then 1.
                page = 1;
                loadExpertsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadExpertsData();
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(context, UserDetailActivity.class);
                // The adapter index is the clicked position minus one, so position 1 opens the
                // first teacher. The avatar and name sent are the values filled in by
                // analysisData.
                intent.putExtra("userId", teacherAdapter.getItem(i - 1).UserId);
                intent.putExtra("realName", teacherAdapter.getItem(i - 1).username);
                intent.putExtra("avatar", teacherAdapter.getItem(i - 1).avatar);
                startActivity(intent);
            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //先隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Restarting at page 1 makes the keyword apply from the first page and also
                    // clears noMore.
                    page = 1;
                    loadExpertsData();
                    return true;
                }
                return false;
            }
        });

    }

    private void delete(final KeTeacherModel teacher) {
        // Only the submit button sends the cancellation, and cancel does nothing.
        DialogAlertDialog.getInstance("提示", "您要取消这个拜师吗？", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                deleteUser(teacher.UserId);
            }
        }, new DialogAlertDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {

            }
        }).show(getSupportFragmentManager(), "");
    }

    private void deleteUser(int userId) {
        // The teacher's user id goes in the path. Only code 1 shows a toast and reloads from page
        // 1; other codes and errors leave the screen unchanged with no message.
        String url = "/api/ke/teacher/" + userId + "/delete";

        HashMap<String, String> params = new HashMap<>();


        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    if (code == 1) {
                        Toast.makeText(context, "删除成功！", Toast.LENGTH_LONG).show();
                        page = 1;
                        loadExpertsData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    private void loadExpertsData() {
        // A reload from page 1 allows paging again; after the last page a pull-up only ends the
        // spinner.
        if (page == 1) {
            noMore = false;
        }
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Ten rows per page; isMyShiMen and orderType are fixed at 1, and the keyword is the
        // search box text.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("isMyShiMen", "1");
        params.put("orderType", "1");
        params.put("keyword", et_search.getText().toString());
        new NetManager(context).get("", "/api/sales/teacher/list/all", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        teacherAdapter.clear();
                        teacherAdapter.notifyDataSetChanged();
                    }
                    int code = jsonObject.getInteger("code");
                    int count = jsonObject.getInteger("count");
                    // Paging example with count 25: pages 1 and 2 bring 10 rows each (page goes to
                    // 2, then 3), and page 3 brings 5 so that 25 >= 25 sets noMore. With count 0
                    // the empty view shows and paging stops.
                    if (code > 0) {
                        if (count > 0) {
                            analysisData(jsonObject);
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                        if (teacherAdapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            page++;
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the pull indicator is always released.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * data holds the teacher rows and data2 their user profiles. Each teacher is compared with
     * every profile by UserId, and a match copies Avatar and RealName. Teachers with no matching
     * profile keep the avatar and username they were parsed with, and if several profiles match,
     * the last one wins.
     */
    private void analysisData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // If data or data2 is absent this throws, and the exception reaches the caller's catch, so
        // nothing is appended.
        List<KeTeacherModel> teacherModels = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), KeTeacherModel.class);
        List<UserBaseEntity> baseEntities = JSON.parseArray(jsonObject.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
        for (int i = 0; i < teacherModels.size(); i++) {
            KeTeacherModel item = teacherModels.get(i);
            for (int j = 0; j < baseEntities.size(); j++) {
                if (item.UserId == baseEntities.get(j).UserId) {
                    item.avatar = baseEntities.get(j).Avatar;
                    // An empty avatar falls back to a path built from Sex; a Sex value of 1, for
                    // example, gives /Images/Avatar/1.png.
                    if(TextUtils.isEmpty(item.avatar)){
                        item.avatar = "/Images/Avatar/" + baseEntities.get(j).Sex + ".png";
                    }
                    item.username = baseEntities.get(j).RealName;
                }
            }
        }
        teacherAdapter.addAll(teacherModels);
        teacherAdapter.notifyDataSetChanged();
    }


}
