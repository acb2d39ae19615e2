/*
 * Lists the partners of one circle owner inside a lazily loaded tab page, ten rows per request. It
 * supports keyword search, pull-down refresh, pull-up and last-item paging. The owner map travels
 * in the fragment arguments and supplies teacheruserid for the request URL. Every load goes
 * through loadPartnerList, which records the keyword and, on success, appends rows or replaces
 * them. m_page and m_keyword hold the last accepted page and keyword for paging. Tapping a row
 * opens that user's detail screen.
 */
package com.cms.peixun.activity.PartnerCircle;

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

public class PartnerCircleDetailPartnerFragment extends BasePageTitleLazyFragment {
	private PullToRefreshListView mStudentListView;
	private TextView mStudentEmpty;
	private PartnerCircleDetailPartnerAdapter mPartnerAdapter;
	/**
	 * Restored in onCreate. Only teacheruserid is read from it, to build the request path.
	 */
	private HashMap<String,?> m_partner;
	/**
	 * The highest page whose rows were added, taken from the server's page field. Paging asks for
	 * m_page + 1.
	 */
	private int m_page;
	/**
	 * The keyword of the most recent request, which paging reuses.
	 */
	private String m_keyword = "";

	/**
	 * Sets no arguments. onCreate calls requireArguments, which throws IllegalStateException
	 * unless arguments were attached from elsewhere.
	 */
	public PartnerCircleDetailPartnerFragment() {
		super("");
		m_page = 1;
	}

	public PartnerCircleDetailPartnerFragment(String title,HashMap<String,?> partner) {
		super(title);
		// The map is stored only in the bundle here. m_partner stays null until onCreate reads it
		// back.
		Bundle args = new Bundle();
		args.putSerializable("partner", partner);
		setArguments(args);
		m_page = 1;
	}

	/**
	 * The partner comes from the arguments, which the fragment manager keeps when it makes the
	 * page again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_partner = (HashMap<String,?>) requireArguments().getSerializable("partner");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_student_circle_detail_my_student_fragment, null);
	}

	@Override
	public void onLazyLoad() {
		// Fails fast with NullPointerException if this is called before the fragment has a view.
		View view = Objects.requireNonNull(getView());
		EditText mKeywordEditText = view.findViewById(R.id.et_student_circle_detail_my_student_keyword);
		// Only the search action sends the typed keyword. Refresh requests with an empty keyword,
		// and paging reuses the keyword of the last request.
		mKeywordEditText.setOnEditorActionListener((v, actionId, event) -> {
			// Returning true consumes the search action. Any other action returns false, so the
			// default editor handling still runs.
			if(actionId==EditorInfo.IME_ACTION_SEARCH){
				loadPartnerList(1, v.getText().toString());
				hideSoftKeyboardInput();
				return true;
			}
			return false;
		});
		mStudentEmpty = view.findViewById(R.id.tv_student_circle_detail_my_student_empty);
		mPartnerAdapter = new PartnerCircleDetailPartnerAdapter(getContext());
		mStudentListView = view.findViewById(R.id.lv_student_circle_detail_my_student_list);
		mStudentListView.setEmptyView(mStudentEmpty);
		mStudentListView.setMode(PullToRefreshBase.Mode.BOTH);
		mStudentListView.setAdapter(mPartnerAdapter);
		mStudentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mStudentListView.setRefreshing();
				// Refresh restarts at page 1 and drops any active search.
				loadPartnerList(1, "");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mStudentListView.setRefreshing();
				loadPartnerList(m_page+1, m_keyword);
			}
		});
		mStudentListView.setOnItemClickListener((parent, view1, position, id) -> {
			// List positions are offset by one from adapter indices, so position - 1 picks the
			// tapped row.
			JSONObject student = mPartnerAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(getContext(), UserDetailActivity.class);
			String realname = student.getString("realname");
			intent.putExtra("userId", student.getIntValue("userid"));
			// A null or empty realname falls back to the trimmed username.
			intent.putExtra("realName", realname == null || realname.isEmpty() ? student.getString("username").trim() : realname);
			intent.putExtra("avatar", student.getString("avatar"));
			startActivity(intent);
		});
		// Both this and pull-up can ask for the same next page. The page check in onSuccess drops
		// a duplicate reply.
		mStudentListView.setOnLastItemVisibleListener(() -> loadPartnerList(m_page+1, m_keyword));
		loadPartnerList(1, "");
	}

	private void loadPartnerList(int page, String keyword){
		// The keyword is recorded before the request is sent, so later paging uses it even if this
		// request fails.
		m_keyword = keyword;
		HashMap<String, String> prams = new HashMap<>();
		prams.put("size","10");
		prams.put("page",""+page);
		prams.put("keyword",keyword);
		NetManager netManager = new NetManager(getContext());
		netManager.get("loadPartnerList",
			String.format("/api/electricity/partner/circle/%d/partnerlist",m_partner.get("teacheruserid")),
			prams, new StringCallback() {
				@Override
				public void onStart(Request<String, ? extends Request> request) {
					// The empty view shows the loading text, which is visible only while the list
					// has no rows.
					mStudentEmpty.setText(R.string.loading);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after both success and error, so the refresh indicator always
					// stops.
					mStudentListView.onRefreshComplete();
				}

				@Override
				public void onError(Response<String> response) {
					mStudentEmpty.setText(R.string.loading_error);
				}

				@Override
				public void onSuccess(Response<String> response) {
					JSONObject result = JSON.parseObject(response.body());
					if (result.getIntValue("code") <= 0){
						Toast.makeText(getActivity(),result.getString("msg"),Toast.LENGTH_SHORT).show();
						return;
					}
					// A page that was already added is not added again.
					if (page > 1 && page <= m_page)
						return;
					JSONArray data = result.getJSONArray("data");
					// The page number comes from the reply, not from the request. An empty page
					// leaves m_page unchanged, so the next pull asks for the same page again.
					if (data.size() > 0)
						m_page = result.getIntValue("page");
					// The list is cleared only when page 1 was requested. A first-page
					// search therefore replaces the list, and later pages append.
					if (page == 1)
						mPartnerAdapter.clear();
					for (int i = 0; i < data.size(); i++) {
						mPartnerAdapter.add(data.getJSONObject(i));
					}
					// The empty text changes only when no rows remain. Otherwise the loading text
					// stays behind the hidden empty view.
					if (mPartnerAdapter.getCount() == 0){
						mStudentEmpty.setText(R.string.loading_empty);
					}
					mPartnerAdapter.notifyDataSetChanged();
				}
		});
	}

	/**
	 * Each row view is inflated once with a Holder stored as its tag. fillView hands the row's
	 * JSON to that Holder to bind.
	 */
	private static class PartnerCircleDetailPartnerAdapter extends BaseAdapter<JSONObject, PartnerCircleDetailPartnerAdapter.Holder> {

		public PartnerCircleDetailPartnerAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int type) {
			View view = mInflater.inflate(R.layout.activity_student_circle_detail_my_student_item, null);
			view.setTag(new Holder(view));
			return view;
		}

		@Override
		protected void fillView(Holder holder, JSONObject item, int position) {
			holder.fillView(item);
		}
		public class Holder{
			private final ImageView m_avatar;
			private final TextView m_name;
			private final TextView m_join_time;
			private final TextView m_buy_count;
			private final TextView m_total_of_money;

			public Holder(View view) {
				m_avatar = view.findViewById(R.id.iv_student_circle_detail_my_student_item_avatar);
				m_name = view.findViewById(R.id.tv_student_circle_detail_my_student_item_name);
				m_join_time = view.findViewById(R.id.tv_student_circle_detail_my_student_item_join_time);
				m_buy_count = view.findViewById(R.id.tv_student_circle_detail_my_student_item_buy_count);
				m_total_of_money = view.findViewById(R.id.tv_student_circle_detail_my_student_item_total_of_money);
			}

			public void fillView(JSONObject student) {
				loadUserImageHeader(student.getString("avatar"), m_avatar, student.getIntValue("sex"));
				String realname = student.getString("realname");
				// An empty or missing realname shows a generic label built from userid instead.
				m_name.setText(realname == null || realname.isEmpty() ? String.format("用户%d",student.getIntValue("userid")) : realname);
				m_join_time.setText(String.format("加入时间: %s",student.getString("createtime")));
				// A missing count shows 0. The amount below is divided by 100, so 12345 is shown
				// as 123.45.
				m_buy_count.setText(String.format("购买数量: %d", student.getIntValue("buynumber")));
				// buymoney is stored in cents
				m_total_of_money.setText(String.format("购买总金额: ￥ %.2f", student.getIntValue("buymoney")/100.0f));
			}
		}
	}
}
