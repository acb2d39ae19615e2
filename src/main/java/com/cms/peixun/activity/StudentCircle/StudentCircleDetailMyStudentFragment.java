/*
 * Shows one teacher's students as a searchable, paged pull-to-refresh list, and opens a user's
 * detail screen when a row is tapped. onLazyLoad wires the search box, pull gestures, row taps and
 * end-of-list scrolling, and each of these ends in loadMyStudentList. That method requests a page
 * from the teacher's student-list endpoint, and its callback clears or extends the adapter. The
 * fields m_page, m_keyword and mLoading carry state between requests so that later pages repeat
 * the last keyword and do not overlap.
 */
package com.cms.peixun.activity.StudentCircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Objects;

public class StudentCircleDetailMyStudentFragment extends BasePageTitleLazyFragment {

    /**
     * Teacher record taken from the caller; its "teacheruserid" value fills the %d in the request
     * path, so it must hold an integral number or String.format throws.
     */
    private final HashMap<String, ?> m_teacher;
    /**
     * Last page that returned rows, or page 1 after any first-page reply, as reported by the
     * server, so the next page to request is m_page + 1.
     */
    private int m_page;
    /**
     * Keyword of the last request, reused when the next page is loaded.
     */
    private String m_keyword = "";
    /**
     * Set by every request and cleared in onFinish, but only checked for pages above 1, so a
     * page-1 request (search or pull-down) is never blocked.
     */
    private boolean mLoading;
    private PullToRefreshListView mStudentListView;
    private StudentCircleDetailMyStudentAdapter mStudentAdapter;
    private TextView mStudentEmpty;


    public StudentCircleDetailMyStudentFragment(String title, HashMap<String, ?> teacher) {
        super(title);
        m_teacher = teacher;
        // Starts at page 1, so the first end-of-list scroll asks for page 2 even before any reply
        // has arrived.
        m_page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root gets no layout parameters from the
        // container.
        return inflater.inflate(R.layout.activity_student_circle_detail_my_student_fragment, null);
    }

