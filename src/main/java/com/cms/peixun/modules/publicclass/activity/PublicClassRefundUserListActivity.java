/*
 * Shows a paged list of refund applications for one public class and lets the user approve or
 * reject pending ones. Every list request combines the selected filter tab, the search keyword,
 * the page counter and the left/right side of TabView2; any change to these resets paging to page
 * 1. Responses are appended to RefundAdapter until the loaded count reaches the server's total. A
 * sequence counter discards responses that a newer request has replaced. An audit is posted to the
 * endpoint of the current side, and on success only the matching row's State is updated locally.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.publicclass.PublicClassRefund;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TabView2;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogPublicRefundUserUnAgree;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicClassRefundUserListActivity extends BaseFragmentActivity{
    Context context = this;
    TabView2 tabview;
    EditText et_search;
    RefundAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Stays 0 when the intent has no "publicclassid" extra; sent with every list and audit
     * request.
     */
    int publicclassid = 0;
    /**
     * 0 for the left side of TabView2, 1 for the right; selects which endpoint pair both list and
     * audit requests use.
     */
    int currentIndex = 0;
    RelativeLayout rl_search;
    RelativeLayout rl_tab;
    ImageView iv_show_search;
    TextView tv_cancel;
    /**
     * Shared between the dialog callbacks and auditRefund: each is assigned just before
     * auditRefund reads it.
     */
    String reason = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_refund_userlist);
        publicclassid = getIntent().getIntExtra("publicclassid", 0);
        // initView must come first, because the request reads et_search and its callbacks use
        // adapter and pullToRefreshListView.
        initView();
        _getRefundList();
    }
    private void initView() {
        iv_show_search =  findViewById(R.id.iv_show_search);
        // Cancel only swaps the bars back and does not clear et_search, so a typed keyword keeps
        // filtering later requests.
        iv_show_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_tab.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);
            }
        });
        tv_cancel =  findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_tab.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.GONE);
            }
        });
        // These are assigned after the click listeners that use them are set; this works because
        // clicks only arrive after initView returns.
        rl_search =  findViewById(R.id.rl_search);
        rl_tab =  findViewById(R.id.rl_tab);
        tabview = (TabView2) findViewById(R.id.tabview);
        // Each side resets paging so the next response, seen as page 1, clears the rows of the
        // other side.
        tabview.setOnTabClickListener(new TabView2.OnTabClickListener() {
            @Override
            public void onLeftClickListener() {
                currentIndex = 0;
                page = 1;
                noMore = false;
                _getRefundList();
            }
            @Override
            public void onRightClickListener() {
                currentIndex = 1;
                page = 1;
                noMore = false;
                _getRefundList();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // peekDecorView can return null before the window has a decor view, so the
                    // keyboard is hidden only when one exists.
                    View view = getWindow().peekDecorView();
                    // 隐藏软件盘
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    _getRefundList();
                    return true;
                }
                return false;
            }
        });
        // Approval goes through a confirm dialog; rejection opens a reason dialog, whose text is
        // stored in reason before auditRefund runs with state 3.
        adapter = new RefundAdapter(context, new RefundAdapter.OnItemClickListener() {
            @Override
            public void onAgree(PublicClassRefund info) {
                bindAgreedTap(info);
            }
            @Override
            public void onNotAgree(final PublicClassRefund info) {
                DialogPublicRefundUserUnAgree.getInstance(new DialogPublicRefundUserUnAgree.OnItemClickListener() {
                    @Override
                    public void onOkListener(String reason) {
                        PublicClassRefundUserListActivity.this.reason = reason;
                        auditRefund(info, 3);//审核不通过
                    }
                }).show(getSupportFragmentManager(),"");
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which requests the
        // current page value without resetting it.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                _getRefundList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                _getRefundList();
            }
        });
        showTabView();
    }

    /**
     * reason is cleared on confirm so that a reason typed for an earlier rejection is not sent
     * with an approval; cancel does nothing.
     */
    private void bindAgreedTap(final PublicClassRefund info) {
        DialogAlertDialog.getInstance("提示", "您确定通过此退款申请吗？", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                reason = "";
                auditRefund(info, 2);//审核通过
            }
        }, new DialogAlertDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {

            }
        }).show(getSupportFragmentManager(), "");
    }

    /**
     * state 2 approves and 3 rejects. auditReason sends the reason field, which the reject dialog
     * assigns and an approval clears.
     */
    private void auditRefund(final PublicClassRefund info, final int state) {
        // Uses the same currentIndex switch as _getRefundList, so an audit goes to the endpoint of
        // the side currently shown.
        String url = "/PublicClass/AuditRefundJson";
        if(currentIndex == 1){
            url = "/PublicClass/AuditBoardRefundJson";
        }

        // Every value is sent as a string, with numbers turned into text by concatenation with an
        // empty string.
        HashMap<String, String> map = new HashMap<>();
        map.put("refundId", info.RefundId + "");
        map.put("saleRecordId", info.SaleRecordId + "");
        map.put("applyUserId", info.UserId + "");
        map.put("state", state + "");
        map.put("auditReason", reason);
        map.put("publicClassId", publicclassid + "");

        NetManager httpManager = new NetManager(context);
        // A Result of 0 or less and any parse error are both swallowed, so a failed audit leaves
        // the row unchanged with no message.
        httpManager.post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    if (result > 0) {
                        // Linear search by RefundId that stops at the first match; setting State
                        // away from 1 makes fillView hide the buttons and relabel the row, though
                        // under a filtered tab the row stays listed until the next reload.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).RefundId == info.RefundId) {
                                adapter.getItem(i).State = state;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    TabLayout tabLayout;
    //展示tab列表
    private void showTabView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Each Module id becomes the state filter: 0 for all, and 1 to 3 matching the State values
        // that fillView labels.
        List<Module> mListType = new ArrayList();
        mListType.add(new Module(0, "全部"));
        mListType.add(new Module(1, "待审核"));
        mListType.add(new Module(2, "审核通过"));
        mListType.add(new Module(3, "审核不通过"));

        for (int i = 0; i < mListType.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(mListType.get(i).title).setTag(mListType.get(i)));
        }
        // Scrollable mode lets the four tabs extend past the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                // Only onTabSelected reloads, so tapping the already selected tab does nothing.
                state = module.id;
                page = 1;
                noMore = false;
                _getRefundList();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * One-based index of the next page to request; advanced only after a successful response that
     * leaves records still unloaded.
     */
    int page = 1;
    /**
     * Set once the loaded row count reaches the server total; blocks requests until a reset path
     * clears it.
     */
    boolean noMore = false;
    /**
     * Incremented per request; a response whose captured number is no longer the latest is
     * dropped, so quick tab or side switches cannot mix results.
     */
    int requestSeq = 0;
    /**
     * Filter value taken from tabLayout, starting at 0.
     */
    int state = 0;
    private void _getRefundList() {
        // No request is made, so nothing else would end the pull-up spinner; it is closed after
        // 500 ms instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        String url = "/PublicClass/GetRefundListJson/" + publicclassid;
        if(currentIndex == 1){
            url = "/PublicClass/GetBoardRefundListJson/" + publicclassid;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("pageIndex", page + "");
        map.put("pageSize", "20");
        map.put("state", state + "");
        // The keyword is read even while the search bar is hidden.
        map.put("keyword", et_search.getText().toString());

        // Captured per request for the staleness check in onSuccess.
        final int seq = ++requestSeq;
        final NetManager httpManager = new NetManager(context);
        httpManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A dropped response still reaches onFinish, which closes the refresh indicator.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");

                    // The list is cleared before Result is checked, so a failed first page leaves
                    // the list empty.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (result > 0) {
                        // recoedCount is the total across all pages; with 45 records and pageSize
                        // 20, the count goes 20, 40, 45, page goes 2, 3, and noMore is set on the
                        // third response.
                        int recordCount = jsonObject.getInteger("recoedCount");
                        String json = jsonObject.getJSONArray("PageData").toJSONString();
                        List<PublicClassRefund> lst = JSONObject.parseArray(json, PublicClassRefund.class);
                        adapter.addAll(lst);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() >= recordCount)
                            noMore = true;
                        else
                            page++;
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * getView inflates a new row and attaches a Holder as its tag; fillView binds one
     * PublicClassRefund into that holder.
     */
    static class RefundAdapter extends BaseAdapter<PublicClassRefund, RefundAdapter.Holder> {
        String http_base = "";
        OnItemClickListener onItemClickListener;

        public RefundAdapter(Context context, OnItemClickListener onItemClickListener) {
            super(context);
            // Prefix for avatar URLs built in fillView.
            http_base = Constants.getHttpBase(context);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        protected View getView(int position) {
            View convertView = mInflater.inflate(R.layout.activity_publicclass_refund_userlist_item, null, false);
            Holder holder = new Holder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.ll_buttons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);
            holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
            holder.btn_not_agree = (Button) convertView.findViewById(R.id.btn_not_agree);

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, final PublicClassRefund info, int position) {
            // The URL is the base, the record's Avatar value and ".60.png"; the display option is
            // chosen from Sex.
            ImageLoader.getInstance().displayImage(http_base + info.Avatar + ".60.png", holder.iv_avatar, getAvatarOption(info.Sex));
            holder.tv_username.setText(info.RealName);
            // 1 is pending, 2 approved, 3 rejected; any other State is shown as refunded after the
            // review timed out.
            holder.tv_state.setText(info.State == 1 ? "待审核" : (info.State == 2 ? "审核通过" : (info.State == 3 ? "审核不通过" : "超时未审核（已退费）")));
            holder.tv_state.setTextColor(getStateColor(info));
            // RefundMoney is divided by 100.0, so 1250 becomes 12.5 before Util.toFixed2 formats
            // it.
            holder.tv_money.setText("退费金额（元）：" + Util.toFixed2(info.RefundMoney / 100.0));
            holder.tv_time.setText("申请时间：" + info.CreateTime);
            holder.tv_reason.setText("申请理由：" + info.Reason);
            // Approve and reject buttons appear only for pending records.
            if (info.State == 1)
                holder.ll_buttons.setVisibility(View.VISIBLE);
            else
                holder.ll_buttons.setVisibility(View.GONE);

            // Listeners are set again on every bind so each button acts on the record currently
            // shown in that row.
            holder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onAgree(info);
                }
            });
            holder.btn_not_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onNotAgree(info);
                }
            });

        }

        /**
         * States 1 and 4 share one color and 2 has its own; 3 and any unknown value fall through
         * to the last color.
         */
        private int getStateColor(PublicClassRefund info) {
            if (info.State == 1 || info.State == 4)
                return mContext.getColor(R.color.color_383838);
            else if (info.State == 2)
                return mContext.getColor(R.color.color_0F7F12);

            return mContext.getColor(R.color.color_FC0D1B);
        }

        class Holder {
            ImageView iv_avatar;
            TextView tv_username, tv_state, tv_money, tv_time, tv_reason;
            LinearLayout ll_buttons;
            Button btn_agree, btn_not_agree;
        }

        /**
         * Implemented by the activity; the adapter only forwards the tapped record.
         */
        public interface OnItemClickListener {
            void onAgree(PublicClassRefund info);

            void onNotAgree(PublicClassRefund info);
        }
    }
}
