/*
 * Runs a distribution-centre screen. It shows the current user's avatar and name, a paged course
 * list with two tabs and a sort bar, and counts of courses and sales-network people. onCreate
 * resolves rootid and builds the views, then fires two requests: getList for the first course page
 * and getinvitenet for the network list. Every list load goes through getList, which picks the
 * invite-course or recommend-course endpoint by tabIndex. Both endpoints fill one shared adapter
 * and share the page, noMore, sorttype and requestSeq fields. Pull-down, sort-tab and tab clicks
 * reset paging before calling getList, while pull-up continues from the current page.
 */
package com.cms.peixun.modules.recommend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.sales.SalesInviteCourseModel;
import com.cms.peixun.bean.sales.SalesInviteNetModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.recommend.adapter.SalesInviteCourseAdapter;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SortTabView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分销中心
 */
public class RecommendHomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Server base from Constants, prefixed to the avatar path when the avatar is loaded.
     */
    String http_base;
    /**
     * Sent with each course request; taken from the intent extra "rootid", else from the saved
     * "rootid" preference, else 0.
     */
    int rootid;
    Context context = this;
    /**
     * Next page to request, counted from 1. It advances only after a page arrives while more items
     * remain, and is reset to 1 whenever the list is reloaded.
     */
    int page = 1;
    /**
     * Set once the adapter holds at least the server's total count. While it is true, fetches skip
     * the network and only close the refresh indicator.
     */
    boolean noMore = false;
    int size = 20;
    protected DisplayImageOptions options;
    ImageView iv_avatar;
    TextView tv_username;
    TextView tv_courseNumber;
    TextView tv_peopleNumber;
    EditText et_search;
    RelativeLayout rl_sales_detail;
    RelativeLayout rl_wallet;
    RelativeLayout rl_sales_net;
    NoScrollListView listview;
    PullToRefreshScrollView pullToRefreshScrollView;
    SalesInviteCourseAdapter salesInviteCourseAdapter;
    TextView tv_bindTabTap_daili;
    TextView tv_bindTabTap_tuijian;
    SortTabView sortTabView;
    /**
     * Sort code sent as "sorttype"; the starting value 3 is what getSortType gives for position 0
     * ascending.
     */
    int sorttype = 3;
    /**
     * Filled by getinvitenet and handed to SalesNetActivity as JSON; it stays empty until that
     * request succeeds.
     */
    List<SalesInviteNetModel> salesNetPeopleList = new ArrayList<SalesInviteNetModel>();
    /**
     * 0 selects the invite-course endpoint and any other value the recommend-course endpoint, as
     * tested in getList.
     */
    int tabIndex = 0;
    /**
     * Incremented by each course request. A response whose captured number differs came from an
     * older request and is dropped.
     */
    int requestSeq = 0;
    TextView tv_noreuslt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_home);
        rootid = getIntent().getIntExtra("rootid", SharedPreferencesUtils.getInstance(context).getParam("rootid",0));
        http_base = Constants.getHttpBase(context);
        initView();
        // Both requests run at once, so the course list and the network count update independently
        // as each response arrives.
        getList();
        getinvitenet();
    }

    /**
     * Loads up to 500 network members as a single page, shows the total in tv_peopleNumber and
     * keeps the list for go2SalesNetActivity. A non-positive code, a failed request or a malformed
     * body leaves the previous list in place, because exceptions are only printed.
     */
    private void getinvitenet() {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "1");
        param.put("size", "500");
        new NetManager(context).get("", "/api/sales/getinvitenetlistpage", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jobj = JSONObject.parseObject(response.body());
                    if (jobj.getInteger("code") > 0) {
                        int count = jobj.getInteger("count");
                        Util.setTextViewGrayTitleBlackContent2(tv_peopleNumber, "销售网络：", count + "人");
                        String dataStr = jobj.getJSONArray("data").toJSONString();
                        salesNetPeopleList = JSON.parseArray(dataStr, SalesInviteNetModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the current page of invite courses using the current rootid, sorttype and search
     * text, then appends the rows to the shared adapter.
     */
    private void getinvitecourse() {
        // With no more pages nothing is requested, but the pull-to-refresh indicator that
        // triggered this call still has to close; here it closes after 500 ms.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "" + page);
        param.put("size", "20");
        param.put("rootid", "" + rootid);
        param.put("sorttype", "" + sorttype);
        param.put("keyword", et_search.getText().toString());
        // Captures this request's number so that a reply arriving after a newer request, such as
        // one sent after a tab or sort change, cannot mix old rows into the new list.
        final int seq = ++requestSeq;
        new NetManager(context).get("", "/api/sales/getinvitecourselistpage", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (seq != requestSeq) {
                        return;
                    }
                    JSONObject jobj = JSONObject.parseObject(response.body());
                    int ret_code = jobj.getInteger("code");
                    // A first-page reply replaces the list. The clearing happens even when the
                    // code signals failure, which leaves the list empty.
                    if (page == 1) {
                        salesInviteCourseAdapter.clear();
                        salesInviteCourseAdapter.notifyDataSetChanged();
                    }
                    if (ret_code > 0) {
                        int count = jobj.getInteger("count");
                        Util.setTextViewGrayTitleBlackContent2(tv_courseNumber, "代理课程：", count + "门");
                        String data = jobj.getJSONArray("data").toJSONString();
                        List<SalesInviteCourseModel> models = JSON.parseArray(data, SalesInviteCourseModel.class);
                        salesInviteCourseAdapter.addAll(models);
                        salesInviteCourseAdapter.notifyDataSetChanged();
                        // Example with count 45 and 20 rows per page: after page 1 the adapter
                        // holds 20, so page becomes 2. After page 2 it holds 40, so page becomes
                        // 3. After page 3 it holds 45, and noMore is set.
                        if (salesInviteCourseAdapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            page++;
                        }
                        // The empty-result text follows the server's total, not the number of rows
                        // shown.
                        if (count == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        } else {
                            tv_noreuslt.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Works like getinvitecourse but calls the recommend-course endpoint. It uses the same paging,
     * stale-reply check, count label and empty-result handling, and the same adapter, page and
     * noMore fields.
     */
    private void getRecommendcourse() {
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "" + page);
        param.put("size", "20");
        param.put("rootid", "" + rootid);
        param.put("sorttype", "" + sorttype);
        param.put("keyword", et_search.getText().toString());
        final int seq = ++requestSeq;
        new NetManager(context).get("", "/api/sales/getinviterecommendcourselistpage", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (seq != requestSeq) {
                        return;
                    }
                    JSONObject jobj = JSONObject.parseObject(response.body());
                    if (page == 1) {
                        salesInviteCourseAdapter.clear();
                        salesInviteCourseAdapter.notifyDataSetChanged();
                    }
                    if (jobj.getInteger("code") > 0) {
                        int count = jobj.getInteger("count");
                        Util.setTextViewGrayTitleBlackContent2(tv_courseNumber, "代理课程：", count + "门");
                        String data = jobj.getJSONArray("data").toJSONString();
                        List<SalesInviteCourseModel> models = JSON.parseArray(data, SalesInviteCourseModel.class);
                        salesInviteCourseAdapter.addAll(models);
                        salesInviteCourseAdapter.notifyDataSetChanged();
                        if (salesInviteCourseAdapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            page++;
                        }
                        if (count == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        } else {
                            tv_noreuslt.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Must run before getList, because the fetch methods read et_search and write to the adapter
     * and pullToRefreshScrollView, all of which are bound here.
     */
    private void initView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_courseNumber = (TextView) findViewById(R.id.tv_courseNumber);
        tv_peopleNumber = (TextView) findViewById(R.id.tv_peopleNumber);
        // The avatar URL is the server base, then the user's avatar path, then ".60.png"; the
        // placeholder options depend on the user's sex.
        ImageLoader.getInstance().displayImage(http_base + User.avator(context) + ".60.png", iv_avatar, Util.getAvatarOption(User.sex(context)));
        tv_username.setText(User.realname(context));
        et_search = (EditText) findViewById(R.id.et_search);
        rl_sales_detail = (RelativeLayout) findViewById(R.id.rl_sales_detail);
        rl_wallet = (RelativeLayout) findViewById(R.id.rl_wallet);
        rl_sales_net = (RelativeLayout) findViewById(R.id.rl_sales_net);

        rl_sales_detail.setOnClickListener(RecommendHomeActivity.this);
        rl_wallet.setOnClickListener(RecommendHomeActivity.this);
        rl_sales_net.setOnClickListener(RecommendHomeActivity.this);

        listview = (NoScrollListView) findViewById(R.id.listview);
        salesInviteCourseAdapter = new SalesInviteCourseAdapter(context);
        listview.setAdapter(salesInviteCourseAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                // Opens the course detail for the tapped row by that row's CourseId.
                intent.putExtra("CourseId", salesInviteCourseAdapter.getItem(position).CourseId);
                startActivity(intent);
            }
        });
        tv_bindTabTap_daili = (TextView) findViewById(R.id.tv_bindTabTap_daili);
        tv_bindTabTap_tuijian = (TextView) findViewById(R.id.tv_bindTabTap_tuijian);
        tv_bindTabTap_daili.setOnClickListener(this);
        tv_bindTabTap_tuijian.setOnClickListener(this);
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Keeps page and noMore as they are, so this appends the next page or, once noMore
                // is set, only closes the indicator.
                getList();
            }
        });
        sortTabView = (SortTabView) findViewById(R.id.sortView);
        sortTabView.setOnTabClickListener(new SortTabView.OnTabClickListener() {
            @Override
            public void onTabClick(int position, boolean isAsc) {
                // The sort code is updated before paging is reset and the list reloaded, because
                // the request reads sorttype when it is built.
                getSortType(position, isAsc);
                page = 1;
                noMore = false;
                getList();
            }
        });
    }

    private void go2SalesDetailActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SalesListActivity.class);
        startActivity(intent);
    }

    private void go2WalletActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ShowWebViewActivity.class);
        intent.putExtra("url", "/Wallet/MyWallet");
        startActivity(intent);
    }

    private void go2SalesNetActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SalesNetActivity.class);
        // Passes whatever getinvitenet has loaded so far; before that request succeeds this is an
        // empty JSON array.
        intent.putExtra("invitenets", JSON.toJSONString(salesNetPeopleList));
        startActivity(intent);
    }

    /**
     * 获取列表
     */
    private void getList() {
        // The shared adapter is given the active tab before the fetch that fills it.
        salesInviteCourseAdapter.setTabIndex(tabIndex);
        if (tabIndex == 0) {
            getinvitecourse();
        } else {
            getRecommendcourse();
        }
    }

    /**
     * 根据排序tab的位置和方向设置sorttype
     *
     * @param position
     * @param asc
     */
    private void getSortType(int position, boolean asc) {
        // Each position has an ascending code and a descending code 10 higher. Position 0 gives 3
        // or 13, position 1 gives 1 or 11, and any other position gives 2 or 12. For example,
        // tapping position 1 with descending order sets 11.
        if (position == 0) {
            if (asc) {
                sorttype = 3;
            } else {
                sorttype = 13;
            }
        } else if (position == 1) {
            if (asc) {
                sorttype = 1;
            } else {
                sorttype = 11;
            }
        } else {
            if (asc) {
                sorttype = 2;
            } else {
                sorttype = 12;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sales_detail:
                go2SalesDetailActivity();
                break;
            case R.id.rl_wallet:
                go2WalletActivity();
                break;
            case R.id.rl_sales_net:
                go2SalesNetActivity();
                break;
            case R.id.tv_bindTabTap_daili:
                // Switching tab relabels the sort bar and highlights the chosen tab. It then
                // resets sorttype to 3, page to 1 and noMore to false before reloading, so the new
                // list starts clean.
                sortTabView.resetTab("代理时间", "销售", "收入");
                tv_bindTabTap_daili.setTextColor(getColor(R.color.black));
                tv_bindTabTap_tuijian.setTextColor(getColor(R.color.subtitle));
                tabIndex = 0;
                page = 1;
                noMore = false;
                sorttype = 3;
                getList();
                break;
            case R.id.tv_bindTabTap_tuijian:
                // Same reset as the other tab, with its own sort labels and tabIndex 1, which
                // routes getList to the recommend-course endpoint.
                sortTabView.resetTab("上架时间", "课程热度", "分销比例");
                tv_bindTabTap_daili.setTextColor(getColor(R.color.subtitle));
                tv_bindTabTap_tuijian.setTextColor(getColor(R.color.black));
                tabIndex = 1;
                page = 1;
                noMore = false;
                sorttype = 3;
                getList();
                break;
        }
    }
}
