/*
 * Lists learning-exchange subjects in a pull-to-refresh list, paging through a server endpoint ten
 * items at a time. The search mode held in m_searchMode picks the query: all subjects, a role
 * filter from fixed tabs, or a tag filter whose tabs are fetched from a tag endpoint. The keyword
 * box, tab changes, pull gestures and reaching the last row all call loadLearningExchangeList,
 * taking the filter value from the selected tab's tag. m_page records the last page applied so the
 * next page is m_page + 1, and a flag blocks overlapping next-page requests. Tapping a row opens
 * the detail screen, and a successful create result resets the filters and reloads page one.
 */
package com.cms.peixun.activity.LearningExchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LearningExchangeListActivity extends BaseFragmentActivity {
    /**
     * Request code for the add-subject screen, matched again in onActivityResult.
     */
    private static final int REQUEST_ADD_NEW_SUBJECT = 0;
    EditText mKeywordEditText;
    TabLayout mSearchTabLayout;
    /**
     * Decides which argument the selected tab's tag fills: roleType in BY_TAB, tagId in BY_TAG. In
     * DEFAULT no tab is read.
     */
    SearchMode m_searchMode;
    private TextView mEmptyTextView;
    private PullToRefreshListView mLearningExchangeListView;
    private LearningExchangeAdapter mLearningExchangeAdapter;
    /**
     * Last page whose response was applied. It starts at 1 and is set on every successful
     * response, including empty ones.
     */
    private int m_page;
    /**
     * True while a next-page request is running.
     */
    private boolean mLoadingNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_searchMode = SearchMode.DEFAULT;
        m_page = 1;
        setContentView(R.layout.activity_learning_exchange_list);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_learning_exchange_list_title);
        titleBarView.showOkViewText(true, "新建");
        titleBarView.setOnOkClickListener(okView -> {
            Intent intent = new Intent();
            intent.setClass(LearningExchangeListActivity.this, AddOrEditLearningExchangeActivity.class);
            startActivityForResult(intent, REQUEST_ADD_NEW_SUBJECT);
        });

        mKeywordEditText = (EditText) findViewById(R.id.et_learning_exchange_list_keyword);
        // Only the IME search action runs a query. It always reloads from page 1 with the current
        // mode's filter, and returning false for other actions leaves them to the default
        // handling.
        mKeywordEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (m_searchMode == SearchMode.DEFAULT) {
                    loadLearningExchangeList(1, 0, 0, "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAB) {
                    // The selected tab's tag carries the role type. requireNonNull throws if no
                    // tab is selected or its tag is unset.
                    loadLearningExchangeList(1, 0, (Integer) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag()), "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAG) {
                    loadLearningExchangeList(1, (Integer) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag()), 0, "", "", mKeywordEditText.getText().toString());
                }
                hideSoftKeyboardInput();
                return true;
            }
            return false;
        });
        mSearchTabLayout = (TabLayout) findViewById(R.id.tl_learning_exchange_tab);
        // Stays hidden until a non-DEFAULT mode fills it with tabs.
        mSearchTabLayout.setVisibility(View.GONE);
        mSearchTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // In DEFAULT mode the strip is hidden, so selection changes load nothing.
                if (m_searchMode == SearchMode.BY_TAB) {
                    loadLearningExchangeList(1, 0, (Integer) Objects.requireNonNull(tab.getTag()), "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAG) {
                    loadLearningExchangeList(1, (Integer) Objects.requireNonNull(tab.getTag()), 0, "", "", mKeywordEditText.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ((ImageButton) findViewById(R.id.btn_learning_exchange_search)).setOnClickListener((View v) -> {
            List<DialogUtils.Menu> popupMenuList = new ArrayList<>();
            popupMenuList.add(new DialogUtils.Menu(1, "全部"));
            popupMenuList.add(new DialogUtils.Menu(2, "按列表类型"));
            popupMenuList.add(new DialogUtils.Menu(3, "按标签"));
            for (DialogUtils.Menu popupMenu : popupMenuList) {
                // Gives each menu entry 15dp of bottom spacing, converted to pixels for this
                // screen's density.
                popupMenu.bottom = DisplayUtil.dip2px(LearningExchangeListActivity.this, 15);
            }
            DialogUtils.showPopupMenuFromBottom(LearningExchangeListActivity.this, popupMenuList, (which, menu) -> {
                if (menu.id == 1) {
                    m_searchMode = SearchMode.DEFAULT;
                    mSearchTabLayout.setVisibility(View.GONE);
                    loadLearningExchangeList(1, 0, 0, "", "", mKeywordEditText.getText().toString());
                } else if (menu.id == 2) {
                    m_searchMode = SearchMode.BY_TAB;
                    mSearchTabLayout.removeAllTabs();
                    // Tags 1, 3, 4 and 5 are sent as roleType. The first tab is selected when
                    // added, so later lookups of the selected tab find one.
                    mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(1).setText("我发起的"), true);
                    mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(3).setText("我参与的"));
                    mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(4).setText("我关注的"));
                    mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(5).setText("我打赏过的"));
                    mSearchTabLayout.setVisibility(View.VISIBLE);
                    // Loads role type 1 directly, matching the tab selected above.
                    loadLearningExchangeList(1, 0, 1, "", "", mKeywordEditText.getText().toString());
                } else if (menu.id == 3) {
                    // Asks for the first page of up to 20 tags with no keyword filter.
                    Map<String, String> map = new HashMap<>();
                    map.put("module", "4");
                    map.put("page", "1");
                    map.put("pageSize", "20");
                    map.put("keyword", "");
                    NetManager netManager = new NetManager(LearningExchangeListActivity.this);
                    netManager.post("", "/Tag/LoadTags/", map, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The mode switches only once the tag list arrives, so a failed
                            // request leaves the previous mode and tabs in place.
                            m_searchMode = SearchMode.BY_TAG;
                            mSearchTabLayout.removeAllTabs();
                            JSONArray jsonArray = JSON.parseObject(response.body()).getJSONArray("mytag");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each tab's tag is the TagId, later sent as tagId, and its text
                                // is the TagName.
                                mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(jsonObject.getInteger("TagId")).setText(jsonObject.getString("TagName")));
                            }
                            // With no tags, a placeholder tab with tag 0 is added so a selected
                            // tab always exists. The load below then sends tagId 0.
                            if (mSearchTabLayout.getTabCount() == 0) {
                                mSearchTabLayout.addTab(mSearchTabLayout.newTab().setTag(0).setText("无标签"));
                            }
                            mSearchTabLayout.setVisibility(View.VISIBLE);
                            loadLearningExchangeList(1, (Integer) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag()), 0, "", "", mKeywordEditText.getText().toString());
                        }
                    });
                }
            });
        });

        mEmptyTextView = (TextView) findViewById(R.id.tv_learning_exchange_list_empty);
        mLearningExchangeAdapter = new LearningExchangeAdapter(this);
        mLearningExchangeListView = (PullToRefreshListView) findViewById(R.id.lv_learning_exchange_list);
        mLearningExchangeListView.setAdapter(mLearningExchangeAdapter);
        mLearningExchangeListView.setEmptyView(mEmptyTextView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
        mLearningExchangeListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLearningExchangeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (m_searchMode == SearchMode.DEFAULT) {
                    loadLearningExchangeList(1, 0, 0, "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAB) {
                    int tabId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                    loadLearningExchangeList(1, 0, tabId, "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAG) {
                    int tagId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                    loadLearningExchangeList(1, tagId, 0, "", "", mKeywordEditText.getText().toString());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (m_searchMode == SearchMode.DEFAULT) {
                    // The next page comes from the last applied page: after pages 1 and 2 have
                    // loaded, m_page is 2 and this asks for page 3.
                    loadLearningExchangeList(m_page + 1, 0, 0, "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAB) {
                    int tabId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                    loadLearningExchangeList(m_page + 1, 0, tabId, "", "", mKeywordEditText.getText().toString());
                } else if (m_searchMode == SearchMode.BY_TAG) {
                    int tagId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                    loadLearningExchangeList(m_page + 1, tagId, 0, "", "", mKeywordEditText.getText().toString());
                }
            }
        });
        // Requests the next page when the last row becomes visible. The mLoadingNextPage guard
        // inside loadLearningExchangeList drops this call if a pull-up request is already running.
        mLearningExchangeListView.setOnLastItemVisibleListener(() -> {
            if (m_searchMode == SearchMode.DEFAULT) {
                loadLearningExchangeList(m_page + 1, 0, 0, "", "", mKeywordEditText.getText().toString());
            } else if (m_searchMode == SearchMode.BY_TAB) {
                int tabId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                loadLearningExchangeList(m_page + 1, 0, tabId, "", "", mKeywordEditText.getText().toString());
            } else if (m_searchMode == SearchMode.BY_TAG) {
                int tagId = (int) Objects.requireNonNull(Objects.requireNonNull(mSearchTabLayout.getTabAt(mSearchTabLayout.getSelectedTabPosition())).getTag());
                loadLearningExchangeList(m_page + 1, tagId, 0, "", "", mKeywordEditText.getText().toString());
            }
        });
        mLearningExchangeListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Offset by one to skip the header row the pull-to-refresh list places before the
            // data, so the first data row at position 1 maps to adapter item 0.
            JSONObject jsonObject = mLearningExchangeAdapter.getItem(position - 1);
            Intent intent = new Intent();
            intent.setClass(this, LearningExchangeDetailActivity.class);
            // getIntValue yields 0 for a missing SubjectId, which the detail screen rejects by
            // finishing.
            intent.putExtra(LearningExchangeDetailActivity.EXTRA_MUST_IN_LEARNING_EXCHANGE_ID, jsonObject.getIntValue("SubjectId"));
            intent.putExtra(LearningExchangeDetailActivity.EXTRA_IN_LEARNING_EXCHANGE_CREATE_USER_ID, jsonObject.getIntValue("CreateUserId"));
            startActivity(intent);
        });

        loadLearningExchangeList(1, 0, 0, "", "", "");
    }

    /**
     * 处理其他界面返回结果
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the add screen resets the search: the keyword is cleared, the mode
        // returns to DEFAULT, the tabs are hidden and page 1 reloads. Other request codes go to
        // the superclass.
        if (requestCode == REQUEST_ADD_NEW_SUBJECT) {
            if (resultCode == Activity.RESULT_OK) {
                mKeywordEditText.setText(null);
                m_searchMode = SearchMode.DEFAULT;
                mSearchTabLayout.setVisibility(View.GONE);
                loadLearningExchangeList(1, 0, 0, "", "", "");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts one page request with the given filters and applies the response. Page 1 replaces the
     * rows and later pages append. Only pages above 1 use mLoadingNextPage, so a page-1 refresh is
     * never dropped, even while a paging request is running. Callers pass 0 for an unused tagId or
     * roleType and always empty dates.
     */
    final void loadLearningExchangeList(int page, int tagId, int roleType, String startTime, String endTime, String keyword) {
        if (page > 1) {
            if (mLoadingNextPage) {
                return;
            }
            mLoadingNextPage = true;
        }
        // Shown by the empty view while the request runs. onFinish swaps it for the no-data text.
        mEmptyTextView.setText("正在加载...");
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageIndex", "" + page);
        map.put("userId", "" + User.userid(this));
        map.put("tagId", "" + tagId);
        map.put("roleType", "" + roleType);
        map.put("type", "0");
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("keyword", keyword);
        NetManager netManager = new NetManager(this);
        netManager.post("loadLearningExchangeList", "/Subject/MyListJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Rows are cleared only inside onSuccess, so a failed refresh keeps the old rows.
                JSONObject json = JSON.parseObject(response.body());
                if (page == 1) {
                    mLearningExchangeAdapter.clear();
                }
                JSONArray newArray = json.getJSONArray("PageData");
                // An empty page still sets m_page: if page 3 comes back empty, m_page becomes 3
                // and the next pull asks for page 4.
                if (newArray.size() == 0) {
                    if (page == 1) {
                        // For page 1, clear() above emptied the data, so the list must be told. An
                        // empty later page changes nothing.
                        mLearningExchangeAdapter.notifyDataSetChanged();
                    }
                    m_page = page;
                    return;
                }
                m_page = page;
                for (int i = 0; i < newArray.size(); i++) {
                    mLearningExchangeAdapter.add(newArray.getJSONObject(i));
                }
                mLearningExchangeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                if (page > 1) {
                    mLoadingNextPage = false;
                }
                mEmptyTextView.setText("暂无数据");
                mLearningExchangeListView.onRefreshComplete();
            }
        });
    }

    /**
     * 搜索模式
     */
    enum SearchMode {
        DEFAULT,
        BY_TAB,
        BY_TAG,
    }

    /**
     * getView inflates a new row and stores a Holder as its tag, and fillView hands each row's
     * JSON object to that Holder to bind.
     */
    private static class LearningExchangeAdapter extends BaseAdapter<JSONObject, LearningExchangeAdapter.Holder> {
        public LearningExchangeAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_learning_exchange_item, null);
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject jsonObject, int position) {
            holder.fillView(jsonObject);
        }

        public class Holder {
            private final ImageView iv_avatar;
            private final TextView tv_title;
            private final TextView tv_realName;
            private final TextView tv_time;
            private final FlowLayout fl_tags;
            /**
             * Five dp in pixels. Half of it is used for vertical padding and the gap between tags.
             */
            private final int TAG_PADDING;
            /**
             * Tag text colours are picked by tag index from this array.
             */
            private final int[] TAG_COLORS;

            public Holder(View view) {
                iv_avatar = (ImageView) view.findViewById(R.id.iv_learning_exchange_item_avatar);
                tv_title = (TextView) view.findViewById(R.id.tv_learning_exchange_item_title);
                tv_realName = (TextView) view.findViewById(R.id.tv_learning_exchange_item_real_name);
                tv_time = (TextView) view.findViewById(R.id.tv_learning_exchange_item_time);
                fl_tags = (FlowLayout) view.findViewById(R.id.fl_learning_exchange_item_tags);
                TAG_PADDING = DisplayUtil.dip2px(mContext, 5);
                TAG_COLORS = new int[]{
                        Color.rgb(0x39, 0xb3, 0x62),
                        Color.rgb(0xf7, 0x31, 0x31),
                        Color.rgb(0x4e, 0x6e, 0xf2),
                };
            }

            public void fillView(JSONObject jsonObject) {
                // The avatar loader also receives the creator's sex value from the row.
                loadUserImageHeader(jsonObject.getString("CreateAvatar"), iv_avatar, jsonObject.getIntValue("CreateSex"));
                tv_title.setText(jsonObject.getString("Title"));
                tv_realName.setText(String.format("发起人: %s", jsonObject.getString("CreateUserName")));
                tv_time.setText(jsonObject.getString("UpdateTime"));
                JSONArray tags = jsonObject.getJSONArray("TagList");
                // Removes views left from any earlier binding of this row before the current tags
                // are added.
                fl_tags.removeAllViews();
                // A single LayoutParams instance is shared by the label and every tag view in this
                // row.
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = TAG_PADDING / 2;
                // The "标签:" label is added only when the row has at least one tag.
                if (tags.size() > 0) {
                    TextView text = new TextView(mContext);
                    text.setLayoutParams(layoutParams);
                    text.setPadding(0, TAG_PADDING / 2, TAG_PADDING, TAG_PADDING / 2);
                    text.setText("标签:");
                    fl_tags.addView(text);
                }
                for (int i = 0; i < tags.size(); i++) {
                    TextView text = new TextView(mContext);
                    text.setLayoutParams(layoutParams);
                    text.setPadding(TAG_PADDING, TAG_PADDING / 2, TAG_PADDING, TAG_PADDING / 2);
                    text.setText(tags.getJSONObject(i).getString("TagName"));
                    text.setBackgroundResource(R.drawable.button_selector_white);
                    // i % 3 cycles the colours: tags 0, 1 and 2 take the three colours, and tag 3
                    // returns to the first.
                    text.setTextColor(TAG_COLORS[i % TAG_COLORS.length]);
                    fl_tags.addView(text);
                }
                // A child exists only when TagList is non-empty, so the tag area is GONE exactly
                // for rows without tags.
                if (fl_tags.getChildCount() > 0) {
                    fl_tags.setVisibility(View.VISIBLE);
                } else {
                    fl_tags.setVisibility(View.GONE);
                }
            }
        }
    }
}