    @Override
    public void onLazyLoad() {
        // getView() is null until onCreateView has returned a view, so this must only run after
        // that point, otherwise requireNonNull throws.
        View view =
                Objects.requireNonNull(getView());
        EditText etKeyword = view.findViewById(R.id.et_student_circle_detail_my_student_keyword);
        // The search action reloads from page 1 with the typed keyword and returns true to consume
        // the action; other editor actions fall through to the default handling.
        etKeyword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadMyStudentList(1, v.getText().toString());
                hideSoftKeyboardInput();
                return true;
            }
            return false;
        });
        mStudentEmpty = view.findViewById(R.id.tv_student_circle_detail_my_student_empty);
        mStudentAdapter = new StudentCircleDetailMyStudentAdapter(getContext());
        mStudentListView = view.findViewById(R.id.lv_student_circle_detail_my_student_list);
        mStudentListView.setEmptyView(mStudentEmpty);
        mStudentListView.setMode(PullToRefreshBase.Mode.BOTH);
        mStudentListView.setAdapter(mStudentAdapter);
        mStudentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mStudentListView.setRefreshing();
                // Pull-down always reloads page 1 with an empty keyword, and loadMyStudentList
                // stores that "" in m_keyword, so later pages no longer use the search text.
                loadMyStudentList(1, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mStudentListView.setRefreshing();
                // Pull-up and reaching the last row both request the page after m_page with the
                // stored keyword; the mLoading guard drops one of them if both fire together.
                loadMyStudentList(m_page + 1, m_keyword);
            }
        });
        mStudentListView.setOnItemClickListener((parent, tempView, position, id) -> {
            // The list position is one higher than the adapter index, so position 1 maps to item
            // 0.
            JSONObject student = mStudentAdapter.getItem(position - 1);
            Intent intent = new Intent();
            intent.setClass(getContext(), UserDetailActivity.class);
            String realname = student.getString("realname");
            intent.putExtra("userId", student.getIntValue("userid"));
            // The display name falls back to the trimmed username when realname is missing or
            // empty, so a row without either would make trim() throw.
            intent.putExtra("realName", realname == null || realname.isEmpty() ? student.getString("username").trim() : realname);
            intent.putExtra("avatar", student.getString("avatar"));
            startActivity(intent);
        });
        mStudentListView.setOnLastItemVisibleListener(() -> loadMyStudentList(m_page + 1, m_keyword));
        loadMyStudentList(1, "");
    }

    private void loadMyStudentList(int page, String keyword) {
        // A next page waits until the request in flight has returned.
        if (page > 1 && mLoading) {
            return;
        }
        mLoading = true;
        // The keyword is stored before the request is made, so it changes even if the request
        // later fails.
        m_keyword = keyword;
        // 一页多少个
        final String defPageSize = "10";
        // 创建网络连接
        NetManager netManager = new NetManager(getContext());
        // 参数对象
        HashMap<String, Object> params = new HashMap<>();
        params.put("size", defPageSize);
        params.put("page", "" + page);
        params.put("keyword", keyword);
        netManager.get(
                "loadMyStudentList",
                String.format("/api/electricity/student/circle/%d/studentlist", m_teacher.get("teacheruserid")),
                params, new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // While a request runs, the empty view shows the loading text; a
                        // successful reply replaces it only when the list ends up empty.
                        mStudentEmpty.setText(R.string.loading);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and error, so the flag and the refresh
                        // indicator are reset on either path.
                        super.onFinish();
                        mLoading = false;
                        mStudentListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mStudentEmpty.setText(R.string.loading_error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject retMsg = JSON.parseObject(response.body());
                        // A code of zero or less counts as a server-side failure: its message is
                        // shown and the current rows stay as they are.
                        if (retMsg.getIntValue("code") <= 0) {
                            Toast.makeText(getActivity(), retMsg.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray retObj = retMsg.getJSONArray("data");
                        // The page only advances when rows came back, except that a reply for
                        // page 1 always resets it. For example, on page 3 an empty reply for
                        // page 4 leaves m_page at 3, so the next scroll asks for page 4 again.
                        if (retObj.size() > 0 || page == 1) {
                            m_page = retMsg.getIntValue("page");
                        }
                        // Checks the page the server reported rather than the requested one, so a
                        // reply saying page 1 empties the list before its rows are appended.
                        if (m_page == 1) {
                            mStudentAdapter.clear();
                        }
                        for (int i = 0; i < retObj.size(); i++) {
                            mStudentAdapter.add(retObj.getJSONObject(i));
                        }
                        // An empty result after a clear switches the empty view from loading to
                        // the empty text.
                        if (mStudentAdapter.getCount() == 0) {
                            mStudentEmpty.setText(R.string.loading_empty);
                        }
                        mStudentAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Adapter
     */
    private static class StudentCircleDetailMyStudentAdapter
            extends BaseAdapter<JSONObject, StudentCircleDetailMyStudentAdapter.StudentCircleDetailMyStudentAdapterHolder> {
        public StudentCircleDetailMyStudentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int viewType) {
            // Each row view is created together with its holder, which is stored as the view tag
            // so the child views are looked up only once.
            View view = mInflater.inflate(R.layout.activity_student_circle_detail_my_student_item, null);
            view.setTag(new StudentCircleDetailMyStudentAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(StudentCircleDetailMyStudentAdapterHolder holder, JSONObject object, int pos) {
            holder.fillView(object);
        }

        public class StudentCircleDetailMyStudentAdapterHolder {
            private final ImageView m_avatar;
            private final TextView m_name;
            private final TextView m_buy_count;
            private final TextView m_total_of_money;
            private final TextView m_join_time;

            public StudentCircleDetailMyStudentAdapterHolder(View view) {
                m_avatar = view.findViewById(R.id.iv_student_circle_detail_my_student_item_avatar);
                m_name = view.findViewById(R.id.tv_student_circle_detail_my_student_item_name);
                m_join_time = view.findViewById(R.id.tv_student_circle_detail_my_student_item_join_time);
                m_buy_count = view.findViewById(R.id.tv_student_circle_detail_my_student_item_buy_count);
                m_total_of_money = view.findViewById(R.id.tv_student_circle_detail_my_student_item_total_of_money);
            }

            public void fillView(JSONObject object) {
                String avatar = object.getString("avatar");
                // The avatar URL and the "sex" value (0 when absent) are handed to
                // loadUserImageHeader together.
                loadUserImageHeader(avatar, m_avatar, object.getIntValue("sex"));
                String realName = object.getString("realname");
                // Without a real name, the row shows a label built from userid instead.
                m_name.setText(realName == null || realName.isEmpty() ?
                        String.format("用户%d", object.getIntValue("userid")) : realName);
                m_join_time.setText(String.format("加入时间: %s", object.getString("createtime")));
                m_buy_count.setText(String.format("购买数量: %d", object.getIntValue("buynumber")));
                // The integer buymoney is divided by 100 and printed with two decimals, so 12345
                // shows as 123.45 and a missing value shows as 0.00.
                m_total_of_money.setText(String.format("购买总金额: ￥ %.2f", 1.0f * object.getIntValue("buymoney") / 100.0f));
            }
        }
    }
}
