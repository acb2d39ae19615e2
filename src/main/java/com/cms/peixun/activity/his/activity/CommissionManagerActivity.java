/*
 * Shows a paged list of commission records (referrer, referred user, amount and time) for the
 * logged-in user, with a total for the chosen date range. onCreate reads the user id, builds the
 * views and loads the first page. Pull-down, the keyboard search key and a confirmed result from
 * the search screen each reset page and noMore before calling _getCommissionmList, while pull-up
 * calls it unchanged to fetch the next page. page, noMore, stime, etime and the keyword text are
 * shared state read by every request, and each successful response either advances page or sets
 * noMore. Rows are drawn by the nested adapter, with money arriving in hundredths and shown
 * divided by 100.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.ApprenticeCommission;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 徒弟奖励-徒弟奖励查询
 */
public class CommissionManagerActivity extends BaseFragmentActivity {
    Context context = this;

    /**
     * Logged-in user id from shared preferences, 0 if absent; it is placed in the list URL path.
     */
    int myid;

    ImageView iv_set;
    TextView tv_totalAmount, tv_noresult, tv_search_state;
    PullToRefreshListView pullToRefreshListView;
    CommissionAdapter adapter;
    /**
     * Latest sum from the response's data2 field, in hundredths of a yuan.
     */
    int totalAmount;
    /**
     * Next page to request, starting at 1; reset to 1 whenever the query changes.
     */
    int page = 1;
    /**
     * Set once the adapter holds as many rows as the server's count; while it is true,
     * _getCommissionmList sends no request.
     */
    boolean noMore = false;
    /**
     * Date range sent as stime and etime in yyyy-MM-dd; initView sets it to the last month and a
     * search result replaces it.
     */
    String stime = "", etime = "";
    EditText et_search;

