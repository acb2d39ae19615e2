/*
 * Shows a searchable, paged list of announcements fetched from the server, with pull-down to
 * reload and pull-up to load the next page. onCreate wires up the search box, the pull-to-refresh
 * list and item taps, and every load goes through loadAnnouncementList. On success,
 * showAnnouncementList merges the returned page into the adapter and records it in m_page. Tapping
 * an item opens AnnouncementDetailActivity and remembers that item, and the next onStart sets the
 * item's "Readed" field to 1.
 */
package com.cms.peixun.activity.Announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementListActivity extends BaseFragmentActivity {

    private PullToRefreshListView pullToRefreshListView;
    private AnnouncementAdapter mAnnouncementAdapter;
    private View mEmptyView;
    /**
     * Sent with each request and also used to work out the page count from the server's record
     * count.
     */
    private final int m_pageSize = 10;
    /**
     * Last page actually shown. It changes only after the server's count confirms the page exists,
     * so a pull-up always asks for m_page + 1.
     */
    private int m_page = 1;
    EditText et_search;
    /**
     * The item opened most recently, kept until onStart runs on return from the detail screen.
     */
    private JSONObject m_last_show_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);

        mAnnouncementAdapter = new AnnouncementAdapter(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves the
                // editor's default handling in place.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Empties the list before page 1 of the new search loads; loadAnnouncementList
                    // reads the keyword from et_search itself.
                    mAnnouncementAdapter.clear();
                    mAnnouncementAdapter.notifyDataSetChanged();
                    loadAnnouncementList(1);
                    return true;
                }
                return false;
            }
        });
        pullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(mAnnouncementAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullToRefreshListView.setRefreshing();
                loadAnnouncementList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullToRefreshListView.setRefreshing();
                // If m_page + 1 is beyond the server's page count, showAnnouncementList returns
                // without touching m_page or the adapter.
                loadAnnouncementList(m_page + 1);
            }
        });
        pullToRefreshListView.setOnItemClickListener((parent, view, position, id) -> {
            // 点击条目动作
            showAnnouncementItem(mAnnouncementAdapter.getItem(position - 1));
        });

        // m_page is still 1 here, so the first load fetches page 1.
        loadAnnouncementList(m_page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set only by showAnnouncementItem. Clearing it afterwards means later onStart calls don't
        // write the flag again.
        if(m_last_show_item != null){
            m_last_show_item.put("Readed", 1);
            m_last_show_item = null;
        }
    }

    private void loadAnnouncementList(final int page) {
        NetManager netManager = new NetManager(this);
        Map<String, String> params = new HashMap<String, String>();//请求参数
        params.put("page", "" + page);
        params.put("pageSize", "" + m_pageSize);
        // The current keyword goes with every page request, so pull-up paging stays within the
        // active search.
        params.put("keyword", et_search.getText().toString());

        netManager.post("get_announcement_list",
                "/Announcement/ListJson",// 请求网址
                params, // 请求参数
                new StringCallback() {

                    @Override
                    public void onFinish() {
                        // 关闭下拉刷新小圆圈
                        pullToRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(AnnouncementListActivity.this, "公告加载失败,请检查网络!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 显示公告列表
                        showAnnouncementList(page, JSON.parseObject(response.body()));
                    }
                });
    }

    private void showAnnouncementList(int page, JSONObject resp) {
        int Result = 0;
        // Any nonzero Result shows a toast and leaves the list unchanged.
        if ((Result = resp.getInteger("Result")) != 0) {
            Toast.makeText(AnnouncementListActivity.this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        int recoedCount = resp.getInteger("recoedCount");
        // Rounds up: 25 records with a page size of 10 give 2 + 1 = 3 pages, while 20 records give
        // exactly 2.
        int pageCount = recoedCount / m_pageSize + (recoedCount % m_pageSize != 0 ? 1 : 0);
        // The "no data" label is created only once and kept in mEmptyView; the list shows it in
        // place of rows while the adapter is empty.
        if (pageCount == 0 && mEmptyView == null) {
            TextView tv = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.CENTER);
            tv.setText("暂无数据");
            tv.setLayoutParams(params);
            pullToRefreshListView.setEmptyView(tv);
            mEmptyView = tv;
        }
        // For example, a pull-up to page 4 when pageCount is 3 returns here, and m_page stays 3.
        if (pageCount < page)
            return;
        m_page = page;
        // Page 1 replaces the contents, as after a pull-down or a search; later pages are appended
        // after the existing rows.
        if (page == 1)
            mAnnouncementAdapter.clear();
        for (Object item : resp.getJSONArray("PageData")) {
            mAnnouncementAdapter.add((JSONObject)item);
        }
        mAnnouncementAdapter.notifyDataSetChanged();
    }

    private void showAnnouncementItem(JSONObject item) {
        Intent intent = new Intent();
        intent.setClass(this, AnnouncementDetailActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
        // Recorded after launching the detail screen and read back in onStart when this activity
        // returns.
        m_last_show_item = item;
    }

    /**
     * Rows are inflated in getView, and fillView writes each JSON item's Title, TypeName and
     * CreateTime into the holder's text views.
     */
    private static class AnnouncementAdapter extends BaseAdapter<JSONObject, AnnouncementAdapter.AnnouncementAdapterHolder> {

        public AnnouncementAdapter(Context context) {
            super(context);
        }

        public static class AnnouncementAdapterHolder {
            public TextView tv_create_time;
            public TextView tv_type;
            public TextView tv_title;
            public AnnouncementAdapterHolder(View convertView) {
                tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            }
        }
        @Override
        protected View getView(int position) {
            // A new row is inflated on every call, with its holder stored as the view's tag.
            View view = mInflater.inflate(R.layout.activity_announcement_list_item, null);
            view.setTag(new AnnouncementAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(AnnouncementAdapterHolder holder, JSONObject item, int position) {
            holder.tv_title.setText(item.getString("Title"));
            holder.tv_type.setText(item.getString("TypeName"));
            holder.tv_create_time.setText(item.getString("CreateTime"));
        }
    }
}
