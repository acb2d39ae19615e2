/*
 * Shows one user's news items in a searchable, paged grid inside a pull-to-refresh scroll view,
 * with the user's avatar and name in the header, and opens a news detail screen on tap. The user
 * arrives as a JSON string in the "user" extra; without it the screen finishes and no request is
 * sent. Search and pull-down reset page and noMore and reload, while pull-up fetches the next
 * page. All three share getSpaceNewsList, which replaces or extends the adapter's content and
 * decides when the last page is reached.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.unitnews.NewsDetailActivity;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.SpaceNewsEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolNewsActivity extends BaseFragmentActivity {

	// 学院资讯
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// user is parsed before the layout is built because initView reads it; an empty or missing
		// extra leaves it null.
		String user = getIntent().getStringExtra("user");
		if (!TextUtils.isEmpty(user)) {
			this.user = JSON.parseObject(user);
		}
		// http_base is set before initView, since both the header avatar and each row's cover
		// image are loaded from http_base plus a relative path.
		http_base = Constants.getHttpBase(context);
		setContentView(R.layout.activity_his_schoolnews);
		initView();
		// initView has already called finish when user is null; returning here also keeps the
		// request from running.
		if (this.user == null) {
			return;
		}
		getSpaceNewsList();
	}

	TitleBarView title_bar;
	PullToRefreshScrollView pullToRefreshScrollView;
	NoScrollGridView gridView;
	EditText et_search;
	SpaceNewsAdapter adapter;
	TextView tv_noreuslt;
	ImageView iv_avatar;
	TextView tv_username;
	
	private void initView() {
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			title_bar.setTitle(title);
		}
		
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_username = (TextView) findViewById(R.id.tv_username);
		gridView = (NoScrollGridView) findViewById(R.id.gv);
		// Everything below depends on user, so a missing user ends the screen before the search
		// box, grid and adapter are wired up.
		if (user == null) {
			finish();
			return;
		}
		ImageLoader.getInstance().displayImage(http_base + user.getString("Avatar"), iv_avatar, Util.getAvatarOption(user.getInteger("Sex")));
		tv_username.setText(user.getString("RealName"));
		// userId is sent as sendUserId with every page request.
		userId = user.getInteger("UserId");
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    noMore = false;
                    getSpaceNewsList();
                }
                // false is returned for every action, so the search action also gets its default
                // handling; the keyboard is not hidden here.
                return false;
        });
		
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				page = 1;
				noMore = false;
				getSpaceNewsList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getSpaceNewsList();
			}
		});
		adapter = new SpaceNewsAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.setClass(context, NewsDetailActivity.class);
				// Grid positions map straight onto the adapter's items, and only the news id is
				// passed to the detail screen.
				it.putExtra("newsid", adapter.getItem(position).NewsId);
				startActivity(it);
			}
		});
		tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
	}

	JSONObject user = null;
	Context context = this;
	int page = 1;
	boolean noMore = false;
	int userId;
	int enterpriseId = 0;
	/**
	 * Static so that the static SpaceNewsAdapter can build image URLs; it holds the last value set
	 * by any instance of this screen.
	 */
	static String http_base = "";
	
	private void getSpaceNewsList() {
		// With the last page reached nothing is requested, yet the refresh indicator still has to
		// close; posting after 500 ms lets the current refresh callback finish first.
		if(noMore){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshScrollView.onRefreshComplete();
				}
			}, 500);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("pagesize", "10");
		params.put("enterpriseId", "-16");
		params.put("keyword", et_search.getText().toString());
		params.put("sendUserId", "" + userId);

		new NetManager(context).post("", "/Space/GetSpaceNewsListJson", params, new StringCallback() {
			public void onSuccess(Response<String> response) {
				try {
					JSONObject json = JSON.parseObject(response.body());
					int result = json.getInteger("Result");
					// Result is treated as the total number of matching items; a negative value
					// leaves the list, the page and the no-result label untouched.
					if (result < 0) {
						return;
					}
					if (page == 1) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					if (result > 0) {
						tv_noreuslt.setVisibility(View.GONE);
						String array = json.getJSONArray("PageData").toJSONString();
						List<SpaceNewsEntity> list = JSON.parseArray(array, SpaceNewsEntity.class);
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
						// With Result 23, pages 1 and 2 bring the count to 10 and 20 and advance
						// page to 2 and 3; page 3 brings it to 23, which sets noMore and leaves
						// page at 3.
						if(adapter.getCount() >= result){
							noMore = true;
						}else{
							page++;
						}
					} else {
						tv_noreuslt.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				super.onFinish();
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	static class SpaceNewsAdapter extends BaseAdapter<SpaceNewsEntity, SpaceNewsAdapter.Holder> {

		public SpaceNewsAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int positon) {
			View view = mInflater.inflate(R.layout.activity_his_schoolnews_item, null, false);
			Holder holder = new Holder();
			holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_CreateTimeStr = (TextView) view.findViewById(R.id.tv_CreateTimeStr);
			holder.tv_LookNum = (TextView) view.findViewById(R.id.tv_LookNum);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(Holder holder, SpaceNewsEntity v, int position) {
			// Covers load from the shared static http_base prefix; titles, formatted creation
			// times and view counts fill the rest of the row.
			ImageLoader.getInstance().displayImage(http_base + v.Icon, holder.iv_cover);
			holder.tv_title.setText(v.Title);
			holder.tv_CreateTimeStr.setText(Util.getDataStr2(v.CreateTime));
			holder.tv_LookNum.setText(v.LookNum + "人浏览");
		}

		class Holder {
			ImageView iv_cover;
			TextView tv_title;
			TextView tv_CreateTimeStr;
			TextView tv_LookNum;
		}
	}

}
