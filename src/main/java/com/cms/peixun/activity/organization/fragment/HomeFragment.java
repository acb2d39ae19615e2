/*
 * Builds an organization home screen with a company banner, two class cards plus an optional
 * micro-course entry, a four-item course grid filtered by course-type tabs, and a four-teacher
 * list. onCreateView wires the views and fetches teachers at once, while onLazyLoad runs initData,
 * which starts the skill-status, course-type and course requests independently. The skill status
 * sets isCloseSkill, which decides how many departments _getDepartList asks for and whether card
 * one shows aggregate skill-up counts from getDepartanduser. Each card's tag map carries a name
 * and sometimes an id, which onClick hands to go2SkillsList to choose the next screen.
 */
package com.cms.peixun.activity.organization.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.ToWx;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.activity.FollowMeUserListActivity;
import com.cms.peixun.activity.organization.ClassListActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.activity.organization.OrganizationTeacherListActivity;
import com.cms.peixun.activity.organization.OrganizationTrainingListActivity;
import com.cms.peixun.adapter.organization.OrganizationCourseAdapter;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.OrgHomeTeacherListAdapter;
import com.cms.peixun.modules.assistance.activity.AssistanceListActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.modules.skills.activity.PlanListActivity;
import com.cms.peixun.modules.skills.activity.SkillListActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.GetPowerTask;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.OrgHomeItemView;
import com.cms.peixun.widget.RadiuImageView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends BasePageTitleLazyFragment implements View.OnClickListener{
	View view;
	/**
	 * Set only through newInstance.
	 */
	private int id = 0;
	TabLayout tabLayoutKe;
	LinearLayout tabLayoutTeacher;
	PullToRefreshScrollView pullToRefreshScrollView;
	RelativeLayout rl_class1,rl_class2;
	TextView tv_zhaosheng1,tv_class_title1,tv_class_num1;
	TextView tv_zhaosheng2,tv_class_title2,tv_class_num2;
	RelativeLayout rl_depart_info;
	ImageView iv_show_depart_info;
	ImageView iv_close;
	ImageView iv_company_logo;
	TextView tv_company_name,tv_depart;
	OrgHomeItemView item_class,item_ke,item_teacher;
	NoScrollGridView gv_courseList;
	NoScrollListView gv_teacherList;
	RelativeLayout rl_class_weike;
	RadiuImageView iv_weike;
	TextView tv_course_noresult;
	//课程集合
	List<CouresListModel> courseslist = new ArrayList<>();
	//课程适配器
	OrganizationCourseAdapter courseAdapter;
	//老师
	OrgHomeTeacherListAdapter teacherAdapter;
	/**
	 * True when the skill-up status response has data 0; it picks the department page size (2 or
	 * 1) and whether card one shows a department, and it is forwarded to ClassListActivity.
	 */
	boolean isCloseSkill = false;
	/**
	 * Filled by getDepartanduser and shown on card one; they stay 0 until that response arrives or
	 * when skills are closed.
	 */
	int planNum = 0,userNum = 0;
	/**
	 * Set by the GetPowerTask callback and read by review_weike; it is also passed to the class
	 * list screen.
	 */
	boolean isshowweike = false;
	/**
	 * Type id of the selected course-type tab, 0 for the leading all-types tab; each course
	 * request sends it as auxiliaryTypeId.
	 */
	int auxiliaryTypeId = 0;
	/**
	 * Incremented by every course request; callbacks compare their captured copy so that only the
	 * newest request's response touches the grid, e.g. after two quick tab switches.
	 */
	int courseRequestSeq = 0;
	public HomeFragment() {
		super("首页");
	}
	public HomeFragment(String pageTitle) {
		super(pageTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before the other two calls, because they use view and teacherAdapter,
		// which it creates.
		view = inflater.inflate(R.layout.fragment_org_home, container, false);
		initView();
		showTeacherTabView();
		loadExpertsData();
		return view;
	}
	
	private void initView(){
		rl_class1 = view.findViewById(R.id.rl_class1);
		rl_class2 = view.findViewById(R.id.rl_class2);
		tv_zhaosheng1 = view.findViewById(R.id.tv_zhaosheng1);
		tv_zhaosheng2 = view.findViewById(R.id.tv_zhaosheng2);
		tv_class_title1 = view.findViewById(R.id.tv_class_title1);
		tv_class_title2 = view.findViewById(R.id.tv_class_title2);
		tv_class_num1 = view.findViewById(R.id.tv_class_num1);
		tv_class_num2 = view.findViewById(R.id.tv_class_num2);
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
		// Both loaders append with addAll, so the adapters are cleared first or a refresh would
		// duplicate rows; department cards and course tabs are not reloaded here, and the spinner
		// is stopped in the course request's onFinish.
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				teacherAdapter.clear();
				teacherAdapter.notifyDataSetChanged();
				loadExpertsData();
				courseAdapter.clear();
				courseAdapter.notifyDataSetChanged();
				_getCourseList();
			}
		});
		rl_class1.setOnClickListener(this);
		rl_class2.setOnClickListener(this);
		rl_class_weike = view.findViewById(R.id.rl_class_weike);
		iv_weike = view.findViewById(R.id.iv_weike);
		rl_class_weike.setOnClickListener(this);
		iv_weike.setOnClickListener(this);
		rl_depart_info = view.findViewById(R.id.rl_depart_info);
		tv_depart = view.findViewById(R.id.tv_depart);
		tv_depart.setText("主办单位："+Company.organizer(getActivity()));
		iv_close = view.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		iv_show_depart_info = view.findViewById(R.id.iv_show_depart_info);
		iv_show_depart_info.setOnClickListener(this);
		iv_company_logo = view.findViewById(R.id.iv_company_logo);
		tv_company_name = view.findViewById(R.id.tv_company_name);
		// The banner path from Company is relative, so it is prefixed with the HTTP base before
		// loading.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity())+Company.banner(getActivity()), iv_company_logo);
		tv_company_name.setText(Company.companyname(getActivity()));
		item_class = view.findViewById(R.id.item_class);
		item_ke = view.findViewById(R.id.item_ke);
		item_teacher = view.findViewById(R.id.item_teacher);
		// Sends whatever skill state and counts have loaded so far; a tap before the responses
		// arrive sends false and zeros.
		item_class.setOnClickListener(new OrgHomeItemView.OnMoreClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassListActivity.class);
				intent.putExtra("isCloseSkill",isCloseSkill);
				intent.putExtra("planNum",planNum);
				intent.putExtra("userNum",userNum);
				intent.putExtra("isshowweike",isshowweike);
				startActivity(intent);
			}
		});
		item_ke.setOnClickListener(new OrgHomeItemView.OnMoreClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrganizationTrainingListActivity.class);
				startActivity(intent);
			}
		});
		item_teacher.setOnClickListener(new OrgHomeItemView.OnMoreClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrganizationTeacherListActivity.class);
				startActivity(intent);
			}
		});

		gv_courseList = view.findViewById(R.id.gv_courseList);
		courseAdapter = new OrganizationCourseAdapter(getActivity());
		gv_courseList.setAdapter(courseAdapter);
		gv_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TrainingDetailNewActivity.class);
				// Opens course details using the CourseId of the tapped grid item.
				intent.putExtra("CourseId" ,courseAdapter.getItem(position).CourseId);
				startActivity(intent);
			}
		});

		tv_course_noresult = view.findViewById(R.id.tv_course_noresult);
		teacherAdapter = new OrgHomeTeacherListAdapter(getActivity());
		gv_teacherList = view.findViewById(R.id.gv_teacherList);
		gv_teacherList.setAdapter(teacherAdapter);
		gv_teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping your own entry (id matched against the stored login id, default 0)
				// switches MainActivity to fragment index 3; any other teacher goes through the
				// apprenticeship check first.
				if(teacherAdapter.getItem(position).UserId !=
						SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0))
					_isapprentice(teacherAdapter.getItem(position));
				else
					((MainActivity)getActivity()).changeFragment(3);

			}
		});
	}

	/**
	 * 判断是否为徒弟
	 */
	private void _isapprentice(final KeTeacherModel teacher){
		if(teacher == null) return ;
		String requestId = "";
		// The teacher's UserId is part of the path, and no query parameters are sent.
		String url = "/api/ke/"+teacher.UserId+"/apprentice/get";
		NetManager netManager = new NetManager(getActivity());
		HashMap<String,String> map = new HashMap<>();
		netManager.get(requestId, url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("code");
					// With code above 0, data.status chooses the result: 2 shows the join prompt,
					// 1 opens the profile as apprentice, 0 as non-apprentice, and any other value
					// does nothing; a code of 0 or below shows the same prompt, and parse errors
					// are swallowed.
					if(code > 0){
						JSONObject data = jsonObject.getJSONObject("data");
						int status = data.getInteger("status");
						if(status == 2){
							// Confirm opens FromMasterActivity with the teacher's id; cancel falls
							// back to the profile page.
							DialogAlertDialog.getInstance("提示",
									"您还没有加入" + teacher.username + "的师门，这些功能还不能使用呢！", "拜师入门", "稍后再说",
									new DialogAlertDialog.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											Intent intent = new Intent();
											intent.setClass(getActivity(), FromMasterActivity.class);
											intent.putExtra("teacherUserId", teacher.UserId);
											startActivity(intent);
										}
									}, new DialogAlertDialog.OnCancleClickListener() {
										@Override
										public void onCancleClick() {
											userHomePage(teacher, false);
										}
									}).show(getFragmentManager(), "");
						}else if(status == 1){
							userHomePage(teacher, true);
						}else if(status == 0){
							userHomePage(teacher, false);
						}
					}else{
						DialogAlertDialog.getInstance("提示",
								"您还没有加入" + teacher.username + "的师门，这些功能还不能使用呢！", "拜师入门", "稍后再说",
								new DialogAlertDialog.OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										Intent intent = new Intent();
										intent.setClass(getActivity(), FromMasterActivity.class);
										intent.putExtra("teacherUserId", teacher.UserId);
										startActivity(intent);
									}
								}, new DialogAlertDialog.OnCancleClickListener() {
									@Override
									public void onCancleClick() {
										userHomePage(teacher,false);
									}
								}).show(getFragmentManager(), "");
					}

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The name and avatar passed here come from the user data merged in by analysisData.
	 */
	private void userHomePage(KeTeacherModel bookInfo,boolean isApprentice){
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserDetailActivity.class);
		intent.putExtra("userId", bookInfo.UserId);
		intent.putExtra("realName", bookInfo.username);
		intent.putExtra("avatar", bookInfo.avatar);
		startActivity(intent);
	}

	/**
	 * 加载专家数据
	 */
	private void loadExpertsData(){
		String requestId = "";
		String url = "/api/sales/teacher/list/all";
		NetManager netManager = new NetManager(getActivity());
		HashMap<String,String> map = new HashMap<>();
		// Asks for the first page of four teachers with no keyword and type 0.
		map.put("size", "4");
		map.put("page", "1");
		map.put("keyword", "");
		map.put("type", "0");
		netManager.get(requestId, url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("code");
					int count = jsonObject.getInteger("count");
					if(code>0) {
						analysisData(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * 解析
	 */
	private void analysisData(JSONObject jsonObject){
		// data holds teacher records and data2 user records; the nested loop joins them on UserId,
		// copying real name and avatar. Example: teacher 7 meets user 7 with an empty Avatar and
		// Sex 1, so avatar becomes /Images/Avatar/1.png. A teacher with no matching user keeps its
		// own fields.
		if(jsonObject == null)  return;
		List<KeTeacherModel> bookLists = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(),KeTeacherModel.class);
		List<UserBaseEntity> userLists = JSON.parseArray(jsonObject.getJSONArray("data2").toJSONString(),UserBaseEntity.class);

		for(int i = 0;i < bookLists.size();i++){
			KeTeacherModel book = bookLists.get(i);
			for(int j = 0;j < userLists.size();j++){
				if(book.UserId == userLists.get(j).UserId){
					book.avatar = userLists.get(j).Avatar;
					if(TextUtils.isEmpty(book.avatar)) book.avatar = "/Images/Avatar/" + userLists.get(j).Sex+ ".png";
					book.username = userLists.get(j).RealName;
				}
			}
		}
		// Appends instead of replacing, so callers must clear the adapter before reloading.
		teacherAdapter.addAll(bookLists);
		teacherAdapter.notifyDataSetChanged();
	}

	private void _getCourseList(){
		// Always the first page of four courses; only auxiliaryTypeId changes between calls, taken
		// from the selected tab.
		HashMap<String, String> map = new HashMap<>();
		map.put("size" , "4");
		map.put("page" , "1");
		map.put("keyword" , "");
		map.put("mainTypeId" , "0");
		map.put("auxiliaryTypeId" , auxiliaryTypeId+"");
		map.put("courseType" , "0");
		map.put("isRecommend" , "");
		map.put("isLiveing" , "");
		map.put("isForenotice" , "");
		map.put("isDemand" , "");
		map.put("isDel" , "false");
		map.put("isBuy" , "");
		map.put("isSelfRunType" , "0");
		map.put("hasFinish" , "0");

		NetManager netManager = new NetManager(getActivity());
		String url = "/api/ke/course/list";
		// Captured before sending, so the callback can tell whether a newer request has started
		// since.
		final int seq = ++courseRequestSeq;
		netManager.get("", url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// A stale response is ignored completely, including the no-result label.
				if (seq != courseRequestSeq) return;
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("code");
					if (code >= 0) {
						int count = jsonObject.getInteger("count");
						if (count > 0) {
							// Replaces courseslist with the parsed page rather than merging into
							// it.
							courseslist = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), CouresListModel.class);
							JSONObject jsonObject2 = jsonObject.getJSONObject("data2");
							for (int i = 0; i < courseslist.size(); i++) {
								CouresListModel course = courseslist.get(i);
								// CataAndDur maps course-id keys to two-element arrays; brackets
								// are stripped and the text split on the comma, so [12, 90] gives
								// section "12" and time "90". A value with fewer than two parts
								// throws, and the catch then drops the whole response.
								for(Map.Entry<String,Object> entry:jsonObject2.getJSONObject("CataAndDur").entrySet()){
									if((entry.getKey()+"").equals(course.CourseId+"")){
										String pair = entry.getValue().toString().replace("[", "").replace("]", "");
										String[] parts = pair.split(",");
										course.section = parts[0].trim();
										course.time = parts[1].trim();
									}
								}
								// InviteIds is split on runs of spaces, commas, brackets and
								// quotes, so ["5","9"] yields an empty token, then 5 and 9, and
								// only courses 5 and 9 get isInvite true. When it is empty,
								// isInvite keeps its parsed value.
								String InviteIds = jsonObject2.getString("InviteIds");
								if(!TextUtils.isEmpty(InviteIds)){
									course.isInvite = false;
									for (String inviteId : InviteIds.split("[\\s,\\[\\]\"]+")) {
										if (inviteId.equals(course.CourseId + "")) course.isInvite = true;
									}
								}
							}
							// Appends to the adapter; every caller empties it first, either on
							// refresh or tab change, or the adapter is still new at lazy load.
							courseAdapter.addAll(courseslist);
							courseAdapter.notifyDataSetChanged();
							tv_course_noresult.setVisibility(View.GONE);
						}else{
							// A count of 0 empties both the list and the grid and shows the
							// no-result label.
							courseslist.clear();
							courseAdapter.clear();
							courseAdapter.notifyDataSetChanged();
							tv_course_noresult.setVisibility(View.VISIBLE);
						}
					} else {
						// A negative code shows the label but leaves the current items in place.
						tv_course_noresult.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull-to-refresh spinner always stops here.
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}
	/**
	 * 老师TabView
	 */
	private void showTeacherTabView() {
		// Adds one clickable text per ClassType and a 1dp by 10dp grey divider after every entry
		// but the last, so four links get three dividers.
		tabLayoutTeacher = (LinearLayout) view.findViewById(R.id.tabLayoutTeacher);
		final List<ClassType> list = new ArrayList();
		list.add(new ClassType(0, "推荐老师"));
		list.add(new ClassType(1, "我的拜师"));
		list.add(new ClassType(2, "我的关注"));
		list.add(new ClassType(3, "老师助理"));
		for (int i = 0; i < list.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setPadding(20, 20, 20, 20);
			tv.setText(list.get(i).name);
			tv.setTag(list.get(i));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClassType tag = (ClassType) v.getTag();
					// Ids 0 and 1 open the same teacher list with different extras (recommended
					// with isRecommend true, or own apprenticeships with isMyShiMen 1), id 2 opens
					// the follow list and id 3 the assistant list.
					if (tag.id == 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrganizationTeacherListActivity.class);
						intent.putExtra("typeId", 0);
						intent.putExtra("isRecommend", true);
						intent.putExtra("isMyShiMen", 0);
						intent.putExtra("title", "推荐老师");
						startActivity(intent);
					} else if (tag.id == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrganizationTeacherListActivity.class);
						intent.putExtra("typeId", 1);
						intent.putExtra("isRecommend", "");
						intent.putExtra("isMyShiMen", 1);
						intent.putExtra("title", "我的拜师");
						startActivity(intent);
					} else if (tag.id == 2) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), FollowMeUserListActivity.class);
						startActivity(intent);
					} else if (tag.id == 3) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AssistanceListActivity.class);
						startActivity(intent);
					}
				}
			});
			tabLayoutTeacher.addView(tv);
			if (i >= 0 && i < list.size() - 1) {
				View specator_view = new View(getActivity());
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Util.dp2Pixel(getActivity(), 1), Util.dp2Pixel(getActivity(), 10));
				ll.gravity = Gravity.CENTER_VERTICAL;
				specator_view.setLayoutParams(ll);
				specator_view.setBackgroundColor(getResources().getColor(R.color.grey));
				tabLayoutTeacher.addView(specator_view);
			}
		}
	}

	/**
	 * Shared between coursetTypelist, which clears and refills it, and showKeTabView, which builds
	 * tabs from it.
	 */
	List<Module> modules = new ArrayList<>();

	private void coursetTypelist() {
		modules.clear();
		NetManager netManager = new NetManager(getActivity());
		HashMap<String, String> map = new HashMap<>();
		// A fixed parent id picks which type tree the server returns.
		map.put("parentId", "129");
		netManager.get("", "/api/ke/course/indextypelist", map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject jsonObject = JSON.parseObject(response.body());
				int code = jsonObject.getInteger("code");
				// The all-types Module with id 0 is prepended only when the server returns at
				// least one type; otherwise the list stays empty and showKeTabView adds no tabs.
				if (code >= 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null && jsonArray.size() > 0) {
						modules.add(new Module(0, "全部"));
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							modules.add(new Module(jsonObject1.getInteger("typeid"), jsonObject1.getInteger("parentid"), jsonObject1.getString("typename")));
						}
					}
				}
				showKeTabView(modules);
			}
		});
	}

	/**
	 * Each tab keeps its Module as the tag, so the listener can read the type id back.
	 */
	private void showKeTabView(List<Module> list) {
		tabLayoutKe = (TabLayout) view.findViewById(R.id.tabLayoutKe);
		for (int i = 0; i < list.size(); i++) {
			tabLayoutKe.addTab(tabLayoutKe.newTab().setText(list.get(i).title).setTag(list.get(i)));
		}
		tabLayoutKe.setTabMode(TabLayout.MODE_SCROLLABLE);
		// The listener is added after the tabs, so the first tab's automatic selection does not
		// trigger a request; the first grid load comes from initData with auxiliaryTypeId 0.
		tabLayoutKe.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Module module = (Module) tab.getTag();
				// Changes the filter, empties the grid and starts a new request; the sequence
				// check drops any slower response from the tab picked before.
				auxiliaryTypeId = module.id;
				courseAdapter.clear();
				courseAdapter.notifyDataSetChanged();
				_getCourseList();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}
	/**
	 * Fills card one with skill-up totals (data is the plan count, data2 the user count) and tags
	 * it with only the skill-up name, which go2SkillsList routes to SkillListActivity.
	 */
	private void getDepartanduser(){
		HashMap<String, String> map = new HashMap<>();

		NetManager netManager = new NetManager(getActivity());
		String url = "/api/ke/departanduser/num/all";
		netManager.get("", url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("code");
					if (code < 0) {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
					} else {
						planNum = jsonObject.getInteger("data");
						userNum = jsonObject.getInteger("data2");
						tv_class_title1.setText("技能提升行动");
						tv_class_num1.setText("培训计划数：" + planNum + " | 学员人数：" + userNum);
						Map class1Tag = new HashMap<>();
						class1Tag.put("name", "技能提升行动");
						rl_class1.setTag(class1Tag);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void _getDepartList(){
		HashMap<String, String> map = new HashMap<>();
		map.put("page", "1");
		// Two departments when skills are closed, since both cards then show departments;
		// otherwise one for card two.
		map.put("pagesize", isCloseSkill?2+"":1+"");
		map.put("isEnterprise", "true");

		NetManager netManager = new NetManager(getActivity());
		String url = "/electricity/plan/internal/depart/list";
		netManager.post("", url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("Result");
					if (code < 0) {
						Toast.makeText(getActivity(), "班级数据加载失败!", Toast.LENGTH_SHORT).show();
					} else {
						List<DepartEntity> classList = JSON.parseArray(jsonObject.getJSONArray("PageData").toJSONString(), DepartEntity.class);
						// With skills open, card one belongs to getDepartanduser, so only card two
						// is filled here, or hidden when no department comes back.
						if(!isCloseSkill){
							if (classList != null && classList.size() > 0) {
								DepartEntity depart = classList.get(0);
								tv_class_title2.setText(depart.DepartName);
								tv_class_num2.setText("培训计划数：" + depart.TotalPlan + " | 学员人数：" + depart.studentNum);
								if(depart.Recruiting) tv_zhaosheng2.setVisibility(View.VISIBLE);
								else tv_zhaosheng2.setVisibility(View.GONE);
								Map class2Tag = new HashMap<>();
								class2Tag.put("name", depart.DepartName);
								class2Tag.put("id", depart.DepartId+"");
								rl_class2.setTag(class2Tag);
							}else{
								rl_class2.setVisibility(View.GONE);
							}
						}else{
							// With no departments both cards are hidden and the method returns
							// before the micro-course check, so no micro-course entry is shown.
							if(classList == null || classList.size() == 0){
								rl_class1.setVisibility(View.GONE);
								rl_class2.setVisibility(View.GONE);
								return;
							}
							int len = classList.size();
							if(len > 1){
								DepartEntity depart1 = classList.get(0);
								DepartEntity depart2 = classList.get(1);
								tv_class_title1.setText(depart1.DepartName);
								tv_class_num1.setText("培训计划数：" + depart1.TotalPlan + " | 学员人数：" + depart1.studentNum);
								tv_class_title2.setText(depart2.DepartName);
								tv_class_num2.setText("培训计划数：" + depart2.TotalPlan + " | 学员人数：" + depart2.studentNum);

								Map class1Tag = new HashMap<>();
								class1Tag.put("name", depart1.DepartName);
								class1Tag.put("id", depart1.DepartId+"");
								rl_class1.setTag(class1Tag);
								Map class2Tag = new HashMap<>();
								class2Tag.put("name", depart2.DepartName);
								class2Tag.put("id", depart2.DepartId+"");
								rl_class2.setTag(class2Tag);
								if(depart1.Recruiting) tv_zhaosheng1.setVisibility(View.VISIBLE);
								else tv_zhaosheng1.setVisibility(View.GONE);
								if(depart2.Recruiting) tv_zhaosheng2.setVisibility(View.VISIBLE);
								else tv_zhaosheng2.setVisibility(View.GONE);
							}else if(len == 1){
								DepartEntity depart1 = classList.get(0);
								tv_class_title1.setText(depart1.DepartName);
								// With a single department the student count is derived rather
								// than read: TotalUser 30, SchedulerCount 2 and LeaderUserCount 1
								// show 27, whereas the two-department branch shows studentNum.
								tv_class_num1.setText("培训计划数：" + depart1.TotalPlan + " | 学员人数：" + (depart1.TotalUser - depart1.SchedulerCount - depart1.LeaderUserCount));
								rl_class2.setVisibility(View.GONE);
								Map class1Tag = new HashMap<>();
								class1Tag.put("name", depart1.DepartName);
								class1Tag.put("id", depart1.DepartId+"");
								rl_class1.setTag(class1Tag);
								if(depart1.Recruiting) tv_zhaosheng1.setVisibility(View.VISIBLE);
								else tv_zhaosheng1.setVisibility(View.GONE);
							}
						}
						//判断微课程
						GetPowerTask.loadData(getActivity(), new GetPowerTask.LoadDataFinishListener() {
							@Override
							public void isshowweike(boolean isshow) {
								isshowweike = isshow;
								review_weike();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * When allowed, a full micro-course card replaces a hidden card two; otherwise a small icon
	 * appears beside it. When not allowed nothing is changed.
	 */
	private void review_weike(){
		if(isshowweike){
			if(rl_class2.getVisibility() == View.GONE){
				rl_class_weike.setVisibility(View.VISIBLE);
				iv_weike.setVisibility(View.GONE);
			}else if(rl_class2.getVisibility() == View.VISIBLE){
				rl_class_weike.setVisibility(View.GONE);
				iv_weike.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getskillupstatus(){
		HashMap<String, String> map = new HashMap<>();

		NetManager netManager = new NetManager(getActivity());
		String url = "/api/electricity/getskillupstatus";
		netManager.get("", url, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					int code = jsonObject.getInteger("code");
					if (code < 0) {
						Toast.makeText(getActivity(), "获取状态失败!", Toast.LENGTH_SHORT).show();
						_getDepartList();
					} else {
						// isCloseSkill must be set before _getDepartList reads it for the page
						// size. On an error code it keeps its earlier value and skill-up counts
						// are not fetched.
						isCloseSkill = jsonObject.getInteger("data") == 0;
						_getDepartList();
						if(!isCloseSkill){
							getDepartanduser();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Tag for the teacher links; only id and name are set, and the click handler reads only id.
	 */
	static class ClassType{
		public int id;
		public int sort;
		public String name;
		public boolean show;
		public ClassType(int id ,String name){
			this.id = id;
			this.name = name;
		}
		public ClassType(){

		}
	}
	public static HomeFragment newInstance(int id) {
		HomeFragment tf = new HomeFragment("首页");
		tf.id = id;
		return tf;
	}

	public void setUserInfo(ElectricityBaseUserInfoModel baseInfo, ElectricityUserInfoModel userInfo) {

	}

	/**
	 * The three requests run independently; department loading waits on the skill status inside
	 * getskillupstatus.
	 */
	private void initData(){
		getskillupstatus();
		coursetTypelist();
		_getCourseList();
	}

	@Override
	public void onLazyLoad() {
		initData();
	}

	private void go2SkillListActivity(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), SkillListActivity.class);
		intent.putExtra("title", "技能提升行动");
		startActivity(intent);
	}

	/**
	 * 去计划列表页面
	 * @param plan_departId 班组ID
	 * @param title 标题
	 */
	private void go2PlanListActivity(String plan_departId ,String title){
		try {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PlanListActivity.class);
			// A missing or non-numeric id makes parseInt throw, and the catch leaves the tap
			// without effect; plantype is always 2.
			intent.putExtra("departId", Integer.parseInt(plan_departId));
			intent.putExtra("title", title);
			intent.putExtra("plantype", 2);
			startActivity(intent);
		}catch (Exception e){

		}
	}
	/**跳转到技能提升或计划列表页面*/
	private void go2SkillsList(Object tag){
		// The tag is null until a response tags the card, so early taps do nothing; the skill-up
		// name opens the skill list, and any other name opens the plan list with the tag's
		// department id.
		if(tag == null) return;
		Map tagMap = (HashMap)tag;
		if(tagMap == null) return;
		String title = (String)tagMap.get("name");
		if(TextUtils.isEmpty(title)) return;
		if(title.equals("技能提升行动")){
			go2SkillListActivity();
		}else{
			go2PlanListActivity((String) tagMap.get("id"),title);
		}
	}
	@Override
	public void onClick(View v) {
		// iv_close and iv_show_depart_info swap between the company info panel and the icon that
		// brings it back.
		switch (v.getId()){
			case R.id.iv_close:
				rl_depart_info.setVisibility(View.GONE);
				iv_show_depart_info.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_show_depart_info:
				iv_show_depart_info.setVisibility(View.GONE);
				rl_depart_info.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_weike:
			case R.id.rl_class_weike:
				// Both micro-course views open the same path through ToWx.
				ToWx.getInstance(getActivity()).go("/pages/cloudcourse/leadindex?isHome=true");
				break;
			case R.id.rl_class1:
				go2SkillsList(rl_class1.getTag());
				break;
			case R.id.rl_class2:
				go2SkillsList(rl_class2.getTag());
				break;
		}
	}
}
