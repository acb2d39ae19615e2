/*
 * Shows a searchable, paged list of the cards the current user holds, loaded ten at a time from
 * the server. loadMyCardList fetches a page. Its callback fills in missing names with checkCards.
 * It then adds, in the order given by the "data" array, the matching card objects from "data2" to
 * the adapter. The adapter's Holder binds each row and forwards row, image and play-button taps
 * through OnItemChildClickListener back to the activity, which opens the detail, image or video
 * screen. m_page and mLoadingMore are shared between the refresh listeners and the callback to
 * track paging and block overlapping page loads.
 */
package com.cms.peixun.activity.Card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardListActivity extends BaseFragmentActivity {
    private MyCardListAdapter mAdapter;
    private EditText mKeywordTextView;
    private TextView mEmptyTextView;
    PullToRefreshListView mListView;
    /**
     * Last page whose response was applied; next-page loads ask for m_page + 1. Example: after
     * pages 1 and 2, m_page is 2, so a pull-up asks for 3, and if page 3 comes back empty m_page
     * stays 2 and the next pull retries page 3.
     */
    private int m_page;
    /**
     * Set only for loads of page 2 and above and cleared in onFinish, so a second next-page
     * request is dropped while one is in flight; page 1 loads are never blocked by it.
     */
    private boolean mLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_page=1;
        setContentView(R.layout.activity_card_my_card_list);
        mKeywordTextView = findViewById(R.id.et_card_my_card_list_keyword);
        // The search key reloads from page 1 with the current keyword text; returning true
        // consumes the action, any other action returns false and is left to the default handling.
        mKeywordTextView.setOnEditorActionListener((TextView v, int action, KeyEvent event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                loadMyCardList(1);
                return true;
            }
            return false;
        });

        mAdapter = new MyCardListAdapter(this);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the index the Holder was last bound to, so it names the row that was
                // tapped.
                JSONObject object = mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(MyCardListActivity.this, CardDetailActivity.class);
                intent.putExtra("userId", object.getIntValue("UserId"));
                intent.putExtra("realName",
                        TextUtils.isEmpty(object.getString("RealName")) ? "无名氏" : object.getString("RealName"));
                startActivity(intent);
            }

            @Override
            public void onShowImage(int position) {
                // A card with no front image opens nothing; otherwise the relative path is
                // prefixed with the HTTP base to form a full URL.
                String filePath = mAdapter.getItem(position).getString("CardFront");
                if (TextUtils.isEmpty(filePath))
                    return;
                List<String> contents = new ArrayList<>();
                contents.add(String.format("%s%s", Constants.getHttpBase(MyCardListActivity.this), filePath));
                Intent intent = new Intent(MyCardListActivity.this, MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", 0);
                // The cast is needed to pick the Serializable overload of putExtra; an ArrayList
                // satisfies it.
                intent.putExtra("pic_list", (Serializable) contents);
                startActivity(intent);
            }

            @Override
            public void onPlayVideo(int position) {
                JSONObject object = mAdapter.getItem(position);
                // There is no emptiness check here because the play button is only made visible
                // when CardVideo is non-empty.
                String path = String.format("%s%s", Constants.getHttpBase(MyCardListActivity.this), object.getString("CardVideo"));
                Intent intent = new Intent(MyCardListActivity.this, PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", path);
                startActivity(intent);
            }

        });

        mEmptyTextView = findViewById(R.id.tv_card_my_card_list_empty);

        mListView = findViewById(R.id.lv_card_my_card_list);
        // The empty view shows the loading or no-data text that loadMyCardList and onFinish set.
        mListView.setEmptyView(mEmptyTextView);
        mListView.setAdapter(mAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyCardList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyCardList(m_page + 1);
            }
        });
        // Reaching the last item also requests the next page; together with pull-up this can fire
        // twice, which mLoadingMore filters out.
        mListView.setOnLastItemVisibleListener(() -> loadMyCardList(m_page + 1));

        loadMyCardList(1);
    }

    private void loadMyCardList(int page) {
        // Only next-page loads take the guard; a page 1 reload may run alongside another request.
        if (page > 1) {
            if (mLoadingMore)
                return;
            mLoadingMore = true;
        }
        mEmptyTextView.setText("正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mKeywordTextView.getText().toString());
        // Pages are 1-based with a fixed size of 10; state and MeetingId are always sent as -1.
        params.put("page", "" + page);
        params.put("size", "10");
        params.put("state", "-1");
        params.put("MeetingId", "-1");
        NetManager netManager = new NetManager(this);
        netManager.get("loadMyCardList", "/api/club/card/havecardlist", params, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                JSONArray cardsArray = jsonObject.getJSONArray("data");
                JSONArray cardsArray2 = jsonObject.getJSONArray("data2");
                JSONArray cardsArray3 = jsonObject.getJSONArray("data3");
                // Names are filled into the data2 objects before the list is built, so the objects
                // added below already carry them.
                checkCards(cardsArray3, cardsArray2);
                // The old rows are cleared only after a successful page 1 response, so a failed
                // refresh keeps what was shown.
                if (page == 1)
                    mAdapter.clear();
                // An empty page 1 still notifies the adapter so the cleared list shows the empty
                // view; an empty later page leaves m_page and the rows unchanged.
                if (cardsArray.size() == 0) {
                    if (page==1) {
                        m_page = page;
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                m_page = page;
                for (int i=0;i<cardsArray.size();i++) {
                    JSONObject object = cardsArray.getJSONObject(i);
                    // findCard removes what it matches, so a CardId repeated in data is added only
                    // once, and ids with no card in data2 are skipped. Example: data ids 5, 7, 5
                    // with data2 holding 5 and 7 adds 5 then 7.
                    JSONObject jcard = findCard(cardsArray2,object.getIntValue("CardId"));
                    if (jcard!=null)
                        mAdapter.add(jcard);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // Only a toast is shown; the current rows stay as they were.
                Toast.makeText(MyCardListActivity.this, "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
            }

            // Removes and returns the card with the given id from the array, or null if absent.
            private JSONObject findCard(JSONArray cardsArray2, int cardId) {
                for (int i=0;i<cardsArray2.size();i++) {
                    JSONObject jcard = cardsArray2.getJSONObject(i);
                    int cid = jcard.getIntValue("CardId");
                    if (cid==cardId) {
                        cardsArray2.remove(i);
                        return jcard;
                    }
                }
                return null;
            }

            @Override
            public void onFinish() {
                // Clears the guard only for the same page range that set it, keeping the two
                // checks paired.
                if (page > 1)
                    mLoadingMore = false;
                // Replaces the loading text so an empty list reads as having no data.
                mEmptyTextView.setText("暂无数据");
                // Ends the pull indicator for either direction.
                mListView.onRefreshComplete();
            }

            // Fills missing RealName/UnitName of cards from the matching user or from each other.
            private void checkCards(JSONArray cardsArray, JSONArray cardsArray2) {
                for (int index = 0; index < cardsArray2.size(); ++index) {
                    JSONObject card = cardsArray2.getJSONObject(index);
                    // Only cards missing at least one of the two names are touched; the user is
                    // looked up by the card's UserId.
                    if (TextUtils.isEmpty(card.getString("RealName")) || TextUtils.isEmpty(card.getString("UnitName"))) {
                        JSONObject user = null;
                        for (int idx = 0; idx < cardsArray.size(); ++idx) {
                            JSONObject o = cardsArray.getJSONObject(idx);
                            if (card.getIntValue("UserId") == o.getIntValue("UserId")) {
                                user = o;
                                break;
                            }
                        }
                        // With no matching user, the name that is present fills the empty one; if
                        // both are empty, both get the placeholder name.
                        if (user == null) {
                            if (TextUtils.isEmpty(card.getString("RealName")) && !TextUtils.isEmpty(card.getString("UnitName"))) {
                                card.put("RealName", card.getString("UnitName"));
                            } else if (!TextUtils.isEmpty(card.getString("RealName")) && TextUtils.isEmpty(card.getString("UnitName"))) {
                                card.put("UnitName", card.getString("RealName"));
                            } else {
                                card.put("RealName", "无名氏");
                                card.put("UnitName", "无名氏");
                            }
                        } else {
                            // The user's RealName is preferred, otherwise the trimmed UserName.
                            // Example: RealName empty and UserName " Li " gives "Li" for whichever
                            // of RealName or UnitName is empty.
                            String name = TextUtils.isEmpty(user.getString("RealName")) ?
                                    user.getString("UserName").trim() : user.getString("RealName");
                            if (TextUtils.isEmpty(card.getString("RealName")))
                                card.put("RealName", name);
                            if (TextUtils.isEmpty(card.getString("UnitName")))
                                card.put("UnitName", name);
                        }
                    }
                }

            }
        });
    }

    /**
     * The Holder's click handlers report through this interface with the row's bound position.
     */
    private interface OnItemChildClickListener {
        void onItemClick(int position);

        void onShowImage(int position);

        void onPlayVideo(int position);
    }

    private static class MyCardListAdapter extends BaseAdapter2<JSONObject, MyCardListAdapter.Holder> {
        private OnItemChildClickListener onItemChildClickListener;

        public MyCardListAdapter(Context context) {
            super(context);
        }

        public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
            this.onItemChildClickListener = onItemChildClickListener;
        }

        @Override
        protected View getView(int position) {
            // Each call inflates a new row and stores its Holder as the tag, and fillView later
            // receives that Holder.
            View v = mInflater.inflate(R.layout.activity_card_pool_item, null);
            v.setTag(new Holder(v));
            return v;
        }

        @Override
        protected void fillView(Holder holder, JSONObject obj, int pos) {
            holder.fillView(obj, pos);
        }

        public class Holder {
            private final TextView tv_name, tv_role, tv_company_name, tv_location;
            private final ImageView iv_icon;
            private final ImageButton btn_play;
            /**
             * Rewritten on every fillView so the listeners set once in the constructor always
             * report the row currently shown.
             */
            public int position;

            public Holder(View v) {
                tv_name = v.findViewById(R.id.tv_card_pool_item_name);
                tv_role = v.findViewById(R.id.tv_card_pool_item_role);
                tv_company_name = v.findViewById(R.id.tv_card_pool_item_company_name);
                tv_location = v.findViewById(R.id.tv_card_pool_item_location);
                ImageView iv_flag = v.findViewById(R.id.iv_card_pool_item_flag);
                // The flag and the context-menu button are hidden in this list.
                iv_flag.setVisibility(View.GONE);
                v.setOnClickListener(v1 -> {
                    if (onItemChildClickListener != null)
                        onItemChildClickListener.onItemClick(position);
                });
                iv_icon = v.findViewById(R.id.iv_card_pool_item_icon);
                iv_icon.setOnClickListener(v1 -> {
                    if (onItemChildClickListener != null)
                        onItemChildClickListener.onShowImage(position);
                });
                btn_play = v.findViewById(R.id.btn_card_pool_item_play);
                btn_play.setOnClickListener(view -> {
                    if (onItemChildClickListener != null)
                        onItemChildClickListener.onPlayVideo(position);
                });
                ImageButton mBtnMore = v.findViewById(R.id.btn_card_pool_item_context_menu);
                mBtnMore.setVisibility(View.GONE);
            }

            public void fillView(JSONObject obj, int pos) {
                position = pos;
                // A card with a video shows the play button and uses CardVideo + ".png" as its
                // thumbnail. Otherwise it shows the front image, or the placeholder when there is
                // none.
                String cardVideo = obj.getString("CardVideo");
                if (!TextUtils.isEmpty(cardVideo)) {
                    btn_play.setVisibility(View.VISIBLE);
                    loadImage(cardVideo + ".png", iv_icon, R.mipmap.vl_card_list_nocard);
                } else {
                    btn_play.setVisibility(View.GONE);
                    String cardFront = obj.getString("CardFront");
                    if (TextUtils.isEmpty(cardFront))
                        iv_icon.setImageResource(R.mipmap.vl_card_list_nocard);
                    else
                        loadImage(cardFront, iv_icon, R.mipmap.vl_card_list_nocard);
                }

                String s = obj.getString("RealName");
                tv_name.setText(TextUtils.isEmpty(s) ? "无名氏" : s);

                s = obj.getString("Title");
                // Role and company lines are hidden when empty rather than showing blank space.
                tv_role.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                tv_role.setText(s);

                s = obj.getString("UnitName");
                tv_company_name.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                tv_company_name.setText(s);

                String provinceName = obj.getString("ProvinceName");
                String cityName = obj.getString("CityName");
                // The line is visible if either part exists, and the text uses whichever parts are
                // present. Example: a province with no city gives "地区: " followed by the province
                // only. When both are empty the view is hidden and its old text is not reset.
                tv_location.setVisibility(!TextUtils.isEmpty(provinceName) || !TextUtils.isEmpty(cityName) ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName))
                    tv_location.setText(String.format("地区: %s %s", provinceName, cityName));
                else if (!TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName))
                    tv_location.setText(String.format("地区: %s", provinceName));
                else if (TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName))
                    tv_location.setText(String.format("地区: %s", cityName));
            }
        }
    }
}
