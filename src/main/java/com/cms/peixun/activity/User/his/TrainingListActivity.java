/*
 * Shows a teacher's courses in a grid, in one of three modes chosen by intent extras: public
 * classes, special (student-circle) courses, or regular courses, which can be limited to bought
 * ones. onCreate reads the extras, builds the views, requests the type list that becomes the tabs,
 * and loads the first page. The fields page, noMore, mainTypeId and auxiliaryTypeId are shared by
 * all loaders. Selecting a tab, returning from the sort screen or pulling down resets them to page
 * 1 and reloads. Pulling up loads the next page. CourseCustomAdapter draws each course row with
 * poster, buyer count, stars, price and a state label.
 */
package com.cms.peixun.activity.User.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.bean.publicclass.PublicClassListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.activity.PublicclassListActivity;
import com.cms.peixun.modules.publicclass.adapter.PublicclassListAdapter;
import com.cms.peixun.modules.publicclass.adapter.PublicclassMyListAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainingListActivity extends BaseFragmentActivity {
	/**
	 * Holds the activity itself so anonymous listeners and network callbacks can pass it to
	 * NetManager, adapters and intents.
	 */
	Context context = this;
	TitleBarView title_bar;
	TextView tv_bindSortTap;
	ImageView iv_search;
	EditText et_search;
	boolean isPublic;
	boolean isSpecial;
	boolean isDisciple;
	boolean isBuy;
	boolean isUserFree;
	boolean isAssistant;
	String title;
	/**
	 * Sent as courseType by the course loaders and as classFormat by the public loader; the intent
	 * extra replaces it in onCreate.
	 */
	int courseType = 1234;
	int teacherUserId;
	int planId = 0;
	CourseCustomAdapter courseAdapter ;
	TextView tv_noresult;
	NoScrollGridView gv;
	PublicclassListAdapter publicclassListAdapter;
	PublicclassMyListAdapter publicclassAdapter;
	PullToRefreshScrollView pullToRefreshScrollView;
	List<PublicClassListModel> publicclassList = new ArrayList<>();
	/**
	 * One-based number of the next page to request; a reset to 1 makes the next response replace
	 * the list instead of appending to it.
	 */
	int page = 1;
	/**
	 * Set once the loaded items reach the server's count; loadSpecial and loadPublicList then
	 * return at once. loadCourseList never checks it.
	 */
	boolean noMore = false;
	/**
	 * Type filters sent by loadSpecial and loadCourseList but not by loadPublicList; filled from
	 * the selected tab or from the sort screen.
	 */
	int mainTypeId = 0;
	int auxiliaryTypeId = 0;
	TabLayout tabLayout;
	/**
	 * Tab entries; when the type list has data, the first entry is the "全部" module with id 0.
	 */
	List<Module> modules = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_his_traininglist);
		isPublic = getIntent().getBooleanExtra("isPublic",false);
		isSpecial = getIntent().getBooleanExtra("isSpecial",false);
		isDisciple = getIntent().getBooleanExtra("isDisciple",false);
		teacherUserId = getIntent().getIntExtra("teacherUserId",0);
		isUserFree = getIntent().getBooleanExtra("isUserFree",false);
		isAssistant = getIntent().getBooleanExtra("isAssistant",false);
		title = getIntent().getStringExtra("title");
		planId = getIntent().getIntExtra("planId",0);
		isBuy = getIntent().getBooleanExtra("isBuy",false);
		courseType = getIntent().getIntExtra("courseType",1234);
		// Must run before the loaders, since they read gv, the adapters, et_search and
		// pullToRefreshScrollView.
		initView();
		// Both branches send the same type-list request. The tabs arrive asynchronously, usually
		// after loadList below has already asked for the first page.
		if(isPublic){
			_typelist();
		}else{
			coursetTypelist();
		}
		loadList();
		showAdvView();
	}

	/**
	 * Search icon visibility per mode; buy mode also sets a fixed title, which replaces any title
	 * that initView set from the extra.
	 */
	private void showAdvView() {
		if (isPublic) {
			iv_search.setVisibility(View.VISIBLE);
		}else if(isSpecial) {
			iv_search.setVisibility(View.GONE);
		}else {
			iv_search.setVisibility(View.VISIBLE);
			if(isBuy){
				title_bar.setTitle("已购买的培训");
				iv_search.setVisibility(View.GONE);
			}
		}
	}

	private void coursetTypelist() {
		// Emptied before the request, and filled again only when the response arrives.
		modules.clear();
		NetManager nm = new NetManager(context);
		HashMap<String, String> params = new HashMap<>();
		params.put("parentId","129");
		nm.get("", "/api/ke/course/indextypelist", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = JSON.parseObject(response.body());
				// A non-negative code counts as success. showTabView is still called on failure or
				// empty data, and then adds no tabs.
				int code = result.getInteger("code");
				if (code >= 0) {
					JSONArray datas = result.getJSONArray("data");
					if (datas != null && datas.size() > 0) {
						// The leading "all" entry has id 0, so selecting it sends mainTypeId 0.
						modules.add(new Module(0,"全部"));
						for (int i = 0; i < datas.size(); i++) {
							JSONObject d = datas.getJSONObject(i);
							// Each record's typeid, parentid and typename build one module;
							// selecting its tab copies id and parentid into the filters.
							Module m = new Module(d.getInteger("typeid"),d.getInteger("parentid"),d.getString("typename"));
							modules.add(m);
						}
					}
				}
				showTabView();
			}
		});
	}

	//公开课Tab菜单
	private void _typelist() {
		HashMap<String, String> params = new HashMap<>();
		params.put("parentId","129");
		NetManager nm = new NetManager(context);
		nm.get("", "/api/ke/course/indextypelist", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject result = JSON.parseObject(response.body());
				int code = result.getInteger("code");
				if (code >= 0) {
					JSONArray datas = result.getJSONArray("data");
					if (datas != null && datas.size() > 0) {
						modules.add(new Module(0, "全部"));
						for (int i = 0; i < datas.size(); i++) {
							JSONObject d = datas.getJSONObject(i);
							Module m = new Module(d.getInteger("typeid"), d.getInteger("parentid"), d.getString("typename"));
							modules.add(m);
						}
					}
				}
				showTabView();
			}
		});
	}

	private void showTabView() {
		//添加tab布局
		tabLayout = findViewById(R.id.tabLayout);
		for (int i = 0; i < modules.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
		}
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Registered after the tabs are added, so the automatic selection of the first added tab
		// fires no callback and causes no extra load.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Module module = (Module) tab.getTag();
				mainTypeId = module.id;
				auxiliaryTypeId = module.parentid;
				// A new filter starts again from page 1 with the end-of-list flag cleared.
				page = 1;
				noMore = false;
				loadList();
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});
	}

	/**
	 * Picks the loader for the mode and binds the matching adapter to the grid; the request is
	 * asynchronous, so the order of the two calls does not affect the results.
	 */
	private void loadList() {
		if (isPublic) {
			loadPublicList();
			gv.setAdapter(publicclassListAdapter);
		}else if(isSpecial){
			gv.setAdapter(courseAdapter);
			loadSpecial();
		}else{
			gv.setAdapter(courseAdapter);
			loadCourseList();
		}
	}

	private void loadSpecial(){
		// Past the last page, only the refresh indicator is stopped.
		if(noMore){
			pullToRefreshScrollView.onRefreshComplete();
			return;
		}
		// The teacher id is part of the path instead of a parameter.
		String url = "/api/electricity/student/circle/"+teacherUserId+"/courselist";

		HashMap<String,String> params = new HashMap<>();
		params.put("size","10");
		params.put("page",""+page);
		// Search text is not sent in this mode; the keyword is always empty.
		params.put("keyword","");
		params.put("mainTypeId",""+mainTypeId);
		params.put("auxiliaryTypeId",""+auxiliaryTypeId);
		params.put("courseType",""+courseType);
		params.put("isRecommend","");
		params.put("isLiveing","");
		params.put("isForenotice","");
		params.put("isDemand","");
		params.put("isDel","false");
		params.put("isBuy","");
		params.put("rootId","-999");

		NetManager nm = new NetManager(context);
		nm.get("",url,params,new StringCallback(){
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject d = JSON.parseObject(response.body());
					int code =  d.getInteger("code");
					if(code>=0){
						int count = d.getInteger("count");
						// On page 1 the old rows are cleared before appending, so a refresh
						// replaces the list.
						if (page == 1) {
							courseAdapter.clear();
							courseAdapter.notifyDataSetChanged();
						}
						if(count>0){
							String s = d.getJSONArray("data").toJSONString();
							List<CouresListModel> models = JSON.parseArray(s, CouresListModel.class);
							courseAdapter.addAll(models);
							courseAdapter.notifyDataSetChanged();
							tv_noresult.setVisibility(View.GONE);
							// Example with count 25 and size 10: page 1 gives 10 rows, so page
							// becomes 2; page 2 gives 20, so page becomes 3; page 3 gives 25,
							// which is at least 25, so noMore is set and the next pull-up returns
							// at once.
							if(courseAdapter.getCount() >= count){
								noMore = true;
							}else{
								page++;
							}
						}else{
							courseAdapter.clear();
							courseAdapter.notifyDataSetChanged();
							tv_noresult.setVisibility(View.VISIBLE);
						}
					}else{
						tv_noresult.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Regular-course loader. It has no end-of-list stop: each non-empty response advances page, so
	 * every pull-up requests another page.
	 */
	private void loadCourseList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("size", "10");
		params.put("page", page + "");
		params.put("teacherUserId", teacherUserId + "");
		params.put("keyword", et_search.getText().toString());
		params.put("isRecommend", "");
		params.put("courseType", courseType + "");
		// Sends "true" only in buy mode; otherwise the parameter is empty.
		params.put("isBuy",isBuy?""+isBuy:"");
		params.put("isLiveing", "");
		params.put("isForenotice", "");
		params.put("isDemand", "");
		params.put("isDel", "false");
		params.put("mainTypeId", "" + mainTypeId);
		params.put("auxiliaryTypeId", "" + auxiliaryTypeId);
		params.put("rootId", "-999");
		// Course type 5 omits the property filter; every other type sends it.
		if(courseType!=5){
			params.put("property", "1,2,3,4");
		}
		NetManager nm = new NetManager(context);
		nm.get("", "/api/ke/course/list", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject result = JSON.parseObject(response.body());
					int code = result.getInteger("code");
					if (code >= 0) {
						int count = result.getInteger("count");
						if (page == 1) {
							courseAdapter.clear();
							courseAdapter.notifyDataSetChanged();
						}
						if (count > 0) {
							String s = result.getJSONArray("data").toJSONString();
							List<CouresListModel> models = JSON.parseArray(s, CouresListModel.class);
							// data2 carries CataAndDur, keyed by course id, and the InviteIds
							// string; both are merged into the parsed models.
							JSONObject d2 = result.getJSONObject("data2");
							for(int m=0;m<models.size();m++){
								CouresListModel model = models.get(m);
								// For each model every CataAndDur entry is scanned, so the cost is
								// models times entries.
								Iterator<Map.Entry<String, Object>> it = d2.getJSONObject("CataAndDur").entrySet().iterator();
								while (it.hasNext()) {
									Map.Entry<String, Object> entry = it.next();
									String key = entry.getKey() + "";
									if (key.equals("" + model.CourseId)) {
										// Example: an entry value printed as [12,340] loses its
										// brackets and splits into "12" and "340", giving section
										// "12" and time "340".
										String[] item = entry.getValue().toString().replace("[", "").replace("]", "").split(",");
										model.section = item[0].trim();
										model.time = item[1].trim();

									}
								}
								String inviteIds = d2.getString("InviteIds");
								// An empty or missing InviteIds leaves isInvite at its parsed
								// value. Otherwise the flag is true when the course id appears
								// as one of the ids in that string.
								if (!TextUtils.isEmpty(inviteIds)) {
									// Example: InviteIds "3,15,27" splits on non-digit runs into
									// 3, 15 and 27, so course 15 is marked invited and course 1 is
									// not, because whole tokens are compared, not substrings.
									model.isInvite = Arrays.asList(inviteIds.split("\\D+")).contains("" + model.CourseId);
								}
							}
							courseAdapter.addAll(models);
							courseAdapter.notifyDataSetChanged();
							tv_noresult.setVisibility(View.GONE);
							// Advances after any non-empty response, whether or not all rows are
							// now loaded.
							page++;
						} else {
							courseAdapter.clear();
							courseAdapter.notifyDataSetChanged();
							tv_noresult.setVisibility(View.VISIBLE);
						}
					} else {
						tv_noresult.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Public-class loader; it fills publicclassListAdapter instead of courseAdapter.
	 */
	private void loadPublicList(){
		if(noMore){
			pullToRefreshScrollView.onRefreshComplete();
			return;
		}
		HashMap<String,String> params = new HashMap<>();
		params.put("size","10");
		params.put("page",""+page);
		params.put("keyword",et_search.getText().toString());
		params.put("teacherUserId",""+teacherUserId);
		params.put("classFormat", "" + courseType);
		NetManager nm = new NetManager(context);
		nm.get("", "/api/electricity/publicclass/list",params,new StringCallback(){
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject result = JSON.parseObject(response.body());
					int code = result.getInteger("code");
					// Success needs a strictly positive code here, unlike the other loaders, which
					// accept zero.
					if(code>0){
						if (page == 1) {
							// A fresh first page restores pull-up, which may have been turned off
							// when the end was reached before.
							pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
							publicclassListAdapter.clear();
							publicclassListAdapter.notifyDataSetChanged();
						}
						int count = result.getInteger("count");
						if(count>0){
							tv_noresult.setVisibility(View.GONE);
							String s = result.getJSONArray("data").toJSONString();
							List<PublicClassListModel> models = JSON.parseArray(s,PublicClassListModel.class);
							publicclassListAdapter.addAll(models);
							publicclassListAdapter.notifyDataSetChanged();
							if(publicclassListAdapter.getCount()>=count){
								noMore = true;
								// At the end only pull-down refresh stays available.
								pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// Still advances after the last page; noMore blocks further requests
							// until a reset sets page back to 1.
							page++;
						}else{
							tv_noresult.setVisibility(View.VISIBLE);
						}
					}else{
						tv_noresult.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	private void initView() {
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		if(!TextUtils.isEmpty(title)){
			title_bar.setTitle(title);
		}
		tv_bindSortTap = (TextView) findViewById(R.id.tv_bindSortTap);
		tv_bindSortTap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TrainingSortActivity.class);
				// The chosen types come back through onActivityResult with Constants.REQUEST_sort.
				startActivityForResult(intent, Constants.REQUEST_sort);
			}
		});
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		gv = (NoScrollGridView) findViewById(R.id.gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Public-class items ignore clicks; only course items react.
				if(!isPublic){
					final CouresListModel dm = courseAdapter.getItem(position);
					// A course taken off sale shows an explanation dialog instead of opening the
					// detail screen.
					if (dm.IsUnderCarriage) {
						DialogAlertDialog dialog = DialogAlertDialog.getInstance("下架理由","您的课程课程《"+dm.CourseName+"》已被下架，请检查后重新提交！", new DialogAlertDialog.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
							}
						});
						dialog.show(getSupportFragmentManager(), "");
					}else{
						Intent intent = new Intent();
						intent.setClass(context, TrainingDetailNewActivity.class);
						intent.putExtra("CourseId",dm.CourseId);
						intent.putExtra("isUserFree",isUserFree);
						intent.putExtra("isAssistant",isAssistant);
						intent.putExtra("planId",planId);
						// The detail screen gets the special-mode flag under the key
						// isstudentcircle.
						intent.putExtra("isstudentcircle",isSpecial);
						startActivity(intent);
					}
				}
			}
		});
		// Backed by publicclassList, which is passed in when the adapter is built.
		publicclassListAdapter = new PublicclassListAdapter(context, publicclassList);
		courseAdapter = new CourseCustomAdapter(context);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// Public mode opens the public-class list; regular mode opens a new instance of this
		// activity in buy mode for the same teacher; special mode hides the icon.
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPublic) {
					Intent intent = new Intent();
					intent.setClass(context, PublicclassListActivity.class);
					startActivity(intent);
				}else if(isSpecial){
					iv_search.setVisibility(View.GONE);
				} else {
					iv_search.setVisibility(View.VISIBLE);
					Intent intent = new Intent();
					intent.setClass(context, TrainingListActivity.class);
					intent.putExtra("isBuy", true);
					intent.putExtra("teacherUserId", teacherUserId);
					startActivity(intent);
				}
			}
		});
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		// Both directions are enabled: pull-down refreshes and pull-up loads more.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
				// Pull-down restarts from the first page and clears the end-of-list flag.
				page = 1;
				noMore = false;
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
				// Pull-up keeps the current page, which is the next unloaded one.
				loadList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the sort screen changes the filters.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_sort) {
			if (requestCode == Constants.REQUEST_sort) {
				// The "left" extra (held in rightStr) supplies mainTypeId and the "right" extra
				// (held in leftStr) supplies auxiliaryTypeId.
				String rightStr = data.getStringExtra("left");
				String leftStr = data.getStringExtra("right");
				KeTypesEntity ke = JSON.parseObject(rightStr, KeTypesEntity.class);
				mainTypeId = ke.TypeId;
				KeTypesEntity kee = JSON.parseObject(leftStr, KeTypesEntity.class);
				auxiliaryTypeId = kee.TypeId;
				// Changed filters restart paging from page 1.
				page = 1;
				noMore = false;
				loadList();
			}
		}
	}

	/**
	 * Grid adapter for course rows; builds poster URLs from the server host and port saved in
	 * shared preferences.
	 */
	public static class CourseCustomAdapter extends BaseAdapter<CouresListModel, CourseCustomAdapter.CourseCustomAdapterHolder> {
		private final String host;
		private final String port;

		public CourseCustomAdapter(Context context) {
			super(context);

			SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(context);
			// Read once when the adapter is built; the port defaults to "80" when none is saved.
			host = spu.getParam("HOST", "");
			port = spu.getParam("HTTP_PORT", "80");
		}

		@Override
		protected View getView(int position) {
			// Inflates a fresh row and stores its holder as the view tag.
			View v = mInflater.inflate(R.layout.activity_user_detail_teacher_course_custom_item, null);
			CourseCustomAdapterHolder holder = new CourseCustomAdapterHolder(v);
			v.setTag(holder);
			return v;
		}

		@Override
		protected void fillView(CourseCustomAdapterHolder holder, CouresListModel cm, int position) {
			holder.fillView(cm);
		}

		public class CourseCustomAdapterHolder {
			private final ImageView m_poster;
			private final TextView m_name;
			private final TextView m_buyers;
			private final ProgressBar m_stars;
			private final TextView m_price;
			private final TextView m_type;

			public CourseCustomAdapterHolder(View contextView) {
				m_poster = (ImageView) contextView.findViewById(R.id.iv_user_detail_teacher_course_item_poster);
				m_name = (TextView) contextView.findViewById(R.id.tv_user_detail_teacher_course_item_name);
				m_buyers = (TextView) contextView.findViewById(R.id.tv_user_detail_teacher_course_item_buyers);
				m_stars = (ProgressBar) contextView.findViewById(R.id.pb_user_detail_teacher_course_item_stars);
				m_price = (TextView) contextView.findViewById(R.id.tv_user_detail_teacher_course_item_price);
				m_type=(TextView) contextView.findViewById(R.id.tv_user_detail_teacher_course_item_type);
			}

			public void fillView(CouresListModel cm) {
				// Joins scheme, saved host, saved port and the course's ImgUrl path into one URL.
				String url = "http://" + host + ":" + port + cm.ImgUrl;
				ImageLoader.getInstance().displayImage(url, m_poster);

				m_name.setText(cm.CourseName);

				String buyers = String.format("%d人购买", cm.BuyUserCount);
				m_buyers.setText(buyers);

				// The average score is truncated: 4.7 shows 4 of 5 stars, and any score below 1
				// gives 0, which hides the bar.
				int stars = (int) cm.AvgScore;
				if (stars != 0) {
					m_stars.setMax(5);
					m_stars.setProgress(stars);
				} else {
					m_stars.setVisibility(View.GONE);
				}

				int price = cm.Price;
				// Price is held in hundredths: 1999 shows as ￥19.99, and 0 is replaced by "免费".
				String strPrice = String.format("￥%.2f", (double) price / 100);
				strPrice = price == 0 ? "免费" : strPrice;
				m_price.setText(strPrice);

				String startTime=cm.StartTime;
				int courseType=cm.CourseType;
				boolean IsLiveing=cm.IsLiveing;
				// No start time, not live, and type 1 or 3 shows the fixed ended label in the
				// subtitle color.
				if(cm.StartTime == null && !IsLiveing && (cm.CourseType == 1 || cm.CourseType == 3)){
					m_type.setVisibility(View.VISIBLE);
					m_type.setBackgroundColor(mContext.getColor(R.color.subtitle));
					m_type.setTextColor(0xFFFFFFFF);
					m_type.setText("已结束");
				}else {
					// && binds tighter than ||, so the label shows in four cases: a start time
					// with type 1 or 3, no start time with type 2 or 4, live now, or type 5. Util
					// supplies the text and color for the course type.
					if (startTime != null && (courseType == 1 || courseType == 3) || startTime == null && (courseType == 2 || courseType == 4) || (IsLiveing) || courseType == 5) {
						m_type.setVisibility(View.VISIBLE);
						String state = Util.getLectureState(courseType);
						m_type.setText(state);
						String color = Util.getLectureStateColor(courseType);
						m_type.setBackgroundColor(Util.getLectureStateColorInt(mContext, color));
						m_type.setTextColor(0xFFFFFFFF);
					} else {
						m_type.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
