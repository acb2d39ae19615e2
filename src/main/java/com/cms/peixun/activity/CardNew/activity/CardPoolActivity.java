/*
 * Shows a paged, pull-to-refresh list of cards loaded from the server and filtered by criteria
 * that a separate searcher screen edits. onCreate wires the list so that pulling down reloads page
 * 1, while pulling up or reaching the last row asks for the next page. onActivityResult stores the
 * filters the searcher returns, relabels the search button and reloads page 1. loadCardPoolList is
 * the one loader: it posts the current filter fields with the requested page, replaces the rows on
 * page 1 or appends them otherwise, and moves m_page forward only when rows arrive.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.Card.CardPoolSearcherActivity;
import com.cms.peixun.activity.CardNew.adapter.CardPoolAdapter;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class CardPoolActivity extends BaseFragmentActivity {

    /**
     * Matched in onActivityResult so that only results coming back from the searcher update the
     * filters.
     */
    private static final int REQUEST_SHOW_SEARCHER = 1;
    private static final int REQUEST_SHOW_MY_CARD_DETAIL = 2;
    Context context = this;

    CardPoolAdapter mAdapter;
    private TextView mEmptyTextView;
    private PullToRefreshListView mPoolListView;
    /**
     * Last page that loaded successfully; next-page requests ask for m_page + 1.
     */
    private int m_page;
    /**
     * Set only while a request for a page above 1 is running, so overlapping next-page loads are
     * dropped; page 1 reloads are never blocked.
     */
    private boolean mLoadingNextPage = false;
    private int myUserId;

    private ImageButton mGotoTopButton;
    private Button mSearchButton;

    /**
     * Filter fields are sent with every list request and handed to the searcher as its starting
     * values; m_meetingId starts at "0" while the others start empty.
     */
    private String m_keyword = "";
    private String m_title = "";
    private String m_industryId = "";
    private String m_provinceId = "";
    private String m_cityId = "";
    private String m_meetingId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_page = 1;
        myUserId = User.userid(this);

        setContentView(R.layout.activity_card_pool);
        mGotoTopButton = (ImageButton)findViewById(R.id.btn_goto_top);
        mGotoTopButton.setOnClickListener(v -> mPoolListView.setSelection(0));
        mSearchButton = (Button)findViewById(R.id.btn_card_pool_search);
        // Opens the searcher pre-filled with the current filters so it can edit them and return
        // them through onActivityResult.
        mSearchButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(CardPoolActivity.this, CardPoolSearcherActivity.class);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_KEYWORD, m_keyword);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_TITLE, m_title);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_INDUSTRY_ID, m_industryId);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_PROVINCE_ID, m_provinceId);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_CITY_ID, m_cityId);
            intent.putExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_MEETING_ID, m_meetingId);
            startActivityForResult(intent, REQUEST_SHOW_SEARCHER);
        });
        mAdapter = new CardPoolAdapter(context);

        mEmptyTextView = (TextView)findViewById(R.id.tv_card_pool_empty);
        mPoolListView =(PullToRefreshListView)findViewById(R.id.lv_card_pool_list);
        // The empty view shows mEmptyTextView, whose text loadCardPoolList switches between a
        // loading message and a no-data message.
        mPoolListView.setEmptyView(mEmptyTextView);
        mPoolListView.setAdapter(mAdapter);
        // BOTH turns on pull-down refresh and pull-up loading together.
        mPoolListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPoolListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The index counts the pull-to-refresh header, so the button appears only from
                // index 2, that is, once the header and the first card have scrolled away.
                if (firstVisibleItem > 1) {
                    mGotoTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopButton.setVisibility(View.GONE);
                }
            }
        });
        mPoolListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCardPoolList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCardPoolList(m_page + 1);
            }
        });
        // This and onPullUpToRefresh can fire for the same scroll to the end; the mLoadingNextPage
        // check in loadCardPoolList drops the second request.
        mPoolListView.setOnLastItemVisibleListener(() -> loadCardPoolList(m_page + 1));
        mPoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the pull-to-refresh header
                Intent intent = new Intent();
                intent.setClass(context, MyCardActivity.class);
                // Opens MyCardActivity for the tapped card, passing its UserId and RealName fields
                // from the row's JSON object as extras.
                intent.putExtra("userid", mAdapter.getItem(position - 1).getIntValue("UserId"));
                intent.putExtra("username",mAdapter.getItem(position - 1).getString("RealName"));
                startActivity(intent);
            }
        });

        loadCardPoolList(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled searcher or a missing result Intent leaves the filters and the list
        // unchanged.
        if (requestCode == REQUEST_SHOW_SEARCHER && resultCode == Activity.RESULT_OK && data != null)
        {
            String keyword = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_KEYWORD);
            String title = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_TITLE);
            String industryId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_INDUSTRY_ID);
            String provinceId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_PROVINCE_ID);
            String cityId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_CITY_ID);
            String meetingId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_MEETING_ID);

            String industryName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_INDUSTRY_NAME);
            String provinceName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_PROVINCE_NAME);
            String cityName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_CITY_NAME);
            String meetingName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_MEETING_NAME);

            // getStringExtra returns null for any extra the searcher did not set, and that null is
            // then sent as the request parameter.
            m_keyword = keyword;
            m_title = title;
            m_industryId = industryId;
            m_provinceId = provinceId;
            m_cityId = cityId;
            m_meetingId = meetingId;

            // Builds the button label from the non-empty criteria, using display names rather than
            // ids for industry, province, city and meeting; keyword "abc" plus city name "X" gives
            // "搜索:abc/X".
            ArrayList<String> searcher = new ArrayList<String>();
            if (!TextUtils.isEmpty(m_keyword))
            {
                searcher.add(m_keyword);
            }
            if (!TextUtils.isEmpty(m_title))
            {
                searcher.add(m_title);
            }
            if (!TextUtils.isEmpty(industryName))
            {
                searcher.add(industryName);
            }
            if (!TextUtils.isEmpty(provinceName))
            {
                searcher.add(provinceName);
            }
            if (!TextUtils.isEmpty(cityName))
            {
                searcher.add(cityName);
            }
            if (!TextUtils.isEmpty(meetingName))
            {
                searcher.add(meetingName);
            }
            // With no criteria the button shows the plain centered label; otherwise the longer
            // joined label is only vertically centered.
            if (searcher.size() == 0)
            {
                mSearchButton.setText("搜索");
                mSearchButton.setGravity(Gravity.CENTER);
            }
            else
            {
                mSearchButton.setText(String.format("搜索:%s", TextUtils.join("/", searcher)));
                mSearchButton.setGravity(Gravity.CENTER_VERTICAL);
            }

            // New filters always restart from the first page.
            loadCardPoolList(1);
        }
    }


    private void loadCardPoolList(final int page) {
        // Only next-page loads take the busy flag; a page 1 load can run while one is already in
        // progress.
        if (page > 1) {
            if (mLoadingNextPage) {
                return;
            }
            mLoadingNextPage = true;
        }
        mEmptyTextView.setText("正在加载...");
        HashMap<String, String> params = new HashMap<>();
        // The page size is fixed at 10 rows per request.
        params.put("pageSize", "10");
        params.put("page", "" + page);
        params.put("keyboard", m_keyword);
        params.put("industryId", m_industryId);
        params.put("sheng", m_provinceId);
        params.put("shi", m_cityId);
        params.put("title",m_title);
        params.put("meetingId", m_meetingId);
        new NetManager(this).post(
                "loadCardPoolList", "/Card/GetCardPoolListJson", params,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(context, "名片获取失败,请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Clears the busy flag once the request ends, whether it succeeded or
                        // failed, so the next pull-up can load again.
                        if (page > 1) {
                            mLoadingNextPage = false;
                        }
                        // Switches the empty view back from the loading text, so an empty list now
                        // reads as having no data.
                        mEmptyTextView.setText("暂无数据");
                        // Ends the pull-to-refresh indicator started by either pull direction.
                        mPoolListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jobj = JSON.parseObject(response.body());
                        JSONArray array = jobj.getJSONArray("PageData");
                        // Page 1 replaces the whole list, which covers both a pull-down refresh
                        // and a new search.
                        if (page == 1) {
                            mAdapter.clear();
                        }
                        // An empty page leaves m_page where it was, so after m_page 3 returns an
                        // empty page 4, the next pull-up asks for page 4 again; on page 1 the
                        // cleared adapter is refreshed so the empty view shows.
                        if(array.size() ==0){
                            if(page ==1) {
                                m_page = page;
                                mAdapter.notifyDataSetChanged();
                            }
                            return;
                        }

                        // m_page moves forward only after a page has returned rows, before those
                        // rows are appended.
                        m_page = page;
                        for (int i = 0; i < array.size(); i++) {
                            mAdapter.add(array.getJSONObject(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

}
