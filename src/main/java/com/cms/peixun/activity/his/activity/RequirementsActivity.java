/*
 * Shows a searchable, paged list of demand entries fetched from the server, ten at a time, and
 * opens a detail screen for the tapped entry. The search action, pull-down and pull-up all funnel
 * into _getDemandList and share the page and noMore fields. Search and pull-down reset them to 1
 * and false first, while pull-up keeps them so the next page is appended. Each response either
 * replaces the adapter's content (page 1) or appends to it, then advances page.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CourseDemandInfoEndity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequirementsActivity extends BaseFragmentActivity {

	// 需求列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_requirement_list);
		initView();
		_getDemandList();
	}

	TextView tv_noresult;
	PullToRefreshListView pullToRefreshListView;
	RequirementAdapter adapter;
	EditText et_search;

	private void initView() {
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard is hidden only when the window's decor view already exists,
					// since its window token is needed to dismiss the input method.
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					page = 1;
					noMore = false;
					_getDemandList();
					// Returning true consumes the search action; other actions return false so
					// their default handling still runs.
					return true;
				}
				return false;
			}
		});

		adapter = new RequirementAdapter(context);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				noMore = false;
				_getDemandList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				_getDemandList();
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.setClass(context, RequirementDetailActivity.class);
				// The list's positions run one ahead of the adapter's items, so 1 is subtracted;
				// the chosen entity travels as a JSON string under the "detail" extra.
				it.putExtra("detail", JSON.toJSONString(adapter.getItem(position - 1)));
				startActivity(it);
			}
		});
	}

	Context context = this;
	int page = 1;
	boolean noMore = false;

	private void _getDemandList() {
		// Once the last page is known no request is sent, so onFinish will not dismiss the pull
		// indicator; the 500 ms post closes it after the current refresh callback has returned.
		if (noMore) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshListView.onRefreshComplete();
				}
			}, 500);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// page is the next page to fetch, starting at 1; size fixes the page length at 10, which
		// the list.size() check below relies on.
		params.put("page", "" + page);
		params.put("size", "10");
		params.put("keyword", et_search.getText().toString());
		params.put("rootId", "");
		params.put("status", "1");

		new NetManager(context).get("", "/api/ke/library/Demand/list", params, new StringCallback() {
			public void onSuccess(Response<String> response) {
				try {
					JSONObject json = JSON.parseObject(response.body());
					int code = json.getInteger("code");
					// The page-1 clear runs before the code check, so a refresh that returns a
					// negative code still empties the list.
					if (page == 1) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					if (code >= 0) {
						int count = json.getInteger("count");
						String array = json.getJSONArray("data").toJSONString();
						List<CourseDemandInfoEndity> list = JSON.parseArray(array, CourseDemandInfoEndity.class);
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
						page++;
						// A short page marks the end: with 23 matches, pages 1 and 2 bring 10 each
						// and page 3 brings 3, setting noMore; with exactly 20, page 3 comes back
						// empty and ends it.
						if (list.size() < 10) {
							noMore = true;
						}

						// The no-result label follows the server's total count, not the rows held
						// by the adapter.
						if (count == 0) {
							tv_noresult.setVisibility(View.VISIBLE);
						} else {
							tv_noresult.setVisibility(View.GONE);
						}
					} else {
						tv_noresult.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}

			// onFinish dismisses the pull indicator after each request, successful or not.
			public void onFinish() {
				super.onFinish();
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * getView inflates a row and stores a Holder as its tag; fillView writes an entry's title,
	 * creation time and company name into that holder's views.
	 */
	static class RequirementAdapter extends BaseAdapter<CourseDemandInfoEndity, RequirementAdapter.Holder> {

		public RequirementAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int positon) {
			View view = mInflater.inflate(R.layout.activity_his_requirement_list_item, null, false);
			Holder holder = new Holder();
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_company_name = (TextView) view.findViewById(R.id.tv_company_name);
			holder.tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(Holder holder, CourseDemandInfoEndity v, int position) {
			holder.tv_title.setText(v.Title);
			holder.tv_create_time.setText(v.CreateTime);
			holder.tv_company_name.setText(v.CompanyName);
		}

		class Holder {
			TextView tv_title;
			TextView tv_create_time;
			TextView tv_company_name;
		}
	}
}
