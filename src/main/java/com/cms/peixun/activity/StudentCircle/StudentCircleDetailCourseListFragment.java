/*
 * Shows a paged list of one teacher's courses, filtered by the course type given at construction.
 * onLazyLoad wires up the pull-to-refresh list and requests page 1. Pulling down reloads page 1;
 * pulling up or reaching the last row asks for m_page + 1. Each response updates m_page and either
 * replaces or appends adapter rows. Once the adapter holds the server's total count, noMore is set
 * and later loads only close the refresh indicator. Tapping a row opens that course's detail
 * screen.
 */
package com.cms.peixun.activity.StudentCircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Objects;

public class StudentCircleDetailCourseListFragment extends BasePageTitleLazyFragment {

	/**
	 * This is the page number last reported by a response that carried rows. It starts at 1 and
	 * the next-page number is derived from it.
	 */
	private int m_page;
	/**
	 * True while a page > 1 request is in flight; page-1 requests neither check nor set it.
	 */
	private boolean mLoadingMore;

	/**
	 * Sent as courseType; the parent passes 0 to 4, with 0 meaning the "全部" tab.
	 */
	private final int m_type;
	
	private final HashMap<String, ?> m_teacher;
	
	private TextView mCourseEmpty;
	private PullToRefreshListView mCourseListView;
	private CircleDetailCourseListAdapter mCourseAdapter;
	/**
	 * Set once every row is loaded; only a pull-down clears it again.
	 */
	boolean noMore=false;