    ImageView iv_super_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_commission_manager);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        _getCommissionmList();
    }

    private void initView() {
        iv_set = findViewById(R.id.iv_set);
        iv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CommissionManagerSetActivity.class);
                startActivity(intent);
            }
        });

        tv_noresult = findViewById(R.id.tv_noresult);
        tv_search_state = findViewById(R.id.tv_search_state);

        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();//隐藏软键盘
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Resetting paging is needed here: if noMore were still true from the previous
                    // query, the new search would send no request.
                    page = 1;
                    noMore = false;
                    _getCommissionmList();
                    res = true;
                }
                return res;
            }
        });

        adapter = new CommissionAdapter(context);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                _getCommissionmList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps page and noMore, so it asks for the page the previous response
                // advanced to, or only closes the indicator once noMore is set.
                _getCommissionmList();
            }
        });

        tv_totalAmount = findViewById(R.id.tv_totalAmount);

        //默认查询最近一个月
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar.add keeps the day within the shorter month, so a 31st moves to the last day of
        // the previous month.
        calendar.add(Calendar.MONTH, -1);
        stime = sdf.format(calendar.getTime());
        etime = sdf.format(now);

        iv_super_search = findViewById(R.id.iv_super_search);
        iv_super_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CommissionManagerSearchActivity.class);
                // Request code 100 is the value onActivityResult checks before reading the search
                // screen's extras.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed search changes the query; leaving the search screen any other way keeps
        // the current range and list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                stime = data.getStringExtra("stime");
                etime = data.getStringExtra("etime");
                String keyword = data.getStringExtra("keyword");
                // The keyword goes back into et_search because _getCommissionmList reads the
                // keyword from that field, not from a saved variable.
                et_search.setText(keyword);
                tv_search_state.setVisibility(View.VISIBLE);
                tv_search_state.setText((TextUtils.isEmpty(keyword) ? "" : "关键字:" + keyword) + " 推荐时间："+stime+"至"+etime);
                page = 1;
                noMore = false;
                _getCommissionmList();
            }
        }
    }

    private void _getCommissionmList() {
        // When every row is loaded no request is made, but onRefreshComplete is still posted after
        // 500 ms so the indicator started by the pull gesture is closed.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);

            return;
        }

        final String url = "/api/ke/" + myid + "/commission/list";

        Map<String, String> params = new HashMap<>();
        params.put("keyword", et_search.getText().toString());
        params.put("page", page + "");
        // Page size is fixed at 20, which sets how far the adapter count rises per response in the
        // noMore check.
        params.put("size", "20");
        params.put("stime", stime);
        params.put("etime", etime);

        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJsonObject = JSON.parseObject(response.body());
                    int resultcode = resultJsonObject.getInteger("code");
                    // Page 1 means a fresh query, so the old rows are cleared only when the reply
                    // arrives, before new rows are added.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A non-positive code leaves the empty-view and total label as they were.
                    if (resultcode > 0) {
                        int itemCount = resultJsonObject.getInteger("count");
                        if (itemCount > 0) {
                            String itemJsonObjectStr = resultJsonObject.getJSONArray("data").toJSONString();
                            List<ApprenticeCommission> list = JSON.parseArray(itemJsonObjectStr, ApprenticeCommission.class);
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Trace with count 45: after page 1 the adapter holds 20, which is
                            // below 45, so page becomes 2; after page 2 it holds 40 and page
                            // becomes 3; after page 3 it holds 45, noMore is set and later
                            // pull-ups send nothing.
                            if (adapter.getCount() >= itemCount) {
                                noMore = true;
                            } else {
                                page++;
                            }
                            tv_noresult.setVisibility(View.GONE);
                        } else {
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                        // data2 is in hundredths, so 12345 becomes 123.45 before Util.toFixed2
                        // formats it; the label shows the range currently held in stime and etime.
                        totalAmount = resultJsonObject.getInteger("data2");
                        tv_totalAmount.setVisibility(View.VISIBLE);
                        tv_totalAmount.setText("自" + stime + "至" + etime + "佣金支出总额：" + Util.toFixed2(totalAmount / 100.0d) + "元");
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and after failure, so the refresh indicator closes
                // even when the request fails or parsing throws.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * getView inflates a new row and stores its Holder as the row's tag, and fillView writes one
     * ApprenticeCommission into a Holder.
     */
    static class CommissionAdapter extends BaseAdapter<ApprenticeCommission, CommissionAdapter.Holder> {
        /**
         * Server base address from Constants, put in front of each item's avatar path to form the
         * image URL.
         */
        String http_base = "";

        public CommissionAdapter(Context context) {
            super(context);
            http_base = Constants.getHttpBase(context);
        }

        @Override
        protected View getView(int position) {
            // With a null parent and attachToRoot false, the inflated row is returned unattached
            // so the list can add it.
            View convertView = mInflater.inflate(R.layout.activity_his_commission_manager_list_item, null, false);
            Holder holder = new Holder();
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            holder.tv_inviteusername = convertView.findViewById(R.id.tv_inviteusername);
            holder.tv_monty = convertView.findViewById(R.id.tv_monty);
            holder.tv_username = convertView.findViewById(R.id.tv_username);
            holder.tv_createtime = convertView.findViewById(R.id.tv_createtime);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, ApprenticeCommission item, int position) {
            ImageLoader.getInstance().displayImage(http_base + item.Avatar, holder.iv_avatar);
            holder.tv_inviteusername.setText("推荐人：" + item.InviteUserName);
            // Money is in hundredths, so 500 becomes 5.0 before Util.toFixed2 formats it.
            holder.tv_monty.setText("佣金：" + Util.toFixed2(item.Money / 100.0d) + "元");
            holder.tv_username.setText("被推荐人：" + item.UserName);
            holder.tv_createtime.setText("时间：" + item.CreateTime);
        }

        class Holder {
            ImageView iv_avatar;
            TextView tv_inviteusername, tv_monty, tv_username, tv_createtime;
        }
    }
}
