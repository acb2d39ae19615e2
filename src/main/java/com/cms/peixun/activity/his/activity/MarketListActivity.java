/*
 * Shows the signed-in teacher's own course-market listings in two tabs, on-shelf and off-shelf,
 * with keyword search, paging, and actions to put a course on or off the shelf. onCreate reads the
 * user id and base URL, builds the views, then sends four independent requests: the list, the two
 * tab counts and the demand count. Pull-to-refresh, search, the tab buttons and both shelf actions
 * share the page, noMore and listRequestId state, and each resets page to 1 and noMore before
 * calling _getMarketList. The static carriage field is read by the nested adapter to label each
 * row's button and choose the dialog, so it changes together with isUnderCarriage.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.ke.TeacherCourseMarketEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogCourseUnderCarriage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class MarketListActivity extends BaseFragmentActivity implements View.OnClickListener{
    Context context = this;
    int myid;
    String avatar;
    /**
     * Static so the static nested CourseAdapter can prefix cover image paths; it is set in
     * onCreate before any row is drawn.
     */
    static String http_base = "";
    PullToRefreshScrollView pullToRefreshScrollView;
    EditText et_search;
    CourseAdapter adapter;
    NoScrollListView listview;
    /**
     * Next page to request; it only advances after a successful, non-final page, so a failed fetch
     * retries the same page.
     */
    int page = 1;
    /**
     * Set once the adapter holds as many rows as the server's count; further pull-ups then send no
     * request.
     */
    boolean noMore = false;
    /**
     * Incremented per list request so only the newest response is applied.
     */
    int listRequestId = 0;
    Button btn_carriage_up, btn_carriage_down;
    /**
     * Static so CourseAdapter can read it; because a static outlives the activity instance,
     * onCreate resets it to 1.
     */
    static int carriage = 1;//1表示上架,2表示下架
    boolean isUnderCarriage = false;//false为上架,true为下架
    TextView tv_noresult;
    ImageView iv_avatar;
    TextView tv_username;
    TextView tv_demandnum;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_his_market_list);
        myid = SharedPreferencesUtils.getInstance(context).getParam(
                "LOGIN_USER_ID", 0);
        http_base = Constants.getHttpBase(context);
        // Without this reset a new screen could start on the on-shelf tab while rows still read
        // the off-shelf value from a previous instance.
        carriage = 1;
        avatar = getIntent().getStringExtra("avatar");

        initView();
        // These four requests run in parallel and may complete in any order; each callback touches
        // only its own views apart from the shared refresh indicator.
        _getMarketList();
        getMarketCount(0);
        getMarketCount(1);
        _getnums();
    }

    private void initView() {
        tv_demandnum = (TextView) findViewById(R.id.tv_demandnum);
        tv_demandnum.setOnClickListener(this);
        btn_carriage_up = (Button) findViewById(R.id.btn_carriage_up);
        btn_carriage_down = (Button) findViewById(R.id.btn_carriage_down);
        btn_carriage_up.setOnClickListener(this);
        btn_carriage_down.setOnClickListener(this);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        // Uses the avatar path passed in the intent when present, otherwise the stored user's
        // avatar; both are relative and get http_base prepended.
        ImageLoader.getInstance().displayImage(http_base + (TextUtils.isEmpty(avatar) ? User.avator(context) : avatar), iv_avatar,
                Util.getAvatarOption(User.sex(context)));
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setText(User.realname(context));
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down to reload from the first page and pull-up to load the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        page = 1;
                        noMore = false;
                        _getMarketList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Does not reset paging: it fetches the page left by the last successful
                        // response, or just closes the indicator when noMore is set.
                        _getMarketList();
                    }
                });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a reload; other editor actions return
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    _getMarketList();
                    return true;
                }
                return false;
            }
        });
        adapter = new CourseAdapter(context, new CourseAdapter.OnItemClickListener() {
            @Override
            public void onCarriageClick(final TeacherCourseMarketEntity course, int type) {
                // The type passed in is the current carriage value: 1 means the on-shelf tab is
                // shown, so the row action takes the course down and first asks for a reason.
                if (type == 1) {
                    DialogCourseUnderCarriage.getInstance(new DialogCourseUnderCarriage.OnItemClickListener() {
                        @Override
                        public void onOkClick(String reason) {
                            undercarriage(course, reason);
                        }
                    }).show(getSupportFragmentManager(), "");
                } else {
                    DialogAlertDialog.getInstance("上架", "您确定要上架该培训课程吗？", "确定上架", "取消",
                            new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    upcarriage(course);
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                }
                            }).show(getSupportFragmentManager(), "");
                }
            }
        });
        listview = (NoScrollListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
    }

    /**
     * 上架
     */
    private void upcarriage(TeacherCourseMarketEntity course){
        // The course id goes into the path; the request sends no parameters.
        String url = "/api/ke/library/course/" + course.LibraryCourseId + "/carriage";
        HashMap<String, String> params = new HashMap<String, String>();
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // On code 1 the list reloads from page one and both tab counts are refetched,
                    // so the moved course disappears and the counts stay in step; any parse
                    // failure, including a missing code, is swallowed and nothing changes.
                    if (object.getInteger("code") == 1) {
                        page = 1;
                        noMore = false;
                        _getMarketList();
                        getMarketCount(0);
                        getMarketCount(1);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 下架
     */
    private void undercarriage(TeacherCourseMarketEntity course, String content){
        String url = "/api/ke/library/course/" + course.LibraryCourseId + "/undercarriage";
        HashMap<String, String> params = new HashMap<String, String>();
        // The reason typed into the take-down dialog is the only parameter sent.
        params.put("reason", content);
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    if (object.getInteger("code") == 1) {
                        page = 1;
                        noMore = false;
                        _getMarketList();
                        getMarketCount(0);
                        getMarketCount(1);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void _getMarketList() {
        // No request is sent when all rows are loaded; the indicator started by the pull is closed
        // 500 ms later instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", "10");
        // The keyword is read from the search box at call time, so paging and tab switches keep
        // the current filter.
        params.put("keyword", et_search.getText().toString());
        params.put("teacherId", myid + "");
        params.put("isUnderCarriage", isUnderCarriage + "");
        // Captures this call's token; if another list request starts before the response arrives,
        // e.g. tokens 3 then 4, the response for 3 is dropped because listRequestId is now 4.
        final int requestId = ++listRequestId;
        new NetManager(context).get("", "/api/ke/library/teacher/market/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (requestId != listRequestId) {
                    return;
                }
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int code = object.getInteger("code");
                    // Rows are cleared when the first-page response arrives rather than when it is
                    // requested, so the old rows stay visible until the new data is ready.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (code > 0) {
                        int count = object.getInteger("count");
                        if (count > 0) {
                            List<TeacherCourseMarketEntity> _items = JSON.parseArray(object.getJSONArray("data").toJSONString(), TeacherCourseMarketEntity.class);
                            adapter.addAll(_items);
                            adapter.notifyDataSetChanged();
                            // With count 23 and size 10: after page 1 the adapter holds 10, so
                            // page becomes 2; after page 2 it holds 20, so page becomes 3; after
                            // page 3 it holds 23, which reaches 23, so noMore is set.
                            if (adapter.getCount() >= count) {
                                noMore = true;
                            } else {
                                page++;
                            }
                            tv_noresult.setVisibility(View.GONE);
                        } else {
                            // Both a zero count and a non-positive code show the no-result text
                            // instead of the list.
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs whether the request succeeded or failed, so the indicator is
                // closed even when onSuccess returns early or throws.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 课程需求数
     */
    private void _getnums(){
        int rootid = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        // rootid is placed directly in the query string instead of the params map.
        new NetManager(context).get("", "/api/ke/library/Demand/nums?rootid="+rootid, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // The integer in data is shown in the label that opens RequirementsActivity.
                    int data = object.getInteger("data");
                    tv_demandnum.setText("课程需求("+data+")");
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Uses the same list endpoint as _getMarketList but reads only its count; type 0 requests
     * on-shelf and 1 off-shelf, with the current page and keyword, and fills the matching tab
     * button label.
     */
    private void getMarketCount(final int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", "10");
        params.put("keyword", et_search.getText().toString());
        params.put("teacherId", myid + "");
        params.put("isUnderCarriage", type == 0 ? "false" : "true");
        new NetManager(context).get("", "/api/ke/library/teacher/market/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int code = object.getInteger("code");
                    if (code > 0) {
                        int count = object.getInteger("count");
                        if (type == 0) {
                            btn_carriage_up.setText("上架课程(" + count + ")");
                        } else if (type == 1) {
                            btn_carriage_down.setText("下架课程(" + count + ")");
                        }
                    } else {
                        tv_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // These requests also close the shared refresh indicator, so it may close before a
                // list request that is still running.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Switching tabs recolours both buttons, updates the static carriage read by the rows
            // and the flag sent to the server, then reloads from page one; the tab counts are not
            // refetched here.
            case R.id.btn_carriage_up:
                btn_carriage_up.setTextColor(getColor(R.color.color_blue));
                btn_carriage_down.setTextColor(getColor(R.color.color_737373));
                carriage = 1;
                isUnderCarriage = false;
                page = 1;
                noMore = false;
                _getMarketList();
                break;
            case R.id.btn_carriage_down:
                btn_carriage_up.setTextColor(getColor(R.color.color_737373));
                btn_carriage_down.setTextColor(getColor(R.color.color_blue));
                carriage = 2;
                isUnderCarriage = true;
                page = 1;
                noMore = false;
                _getMarketList();
                break;
            case R.id.tv_demandnum:
                intent = new Intent();
                intent.setClass(context, RequirementsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it reaches activity data only through the static http_base and carriage fields
     * and the listener passed in; getView builds a row and fillView binds one entity to it.
     */
    static class CourseAdapter extends BaseAdapter<TeacherCourseMarketEntity, CourseAdapter.Holder> {
        OnItemClickListener onItemClickListener;

        public CourseAdapter(Context context, OnItemClickListener onItemClickListener) {
            super(context);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        protected View getView(int position) {
            // Inflated with no parent and the holder stored as the view's tag, which fillView
            // receives later.
            View view = mInflater.inflate(R.layout.activity_his_market_list_item, null, false);
            Holder holder = new Holder();
            holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.tv_CourseName = (TextView) view.findViewById(R.id.tv_CourseName);
            holder.tv_CoursePrice = (TextView) view.findViewById(R.id.tv_CoursePrice);
            holder.tv_BuyUserCount = (TextView) view.findViewById(R.id.tv_BuyUserCount);
            holder.tv_carriage = (TextView) view.findViewById(R.id.tv_carriage);
            holder.tv_SumSaleMoney = (TextView) view.findViewById(R.id.tv_SumSaleMoney);
            holder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            holder.tv_CommissionMoney = (TextView) view.findViewById(R.id.tv_CommissionMoney);
            holder.tv_BalanceMoney = (TextView) view.findViewById(R.id.tv_BalanceMoney);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, final TeacherCourseMarketEntity info, int position) {
            ImageLoader.getInstance().displayImage(MarketListActivity.http_base + info.ImgUrl, holder.iv_cover,
                    Util.getOption(mContext.getColor(R.color.grey)));
            holder.tv_CourseName.setText(info.CourseName);
            // Amounts are stored as integer hundredths and divided by 100 before Util.toFixed2,
            // e.g. a CoursePrice of 12345 gives 123.45.
            holder.tv_CoursePrice.setText("¥" + Util.toFixed2(((double) info.CoursePrice) / 100));
            holder.tv_BuyUserCount.setText("/" + info.BuyUserCount + "人购买");
            // Every row shows the action opposite to the current tab: take down on the on-shelf
            // tab, put up on the off-shelf tab.
            holder.tv_carriage.setText(carriage == 1 ? "下架" : "上架");
            holder.tv_SumSaleMoney.setText("销售总金额 " + Util.toFixed2(((double) info.SumSaleMoney / 100)));
            holder.tv_CommissionMoney.setText("佣金支出总额 " + Util.toFixed2(((double) info.CommissionMoney / 100)));
            // Net income is settled plus unsettled, shown with both parts, e.g. 5000 and 2500 give
            // 75 followed by 50/25.
            holder.tv_BalanceMoney.setText("我的净收入总额(已结算/待结算) " +
                    Util.toFixed2(((double) info.TeacherBalanceMoney + (double) info.TeacherNoBalanceMoney) / 100) + "（" + Util.toFixed2(((double) info.TeacherBalanceMoney / 100)) +
                    "/" + Util.toFixed2(((double) info.TeacherNoBalanceMoney / 100)) + ")");

            holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ClassDetailActivity.class);
                    // ClassDetailActivity receives the library course id under the key
                    // libraryCourseId.
                    intent.putExtra("libraryCourseId", info.LibraryCourseId);
                    mContext.startActivity(intent);
                }
            });
            holder.tv_carriage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // carriage is read when the button is clicked, not when the row was bound, so
                    // the dialog always matches the current tab.
                    onItemClickListener.onCarriageClick(info, carriage);
                }
            });
        }

        /**
         * Holds the row's views so fillView can set them without looking them up again.
         */
        class Holder {
            ImageView iv_cover;
            TextView tv_CourseName, tv_CoursePrice, tv_BuyUserCount, tv_carriage, tv_SumSaleMoney, tv_detail, tv_CommissionMoney, tv_BalanceMoney;
        }

        /**
         * Implemented by the activity to open the put-up or take-down dialog for the clicked
         * course; type carries the carriage value, 1 or 2.
         */
        public interface OnItemClickListener {
            void onCarriageClick(TeacherCourseMarketEntity course, int type);
        }
    }
}
