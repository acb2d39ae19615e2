/*
 * Shows a paged, filterable list of business cards fetched from the server's card pool endpoint.
 * loadCardPoolList posts the current filter fields and a page number. Its callback either replaces
 * the adapter's rows (page 1) or appends to them, and records the page in m_page so pull-up and
 * end-of-list scrolling ask for the next one. The search button hands the filters to
 * CardPoolSearcherActivity, and onActivityResult copies the returned values back before reloading
 * page 1. Row taps go from the adapter's Holder through OnItemChildClickListener to the activity,
 * which opens the card detail, the front image or the card video.
 */
package com.cms.peixun.activity.Card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPoolActivity extends BaseFragmentActivity {
    /**
     * Request code for opening the user's own card detail; a RESULT_OK from that screen reloads
     * the list from page 1.
     */
    private static final int REQUEST_SHOW_MY_CARD_DETAIL = 2;
    /**
     * Request code for the filter screen, whose result overwrites the m_ filter fields below.
     */
    private static final int REQUEST_SHOW_SEARCHER = 1;
    private ImageButton mGotoTopButton;
    private Button mSearchButton;
    private CardPoolActivity.CardPoolAdapter mAdapter;
    private PullToRefreshListView mPoolListView;
    private TextView mEmptyTextView;

    /**
     * Filter state sent with every list request and passed to and back from the search screen; the
     * meeting id starts at "0" while the others start empty.
     */
    private String m_keyword = "";
    private String m_title = "";
    private String m_industryId = "";
    private String m_provinceId = "";
    private String m_cityId = "";
    private String m_meetingId = "0";
    /**
     * Last page whose rows were applied. It only advances when a page brings rows, so if m_page is
     * 3 and page 4 comes back empty, it stays 3 and the next pull-up asks for page 4 again.
     */
    private int m_page;
    // Counts list requests so that only the latest one updates the list.
    private int m_requestSeq;

    /**
     * Id of the signed-in user, compared with each card's UserId to tell the user's own card apart
     * from the rest.
     */
    private int myUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_page = 1;
        myUserId = User.userid(this);

        setContentView(R.layout.activity_card_pool);

        mGotoTopButton = (ImageButton) findViewById(R.id.btn_goto_top);
        // Jumps back to the first row; the scroll listener below decides when this button is
        // visible.
        mGotoTopButton.setOnClickListener(v -> mPoolListView.setSelection(0));

        mSearchButton = (Button) findViewById(R.id.btn_card_pool_search);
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

        // The adapter gets the user's id so each row can flag the user's own card and hide its
        // context menu.
        mAdapter = new CardPoolActivity.CardPoolAdapter(this, myUserId);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the adapter index that Holder.fillView last stored for the tapped
                // row.
                JSONObject job = mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(CardPoolActivity.this, CardDetailActivity.class);
                intent.putExtra("userId", job.getIntValue("UserId"));

                // The user's own card opens for a result under a fixed title, so a change there
                // can refresh the list; other cards pass their RealName and expect no result.
                if (job.getIntValue("UserId") == myUserId) {
                    intent.putExtra("realName", "我的名片");
                    startActivityForResult(intent, REQUEST_SHOW_MY_CARD_DETAIL);
                } else {
                    intent.putExtra("realName", job.getString("RealName"));
                    startActivity(intent);
                }
            }

            @Override
            public void onShowItemContextMenu(int position) {

            }

            @Override
            public void onShowImage(int position) {
                JSONObject job = mAdapter.getItem(position);
                String url = job.getString("CardFront");
                // Cards without a front image ignore the tap; otherwise the relative path gets the
                // HTTP base prepended and is passed as a one-image list opened at index 0.
                if (TextUtils.isEmpty(url)) return;
                List<String> pic_list = new ArrayList<>();
                pic_list.add(String.format("%s%s", Constants.getHttpBase(CardPoolActivity.this), url));

                Intent intent = new Intent(CardPoolActivity.this, MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", 0);
                intent.putExtra("pic_list", (Serializable) pic_list);
                startActivity(intent);
            }

            @Override
            public void onPlayVideo(int position) {
                JSONObject job = mAdapter.getItem(position);
                String videoUrl = job.getString("CardVideo");
                // The video path is built the same way, by joining the HTTP base and the card's
                // relative CardVideo path.
                String videoPath = String.format("%s%s", Constants.getHttpBase(CardPoolActivity.this), videoUrl);

                Intent intent = new Intent(CardPoolActivity.this, PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", videoPath);
                startActivity(intent);
            }
        });
        mEmptyTextView = (TextView) findViewById(R.id.tv_card_pool_empty);

        mPoolListView = (PullToRefreshListView) findViewById(R.id.lv_card_pool_list);
        mPoolListView.setEmptyView(mEmptyTextView);
        mPoolListView.setAdapter(mAdapter);
        mPoolListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPoolListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button appears once the first visible index passes 1 and hides
                // again when the list is back near the top.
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
                // Pull-down always restarts at page 1, and the response clears the adapter before
                // adding rows.
                loadCardPoolList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page after the last one applied.
                loadCardPoolList(m_page + 1);
            }
        });
        // 'list is scroll bottom' notify
        mPoolListView.setOnLastItemVisibleListener(() -> loadCardPoolList(m_page + 1));

        // Initial load with the default filters: empty strings and meeting id "0".
        loadCardPoolList(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHOW_MY_CARD_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                loadCardPoolList(1);
            }
        } else if (requestCode == REQUEST_SHOW_SEARCHER) {
            // Only a RESULT_OK carrying data changes the filters; a cancelled search leaves the
            // filters, the label and the list as they were.
            if (resultCode == Activity.RESULT_OK && data != null) {
                m_keyword = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_KEYWORD);
                m_title = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_TITLE);
                m_industryId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_INDUSTRY_ID);
                m_provinceId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_PROVINCE_ID);
                m_cityId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_CITY_ID);
                m_meetingId = data.getStringExtra(CardPoolSearcherActivity.EXTRA_IN_OUT_STR_MEETING_ID);
                String industryName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_INDUSTRY_NAME);
                String provinceName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_PROVINCE_NAME);
                String cityName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_CITY_NAME);
                String meetingName = data.getStringExtra(CardPoolSearcherActivity.EXTRA_OUT_MEETING_NAME);
                // The button label lists the non-empty filter values and names joined with "/".
                // For example, keyword "abc" and city name "X" give the search prefix followed by
                // "abc/X". With nothing set, the plain label is shown centred.
                List<String> search_param = new ArrayList<String>();
                if (!TextUtils.isEmpty(m_keyword)) search_param.add(m_keyword);
                if (!TextUtils.isEmpty(m_title)) search_param.add(m_title);
                if (!TextUtils.isEmpty(industryName)) search_param.add(industryName);
                if (!TextUtils.isEmpty(provinceName)) search_param.add(provinceName);
                if (!TextUtils.isEmpty(cityName)) search_param.add(cityName);
                if (!TextUtils.isEmpty(meetingName)) search_param.add(meetingName);
                if (search_param.size() == 0) {
                    mSearchButton.setText("搜索");
                    mSearchButton.setGravity(Gravity.CENTER);
                } else {
                    mSearchButton.setText(String.format("搜索:%s", TextUtils.join("/", search_param)));
                    mSearchButton.setGravity(Gravity.CENTER_VERTICAL);
                }
                // New filters always restart the list at page 1.
                loadCardPoolList(1);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCardPoolList(final int page) {
        mEmptyTextView.setText("正在加载...");
        // Each call takes a fresh sequence number. If a pull-up and the end-of-list trigger both
        // send requests, the earlier response is dropped and only the later one is applied.
        final int seq = ++m_requestSeq;

        String url = "/Card/GetCardPoolListJson";
        Map<String, String> params = new HashMap<>();
        // The page size is fixed at 10, and the keys are the names the endpoint reads, which
        // differ from the field names here.
        params.put("pageSize", "10");
        params.put("page", "" + page);
        params.put("keyboard", m_keyword);
        params.put("industryId", m_industryId);
        params.put("sheng", m_provinceId);
        params.put("shi", m_cityId);
        params.put("title", m_title);
        params.put("meetingId", m_meetingId);

        new NetManager(CardPoolActivity.this)
                .post("loadCardPoolList", url, params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A response from a superseded request is ignored entirely, so it can
                        // neither clear nor append rows.
                        if (seq != m_requestSeq) return;
                        JSONObject obj = JSON.parseObject(response.body());
                        // Rows are read from the PageData array at the top level of the JSON body.
                        JSONArray cads = obj.getJSONArray("PageData");

                        // Clearing before adding makes a page-1 load replace the list instead of
                        // appending to it.
                        if (page == 1) mAdapter.clear();
                        // An empty page 1 still records the page and notifies the adapter, so the
                        // cleared list redraws and the empty view shows. An empty later page
                        // changes nothing and leaves m_page where it was.
                        if (cads.size() == 0) {
                            if (page == 1) {
                                m_page = page;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            m_page = page;
                            for (int i = 0; i < cads.size(); i++) {
                                mAdapter.add(cads.getJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and error, so the "loading" text is
                        // always replaced and the pull-to-refresh spinner always stops once the
                        // latest request is done.
                        if (seq != m_requestSeq) return;
                        mEmptyTextView.setText("暂无数据");
                        mPoolListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request shows a short toast and leaves the current rows in
                        // place.
                        Toast.makeText(CardPoolActivity.this, "名片获取失败,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adapter over the raw card JSON objects. It keeps the click listener and the user's id that
     * every Holder reads when filling or handling its row.
     */
    private static class CardPoolAdapter extends BaseAdapter2<JSONObject, CardPoolAdapter.Holder> {
        private OnItemChildClickListener onItemChildClickListener;

        public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
            this.onItemChildClickListener = onItemChildClickListener;
        }

        private final int my_user_id;

        public CardPoolAdapter(Context ctx, int my_user_id) {
            super(ctx);
            this.my_user_id = my_user_id;
        }

        @Override
        protected View getView(int position) {
            // Each call inflates a new row and attaches a new Holder as its tag; the Holder wires
            // all of the row's click listeners once, in its constructor.
            View itemView = mInflater.inflate(R.layout.activity_card_pool_item, null);
            Holder holder = new Holder(itemView);
            itemView.setTag(holder);
            return itemView;
        }

        @Override
        protected void fillView(Holder h, JSONObject job, int position) {
            h.fillView(job, position);
        }

        /**
         * As an inner class, Holder reads the adapter's onItemChildClickListener at click time, so
         * a listener set after rows exist is still used. While it is null, the taps do nothing.
         */
        public class Holder {

            private final ImageView iv_icon;
            private final ImageView iv_flag;
            private final TextView tv_name;
            private final TextView tv_role;
            private final TextView tv_company_name;
            private final TextView tv_location;
            private final ImageButton btn_play;
            private final ImageButton btn_context_menu;

            /**
             * Updated on every fillView, so listeners created once in the constructor always
             * report the row that is currently shown.
             */
            public int position;

            public Holder(View baseView) {
                tv_name = (TextView) baseView.findViewById(R.id.tv_card_pool_item_name);
                tv_role = (TextView) baseView.findViewById(R.id.tv_card_pool_item_role);
                tv_company_name = (TextView) baseView.findViewById(R.id.tv_card_pool_item_company_name);
                tv_location = (TextView) baseView.findViewById(R.id.tv_card_pool_item_location);
                iv_flag = (ImageView) baseView.findViewById(R.id.iv_card_pool_item_flag);
                baseView.setOnClickListener(v -> {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onItemClick(position);
                    }
                });

                iv_icon = (ImageView) baseView.findViewById(R.id.iv_card_pool_item_icon);
                iv_icon.setOnClickListener(v -> {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onShowImage(position);
                    }
                });
                btn_play = (ImageButton) baseView.findViewById(R.id.btn_card_pool_item_play);
                btn_play.setOnClickListener(v -> {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onPlayVideo(position);
                    }
                });
                btn_context_menu = (ImageButton) baseView.findViewById(R.id.btn_card_pool_item_context_menu);
                btn_context_menu.setOnClickListener(v -> {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onShowItemContextMenu(position);
                    }
                });
            }

            public void fillView(JSONObject job, int position) {
                this.position = position;

                // A card video takes precedence over the front image: it shows the play button and
                // uses the video's thumbnail as the icon.
                String cardVideo = job.getString("CardVideo");
                if (!TextUtils.isEmpty(cardVideo)) {
                    btn_play.setVisibility(View.VISIBLE);
                    // The thumbnail path is the video path with ".png" appended, so "v/1.mp4"
                    // becomes "v/1.mp4.png"; the no-card image is passed as the third argument.
                    loadImage(String.format("%s.png", cardVideo), iv_icon, R.mipmap.vl_card_list_nocard);
                } else {
                    btn_play.setVisibility(View.GONE);
                    String cardFront = job.getString("CardFront");
                    // Without a video or front image, the icon is set straight to the no-card
                    // image and nothing is loaded.
                    if (TextUtils.isEmpty(cardFront)) iv_icon.setImageResource(R.mipmap.vl_card_list_nocard);
                    else loadImage(cardFront, iv_icon, R.mipmap.vl_card_list_nocard);
                }

                int UserId = job.getIntValue("UserId");
                // The user's own card hides the context menu and gets the own-card flag. Other
                // cards get the known flag when IsKnown is true, and no flag otherwise.
                btn_context_menu.setVisibility(UserId == my_user_id ? View.GONE : View.VISIBLE);
                if (UserId == my_user_id) {
                    iv_flag.setVisibility(View.VISIBLE);
                    iv_flag.setImageResource(R.mipmap.business_wodemingpian);
                } else if (job.getBooleanValue("IsKnown")) {
                    iv_flag.setVisibility(View.VISIBLE);
                    iv_flag.setImageResource(R.mipmap.business_renshi);
                } else {
                    iv_flag.setVisibility(View.GONE);
                }

                String realName = job.getString("RealName");
                // A missing or empty name is replaced by a fixed placeholder, so the name line is
                // never blank.
                tv_name.setText(TextUtils.isEmpty(realName) ? "无名氏" : realName);

                String title = job.getString("Title");
                // Role and company lines are hidden when empty, and their text is still set so a
                // recycled value cannot linger.
                tv_role.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                tv_role.setText(title);

                String unitName = job.getString("UnitName");
                tv_company_name.setVisibility(TextUtils.isEmpty(unitName) ? View.GONE : View.VISIBLE);
                tv_company_name.setText(unitName);

                String provinceName = job.getString("ProvinceName");
                String cityName = job.getString("CityName");

                // The location line is hidden only when both province and city are empty; in that
                // case none of the branches below sets its text.
                tv_location.setVisibility(TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName) ? View.GONE : View.VISIBLE);
                // With province "A" and city "B" the text reads as the location prefix followed by
                // "A B"; when only one of them is present, it appears alone after the prefix.
                if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                    tv_location.setText(String.format("地区: %s %s", provinceName, cityName));
                } else if (!TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName)) {
                    tv_location.setText(String.format("地区: %s", provinceName));
                } else if (TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                    tv_location.setText(String.format("地区: %s", cityName));
                }
            }

        }
    }

    /**
     * Row callbacks keyed by adapter position; the activity implements all four, and its
     * context-menu handler is empty.
     */
    private interface OnItemChildClickListener {
        void onItemClick(int position);

        void onShowItemContextMenu(int position);

        void onShowImage(int position);

        void onPlayVideo(int position);
    }
}
