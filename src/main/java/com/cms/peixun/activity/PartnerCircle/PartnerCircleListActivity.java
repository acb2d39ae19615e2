/*
 * Shows the top-level list of partner circles, ten per request, with search, pull refresh in both
 * directions and last-item paging. Every page-1 load clears the list and puts a synthetic entry
 * for the logged-in user first, built from the same keys the server rows use. mLoadingMore stops
 * overlapping next-page requests, and m_page records the last page that returned rows. Tapping a
 * row passes a HashMap copy of that entry to the detail activity as "user".
 */
package com.cms.peixun.activity.PartnerCircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class PartnerCircleListActivity extends BaseFragmentActivity {
	private EditText mKeywordEditText;
	private PullToRefreshListView mPartnerListView;
	private TextView mEmptyTextView;
	private PartnerCircleAdapter mPartnerAdapter;

	/**
	 * The last page that returned rows. It starts at 1, and paging requests m_page + 1.
	 */
	private int m_page;
	/**
	 * True while a next-page request is pending. Page-1 requests neither check nor set it.
	 */
	private boolean mLoadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_circle_list);
		m_page = 1;

		mKeywordEditText = findViewById(R.id.et_partner_circle_list_keyword);
		// Search loads page 1 with the typed keyword. Every action returns false, so the editor's
		// default handling also runs.
		mKeywordEditText.setOnEditorActionListener((v, actionId, event) -> {
			if(actionId==EditorInfo.IME_ACTION_SEARCH){
				loadPartnerList(1, v.getText().toString());
				hideSoftKeyboardInput();
			}
			return false;
		});
		mEmptyTextView = findViewById(R.id.tv_partner_circle_list_empty);
		mPartnerAdapter = new PartnerCircleAdapter(this);
		mPartnerListView = findViewById(R.id.lv_partner_circle_list);
		mPartnerListView.setAdapter(mPartnerAdapter);
		mPartnerListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPartnerListView.setEmptyView(mEmptyTextView);
		mPartnerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions read the field's current text, so edited but unsubmitted
				// text is applied too.
				loadPartnerList(1, mKeywordEditText.getText().toString());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPartnerList(m_page + 1, mKeywordEditText.getText().toString());
			}
		});
		mPartnerListView.setOnLastItemVisibleListener(() -> loadPartnerList(m_page + 1, mKeywordEditText.getText().toString()));
		mPartnerListView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent();
			intent.setClass(PartnerCircleListActivity.this, PartnerCircleDetailActivity.class);
			// Copying into a HashMap gives a Serializable extra, which the detail activity casts
			// back to HashMap.
			intent.putExtra("user", new HashMap<>(mPartnerAdapter.getItem(position - 1)));
			startActivity(intent);
		});
		loadPartnerList(1, "");
	}

	private void loadPartnerList(int page, String keyword){
		// For example, two last-item events in a row: the second returns here while the first is
		// pending, and onFinish clears the flag.
		if (page > 1) {
			if (mLoadingMore) return;
			mLoadingMore = true;
		}
		mEmptyTextView.setText("正在加载...");
		HashMap<String, String> prams = new HashMap<>();
		prams.put("keyword", keyword);
		prams.put("size",String.valueOf(10));
		prams.put("page",""+page);
		NetManager netManager = new NetManager(this);
		netManager.get("", "/api/electricity/partner/circle/circlelist", prams, new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				Toast.makeText(PartnerCircleListActivity.this, "获取失败，请检查网络",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// The no-data text set here is visible only when the list is empty.
				if (page > 1) mLoadingMore = false;
				mPartnerListView.onRefreshComplete();
				mEmptyTextView.setText("暂无数据");
			}

			@Override
			public void onSuccess(Response<String> response) {
				// The reply's code field is not checked here. The data array is read directly.
				JSONObject result = JSON.parseObject(response.body());
				JSONArray data = result.getJSONArray("data");
				if (page == 1){
					mPartnerAdapter.clear();
					// The logged-in user's own circle always comes first
					JSONObject me = new JSONObject();
					// The same teacher* keys as the server rows let the Holder and the detail
					// activity read this entry the same way. updatetime shows a dash placeholder.
					me.put("teacheruserid", User.userid(PartnerCircleListActivity.this));
					me.put("teacheravatar", User.avator(PartnerCircleListActivity.this));
					me.put("teachersex", User.sex(PartnerCircleListActivity.this));
					me.put("teacherrealname", User.realname(PartnerCircleListActivity.this));
					me.put("updatetime","--");
					mPartnerAdapter.add(me);
				}
				// An empty page leaves m_page unchanged, so the next pull asks for the same page
				// again. On page 1 the list then holds only the user's own entry.
				if (data.size() == 0){
					mPartnerAdapter.notifyDataSetChanged();
					return;
				}
				// Unlike the requested page, m_page advances only when rows arrived.
				m_page = page;
				for (int i = 0; i < data.size(); i++) {
					mPartnerAdapter.add(data.getJSONObject(i));
				}
				mPartnerAdapter.notifyDataSetChanged();
			}
		});
	}

	private static class PartnerCircleAdapter extends BaseAdapter2<JSONObject, PartnerCircleAdapter.Holder> {

		public PartnerCircleAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int type) {
			View view = mInflater.inflate(R.layout.activity_partner_circle_item, null);
			view.setTag(new Holder(view));
			return view;
		}

		@Override
		protected void fillView(Holder holder, JSONObject item, int position) {
			holder.fillView(item);
		}

		public class Holder {
			private final ImageView iv_avatar;
			private final TextView tv_name;
			private final TextView tv_time;

			public Holder(View view) {
				iv_avatar = view.findViewById(R.id.iv_partner_circle_item_avatar);
				tv_name = view.findViewById(R.id.tv_partner_circle_item_name);
				tv_time = view.findViewById(R.id.tv_partner_circle_item_time);
			}

			public void fillView(JSONObject partner){
				// The title is built by formatting teacherrealname into a fixed label, and a
				// missing name formats as "null".
				loadUserImageHeader(partner.getString("teacheravatar"), iv_avatar, partner.getIntValue("teachersex"));
				tv_name.setText(String.format("%s的合作伙伴圈",partner.getString("teacherrealname")));
				tv_time.setText(partner.getString("updatetime"));
			}
		}
	}
}
