/*
 * Lists card requests with state 0 from a paged endpoint, 10 rows at a time, and lets the user
 * agree to or refuse each one. The fields page and noMore carry the paging state: pulling down
 * resets them and reloads, pulling up asks for the next page, and a successful agree or refuse
 * also resets them and reloads from page 1. The adapter reports each row's userid and an action
 * type through its listener, and the activity turns that into the agree or refuse URL.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ToDoCardListActivity extends BaseFragmentActivity {


    PullToRefreshListView pullToRefreshListView;
    Context context = this;
    ToDoCardAdapter adapter;
    TextView tv_noresult;

    /**
     * The next page to request. It only increases after a successful load whose count is above 0.
     */
    int page = 1;
    /**
     * Set when a page returns fewer than 10 rows. Once set, pulling up sends no request until a
     * reset.
     */
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_new_to_do_card_list);
        initView();
        loadCardList();
    }

    private void initView() {
        tv_noresult = findViewById(R.id.tv_noresult);
        adapter = new ToDoCardAdapter(context, new ToDoCardAdapter.OnItemClickListener() {
            @Override
            public void onClick(int userid, int type) {
                String url = "";
                if (type == 1) {
                    url = "/api/club/card/" + userid + "/agree";

                } else if (type == 2) {
                    url = "/api/club/card/" + userid + "/refuse";
                }
                if (TextUtils.isEmpty(url)) return;
                updateCardRequstState(url);
            }
        });
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);
        // BOTH turns on pull-down for refresh and pull-up for the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                noMore = false;
                page = 1;
                loadCardList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCardList();
            }
        });
        pullToRefreshListView.setAdapter(adapter);
    }


    private void updateCardRequstState(String url) {
        Map<String, String> params = new HashMap<>();
        // A GET with no parameters. Only code 1 counts as success; other codes and parse errors
        // give the user no feedback.
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    if (code == 1) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        // Paging is reset and the list reloads from page 1, so the handled request
                        // drops out of the list.
                        noMore = false;
                        page = 1;
                        loadCardList();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void loadCardList() {
        if (noMore) {
            // No request is sent, so no onFinish will close the refresh indicator; this closes it
            // after 500 ms instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
        } else {
            Map<String, String> params = new HashMap<>();

            // The page size here must match the 10 in the array.size() check below.
            params.put("size", "10");
            params.put("page", page + "");
            params.put("keyword", "");
            params.put("identityId", "");
            params.put("state", "0");

            new NetManager(context).get("", "/api/club/card/nothavecardlist", params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        int code = jsonObject.getInteger("code");
                        // On page 1 the old rows are cleared before new ones are added, so a
                        // refresh replaces the list. This happens before the code check, so a
                        // failed first page leaves the list empty.
                        if (page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (code > 0) {
                            int count = jsonObject.getInteger("count");
                            JSONArray array = jsonObject.getJSONArray("data");
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                adapter.add(jsonObject1);
                            }
                            // Fewer rows than the page size marks the end; for example, 7 rows set
                            // noMore. If the last page holds exactly 10 rows, the next pull-up
                            // fetches an empty page and only then sets noMore.
                            if (array.size() < 10) {
                                noMore = true;
                            }
                            adapter.notifyDataSetChanged();
                            // count is the server's total. When it is above 0 the empty text hides
                            // and page moves on; when it is 0 the empty text shows and page stays
                            // the same.
                            if (count > 0) {
                                tv_noresult.setVisibility(View.GONE);
                                page++;
                            } else {
                                tv_noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The refresh indicator closes whether the request succeeded or failed.
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }

    }

    /**
     * Each row is a raw JSON object. getView inflates a new row and keeps its Holder in the view
     * tag, and fillView binds the data to it.
     */
    static class ToDoCardAdapter extends BaseAdapter<JSONObject, ToDoCardAdapter.Holder> {
        String http_base = "";
        OnItemClickListener onItemClickListener;

        public ToDoCardAdapter(Context context, OnItemClickListener onItemClickListener) {
            super(context);
            http_base = Constants.getHttpBase(context);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_card_new_to_do_card_list_item, null, false);
            Holder holder = new Holder();
            holder.iv_avatar = view.findViewById(R.id.iv_avatar);
            holder.tv_username = view.findViewById(R.id.tv_username);
            holder.tv_bindhavecardTap = view.findViewById(R.id.tv_bindhavecardTap);
            holder.tv_bindnohavecardTap = view.findViewById(R.id.tv_bindnohavecardTap);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject info, int position) {
            // The avatar is the "avatar" path with ".60.png" appended, and "sex" chooses the
            // fallback image.
            ImageLoader.getInstance().displayImage(http_base + info.getString("avatar") + ".60.png", holder.iv_avatar, Util.getAvatarOption(info.getInteger("sex")));
            holder.tv_username.setText(info.getString("rolename"));
            // The listeners are set again on every fill, so they capture this row's JSON. The left
            // action reports type 1 (agree) and the right one reports type 2 (refuse).
            holder.tv_bindhavecardTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(info.getInteger("userid"), 1);
                    }
                }
            });
            holder.tv_bindnohavecardTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(info.getInteger("userid"), 2);
                    }
                }
            });
        }

        /**
         * Gets the row's "userid" and the action type, 1 or 2.
         */
        public interface OnItemClickListener {
            void onClick(int userid, int type);
        }

        class Holder {
            ImageView iv_avatar;
            TextView tv_username;
            TextView tv_bindhavecardTap;
            TextView tv_bindnohavecardTap;
        }
    }
}