	public StudentCircleDetailCourseListFragment(String title, int type, HashMap<String, ?> teacher) {
		super(title);
		m_type = type;
		m_teacher = teacher;
		m_page = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_student_circle_detail_course_list_fragment, null);
	}

	@Override
	public void onLazyLoad() {
		View view = Objects.requireNonNull(getView());
		mCourseEmpty = view.findViewById(R.id.lv_student_circle_detail_course_empty);
		mCourseListView = view.findViewById(R.id.lv_student_circle_detail_course_list);
		// The empty view doubles as a status line, showing loading, error or empty text while the
		// list has no rows.
		mCourseListView.setEmptyView(mCourseEmpty);
		mCourseListView.setAdapter(mCourseAdapter = new CircleDetailCourseListAdapter(getActivity()));
		// BOTH enables pull-down refresh and pull-up load-more on the same list.
		mCourseListView.setMode(PullToRefreshBase.Mode.BOTH);
		mCourseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCourseListView.setRefreshing();
				// Clearing noMore first lets a full reload actually send a request after the list
				// was exhausted.
				noMore=false;
				loadCircleDetailCourseList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCourseListView.setRefreshing();
				loadCircleDetailCourseList(m_page + 1);
			}
		});
		mCourseListView.setOnItemClickListener((parent, view1, position, id) -> {
			JSONObject jsonObject = mCourseAdapter.getItem(position-1);
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), TrainingDetailNewActivity.class);
			// The course id goes out as "CourseId", and isstudentcircle marks that the detail
			// screen was opened from here.
			intent.putExtra("CourseId", jsonObject.getIntValue("courseid"));
			intent.putExtra("isstudentcircle", true);
			startActivity(intent);
		});
        // Reaching the last row requests the same next page as a pull-up; the mLoadingMore guard
        // keeps the two from running together.
        mCourseListView.setOnLastItemVisibleListener(() -> loadCircleDetailCourseList(m_page+1));

		loadCircleDetailCourseList(1);
	}

	private void loadCircleDetailCourseList(int page) {
		// With nothing left to load, no request is sent, and the refresh indicator started by the
		// gesture is closed after 500 ms.
		if(noMore){
			//已经全部加载完毕了
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCourseListView.onRefreshComplete();
				}
			}, 500);
		}else{
			// Only one next-page request runs at a time, so a pull-up and reaching the last row do
			// not both append the same page.
			if (page > 1) {
				if (mLoadingMore)
					return;
				mLoadingMore = true;
			}
			HashMap<String, String> map = new HashMap<>();
			// Pages hold 10 rows. All parameters are sent as strings, and the type and category
			// filters come from m_type and fixed zeros.
			map.put("size", "10");
			map.put("page", "" + page);
			map.put("keywrod", "");
			map.put("courseType", "" + m_type);
			map.put("isDel", "false");
			map.put("mainTypeId", "0");
			map.put("auxiliaryTypeId", "0");
			
	        NetManager net=new NetManager(getActivity());
	        // teacheruserid is formatted with %d, so it must be an Integer in the teacher map.
	        net.get("loadCircleDetailCourseList", String.format("/api/electricity/student/circle/%d/courselist", m_teacher.get("teacheruserid")), map, new StringCallback() {
	        	@Override
	            public void onStart(Request<String, ? extends Request> request) {
	                // The loading text is visible only while the list is empty, because this view
	                // is the list's empty view.
	                mCourseEmpty.setText(R.string.loading);
	            }
	 
	            @Override
	            public void onError(Response<String> response) {
	                super.onError(response);
	                mCourseEmpty.setText(R.string.loading_error);
	            }
	 
	            @Override
	            public void onFinish() {
	                super.onFinish();
	                // The flag is released only for page > 1 requests, matching where it was set.
	                // The refresh indicator is closed after every outcome.
	                if (page > 1)
	                	mLoadingMore = false;
	                mCourseListView.onRefreshComplete();
	            }
	 
	            @Override
	            public void onSuccess(Response<String> response) {
	            	JSONObject json = JSON.parseObject(response.body());
	            	if (json.getIntValue("code") > 0) {
	            		// count is the server's total number of rows for this type and is unboxed,
	            		// so the response must include it.
	            		int count = json.getInteger("count");
	            		JSONArray data = json.getJSONArray("data");
	            		
	            		// m_page moves to the server's echoed page only when rows came back. After
	            		// an empty page the next request reuses the same number.
	            		if (data.size() > 0) {
			            	m_page = json.getIntValue( "page");
	            		}
	            		
	            		// A response reporting page 1 replaces the list instead of appending. For
	            		// example, a pull-down while m_page is 3 sets m_page to 1 and clears the
	            		// old rows.
	            		if (m_page == 1) {
	            			mCourseAdapter.clear();
	            		}
	            		for (int i = 0; i < data.size(); ++i) {
	            			mCourseAdapter.add(data.getJSONObject(i));
	            		}
	            		if (mCourseAdapter.getCount() == 0) {
	            			mCourseEmpty.setText(R.string.loading_empty);
	            		}
	            		// For example, with count 23, pages of 10, 10 and 3 rows bring the adapter
	            		// to 23 and stop further requests.
	            		if(mCourseAdapter.getCount() >= count){
	            			noMore=true;
	            		}
	            		mCourseAdapter.notifyDataSetChanged();
	            	} else {
	            		Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
	            	}
	            }
	        });
		}
	}
	
	private class CircleDetailCourseListAdapter extends BaseAdapter<JSONObject, CircleDetailCourseListAdapter.CircleDetailCourseListAdapterHolder> {
		/**
		 * Host and port are read once when the adapter is created and reused for every row image
		 * URL.
		 */
		private final String host = SharedPreferencesUtils.getInstance(getActivity()).getParam("HOST", "");
		private final String port = SharedPreferencesUtils.getInstance(getActivity()).getParam("HTTP_PORT", "80");
		
		public CircleDetailCourseListAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position) {
			// Each call inflates a fresh row and stores its holder as the view tag for fillView.
			View view = mInflater.inflate(R.layout.activity_student_circle_detail_course_list_item, null);
	         view.setTag(new CircleDetailCourseListAdapterHolder(view));
	         return view;
		}

		@Override
		protected void fillView(CircleDetailCourseListAdapterHolder holder,
				JSONObject data, int position) {
			holder.fillView(data);
		}

		public class CircleDetailCourseListAdapterHolder {
			
			private final ImageView iv_postImage;
			private final TextView tv_state;
			private final TextView tv_title;
			private final TextView tv_teacher;
			private final TextView tv_price;
			private final TextView tv_buyers;
			
			public CircleDetailCourseListAdapterHolder(View view)  {
				iv_postImage = view.findViewById(R.id.iv_student_circle_detail_course_list_item_post_image);
				tv_state = (TextView) view.findViewById(R.id.tv_student_circle_detail_course_list_item_state);
				tv_title = (TextView) view.findViewById(R.id.tv_student_circle_detail_course_list_item_title);
				tv_teacher = (TextView) view.findViewById(R.id.tv_student_circle_detail_course_list_item_teacher);
				tv_price = (TextView) view.findViewById(R.id.tv_student_circle_detail_course_list_item_price);
				tv_buyers = (TextView) view.findViewById(R.id.tv_student_circle_detail_course_list_item_buyers);
			}
			
			public void fillView(JSONObject jsonObject) {
				String img = "http://" + host + ":" + port + jsonObject.getString("imgurl");
				ImageLoader.getInstance().displayImage(img, iv_postImage);
				
				boolean isLive = jsonObject.getBooleanValue("isliveing");
				int courseType = jsonObject.getIntValue("coursetype");
				
				tv_state.setTextColor(Color.WHITE);
				
				// A course that is live, or has type 0, gets the red "正在直播" badge. Types 1 to 5
				// each get their own colour and label; any other type hides the badge.
				if (isLive || courseType == 0)
				{
					tv_state.setBackgroundColor(0xFFFF0000);
					tv_state.setText("正在直播");
				} else if (courseType == 1){
					tv_state.setBackgroundColor(Color.rgb(74, 30, 151));
					tv_state.setText("视频直播");
				} else if (courseType == 2) {
					tv_state.setBackgroundColor(Color.rgb(14, 105, 177));
					tv_state.setText("视频点播");
				} else if (courseType == 3) {
					tv_state.setBackgroundColor(Color.rgb(33, 153, 107));
					tv_state.setText("音频直播");
				} else if (courseType == 4) {
					tv_state.setBackgroundColor(Color.rgb(74, 72, 138));
					tv_state.setText("音频点播");
				} else if (courseType == 5) {
					tv_state.setBackgroundColor(Color.rgb(0,152,212));
					tv_state.setText("文库");
				} else {
					tv_state.setVisibility(View.GONE);
				}
				
				tv_title.setText(jsonObject.getString("coursename"));
				tv_teacher.setText(jsonObject.getString("teacherrealname"));
				tv_price.setText(formatPrice(jsonObject.getIntValue("price")));
				// Shows the purchase count followed by "人购买".
				tv_buyers.setText(String.format("%d人购买", jsonObject.getIntValue("buyusercount")));
			}
			
			private String formatPrice(int price) {
	            // The price arrives in hundredths and is shown with two decimals, e.g. 1999
	            // becomes "￥ 19.99".
	            return String.format("￥ %.2f", price / 100f);
	        }
		}
	}
}
