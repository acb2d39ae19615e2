/*
 * Shows a paged, pull-to-refresh list of sales records whose endpoint and row shape depend on the
 * role, tab and detail flag passed in the launching Intent. _requestInterface picks a URL,
 * _getSalesData posts the paging and Form filter fields to it, and onSuccess hands the JSON to one
 * of four _getXData handlers chosen by currentTab and isDetail. Each handler converts the "data"
 * array, joins people from a person array by user id, builds a header from "data2", appends rows
 * to the adapter and advances page. The isLoading flag is set before each post and cleared in
 * onFinish, so a pull gesture cannot start a second request while one is running. The
 * settlement-state popup and the date search both restart the list from page 1.
 */
package com.cms.activity.sales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.sales.adapter.SalesDetailListAdapter;
import com.cms.common.widget.popup.UICommon2Popwindow;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.salesdetail.SalesBuyUserDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesDetailBean;
import com.cms.peixun.bean.salesdetail.SalesDetailHeader;
import com.cms.peixun.bean.salesdetail.SalesDetailsModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesProjectDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesUserDiaryModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen controller that also serves as the click listener for the advance-search icon and the
 * settlement-state row.
 */
public class SalesDetailListActivity extends BaseFragmentActivity implements View.OnClickListener{

	Context context = this;
	String Tag = SalesDetailListActivity.class.getSimpleName();
	/**
	 * Record id from the Intent extra "dataid" (0 when absent); every request sends it as the
	 * "dataid" parameter instead of Form.dataid.
	 */
	int dataid;
	
	private int pageSize = 10;
	/**
	 * 1-based page number sent with each request; pull-down resets it to 1, and each successful
	 * load in a _getXData handler increments it.
	 */
	private int page = 1;
	private String pullType = "down";
	ArrayList<Object> list = new ArrayList<Object>();//普通列表数据
	List<PersonInfo> personInfoList = new ArrayList<PersonInfo>();//人员名单
	
	boolean isDetail;//是否从销售明细进入
	/**
	 * Chooses both the endpoint family and the row conversion; onCreate replaces a missing or
	 * empty extra with this same default, so later equals calls never see null.
	 */
	String role = "专家";
	/**
	 * Tab index 0..3 (details, project, manager, buy user); for non-assistant roles it indexes the
	 * Sales URL lists, so any other value would throw there.
	 */
	int currentTab = 0;
	/**
	 * Only used to build the assistant endpoints, e.g. "/api/sales/assistant/5/manager/list" when
	 * it is 5.
	 */
	int expertsId = 0;
	/**
	 * Logged-in user id from shared preferences (0 if unset); _convertManagerData labels this
	 * user's rows as 自己.
	 */
	int myid;
	
	public ImageView iv_back;
	ImageView iv_advance_search;
	public TextView tv_title;
	private TextView noResult_tv;
	PullToRefreshListView listView;
	RelativeLayout rl_state,rl_state_content;
	
	/**
	 * True from the start of a post until its onFinish; both refresh callbacks check it before
	 * loading.
	 */
	private boolean isLoading;
	private SalesDetailListAdapter adapter;
	private ProgressBar loading_progressbar;
	
	/**
	 * init() must run before _requestInterface reads these lists, which initData ensures.
	 */
	Sales sales = new Sales();
	Form form = new Form();
	SalesDetailHeader header = new SalesDetailHeader();//头部
	/**
	 * Choices for the settlement-state popup; the NamePair id selects the isbalance filter in
	 * selectState.
	 */
	ArrayList<NamePair> stateItems = new ArrayList<NamePair>();
	
	String startTime = "";
	String endTime = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_detail_list);
		dataid = getIntent().getIntExtra("dataid", 0);
		isDetail = getIntent().getBooleanExtra("isDetail", false);
		role = getIntent().getStringExtra("role");
		if(TextUtils.isEmpty(role)){
			role = "专家";
		}
		currentTab = getIntent().getIntExtra("currentTab", 0);
		expertsId = getIntent().getIntExtra("expertsId", 0);
		myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("销售明细");
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_state = (RelativeLayout) findViewById(R.id.rl_state);
		rl_state_content = (RelativeLayout) findViewById(R.id.rl_state_content);
		rl_state_content.setOnClickListener(this);
		// The settlement-state filter row is shown only on the details tab when the screen is
		// opened from sales detail.
		if(currentTab == 0 && isDetail){
			rl_state.setVisibility(View.VISIBLE);
		}
		iv_advance_search = (ImageView) findViewById(R.id.iv_advance_search);//高级搜索
		iv_advance_search.setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new SalesDetailListAdapter(context,list);
		adapter.setRole(role);
		adapter.setDetail(isDetail);
		adapter.setCurrentTab(currentTab);
		listView.setAdapter(adapter);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a running request is ignored and the refresh indicator is closed
				// at once, so the pull does not start a second request.
				if(!isLoading){
					pullType = "down";
					// Pull-down empties the adapter and restarts from page 1 before reloading.
					resetAdapter();
					_requestInterface();
				}else{
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading){
					pullType = "up";
					page++;
					_requestInterface();
				}else{
					listView.onRefreshComplete();
				}
			}
		});
		
		
	}

	
	/**
	 * Fills the URL lists and state items, then loads the current page; it runs on create and
	 * again from the state popup after a reset.
	 */
	private void initData() {
		sales.init();
		initStateDailogItems();
		_requestInterface();
	}


	/**
	 * 构建状态listview
	 */
	private void initStateDailogItems() {
		stateItems.clear();
		stateItems.add(new NamePair("请选择", 0));
		stateItems.add(new NamePair("待结算", 1));
		stateItems.add(new NamePair("已结算", 2));
	}


	
	/**
	 * 清除数据
	 */
	private void resetAdapter(){
		// Going back to page 1 with an empty adapter makes the next response replace the rows
		// instead of being appended to them.
		page = 1;
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 筛选状态
	 */
	private void selectState() {
		
		UICommon2Popwindow popwindow = new UICommon2Popwindow(context,stateItems);
		popwindow.setOnConfirmListener(new UICommon2Popwindow.OnConfirmListener() {
			
			@Override
			public void onClick(NamePair namepair) {
				// A null selection from the popup leaves both the filter and the list untouched.
				if(namepair == null)return;
				switch (namepair.id) {
				// Choosing 请选择 clears isbalance without reloading, so the cleared filter only
				// takes effect on the next refresh or search.
				case 0://请选择
					form.isbalance = "";
					break;
				case 1://待结算
					// isbalance "0" requests unsettled records and "1" settled ones; either choice
					// reloads the list from page 1.
					form.isbalance = "0";
					resetAdapter();
					initData();
					break;
				case 2://已结算
					form.isbalance = "1";
					resetAdapter();
					initData();
					break;

				}
			}
			
			@Override
			public void onChanged(String keyword) {
				
			}
		});
		popwindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 *
	 * 搜索
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// 1000 is the request code used by go2AdvanceSearch; the returned start and end times
			// go into Form and the list reloads from page 1, and null extras are later sent as
			// empty strings.
			if (requestCode == 1000) {
				startTime = data.getStringExtra("start_time");
				endTime = data.getStringExtra("end_time");
				form.starttime = startTime;
				form.endtime = endTime;
				resetAdapter();
				_requestInterface();
			}
		}
	}
	private void go2AdvanceSearch(){
		Intent it = new Intent();
		it.setClass(context, SalesAdvanceSearchActivity.class);
		startActivityForResult(it, 1000);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_advance_search://高级搜索
			go2AdvanceSearch();
			break;
		case R.id.rl_state_content:
			selectState();
			break;

		}
	}
	/**
	 * 区分接口
	 */
	private void _requestInterface() {
		String url = "";
		// Assistants get per-expert URLs built from expertsId; tabs 0 and 1 and any detail entry
		// share the details endpoint, and a tab outside 0..3 leaves url empty.
		if(!TextUtils.isEmpty(role) && role.equals("助理")){
			if(currentTab == 0 || isDetail){
				url = "/api/sales/assistant/"+expertsId+"/details/list";//销售明细
			}else if(currentTab == 1 && !isDetail){
				url = "/api/sales/assistant/"+expertsId+"/details/list";
			}else if(currentTab == 2 && !isDetail){
				url = "/api/sales/assistant/"+expertsId+"/manager/list";//推进人
			}else if(currentTab == 3 && !isDetail){
				url = "/api/sales/assistant/"+expertsId+"/buyuser/list";//购课事由
			}
		}else{
			
			// Opening from sales detail forces currentTab to 0, which also makes onSuccess send
			// the response to _getDetailData.
			if(isDetail){
				currentTab = 0;
			}
			
			// For the expert and referrer roles the tab indexes the Sales lists, e.g. role 推介员
			// with tab 2 gives "/api/sales/manager/teacher/list"; any other role leaves url empty.
			if(role.equals("专家")){
				url = sales.teacher.get(currentTab);
			}else if(role.equals("推介员")){
				url = sales.tuijie.get(currentTab);
			}
		}

		
		_getSalesData(url);
	}
	
	
	/**
	 * 销售明细
	 * @param data
	 */
	private void _getDetailData(JSONObject data) {
		try {
			// Each handler converts first and appends last, so a parse exception leaves the
			// adapter and page unchanged; the error is only printed.
			list = _convertDetailData(data);
			header = convert2Header(JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class));

			adapter.addAll(list);
			adapter.setHeader(header);
			adapter.notifyDataSetChanged();
			page ++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 将统计model转换为所需的header
	 * @param data
	 * @return
	 */
	private SalesDetailHeader convert2Header(SalesDiaryGatherModel data){
		// Copies the summary amounts and the time range into a new header; a null model throws
		// here, and the calling handler catches it.
		SalesDetailHeader header = new SalesDetailHeader();
		header.setAssistantmoney(data.assistantmoney);
		header.setBalancemoney(data.balancemoney);
		header.setBegintime(data.begintime);
		header.setEndtime(data.endtime);
		header.setNotbalancemoney(data.notbalancemoney);
		header.setPercentmoney(data.percentmoney);
		header.setSalemoney(data.salemoney);
		return header;
	}
	/**
	 * 转换购课事由model
	 * @param data
	 * @return
	 */
	private ArrayList<Object> _convertBuyData(JSONObject data){
		// Reads rows from "data" and people from "data3", then fills each row's sex, real name
		// and, when the person has no avatar, a default path built from sex; for example, sex 1
		// gives "/Images/Avatar/1.png". Rows with no matching person keep their parsed values, and
		// with duplicate user ids the last match wins.
		ArrayList<Object> listAll = new ArrayList<Object>();
		List<SalesBuyUserDiaryModel> tempList = JSONObject.parseArray(data.getJSONArray("data").toJSONString(), SalesBuyUserDiaryModel.class);
		personInfoList = JSONObject.parseArray(data.getJSONArray("data3").toJSONString(), PersonInfo.class);
		for (int i = 0; i < tempList.size(); i++) {
			SalesBuyUserDiaryModel model = tempList.get(i);
			PersonInfo info = new PersonInfo();
			for (int j = 0; j < personInfoList.size(); j++) {
				if(personInfoList.get(j).getUserId() == model.userid){
					info = personInfoList.get(j);
					model.sex = info.getSex();
					if(TextUtils.isEmpty(info.getAvator())){
						model.avatar = "/Images/Avatar/" + model.sex + ".png";
					}
					model.realname = info.getRealName();
				}
			}
		}
		listAll.addAll(tempList);
		return listAll;
	}
	
	/**
	 * 转换推荐人model
	 * 当用户id = 自己的id时，实名替换为自己
	 * @param data
	 * @return
	 */
	private ArrayList<Object> _convertManagerData(JSONObject data){
		// Same join as _convertBuyData, except that a row whose userid equals myid gets the name
		// 自己 instead of the person's real name.
		ArrayList<Object> listAll = new ArrayList<Object>();
		List<SalesUserDiaryModel> tempList = JSONObject.parseArray(data.getJSONArray("data").toJSONString(), SalesUserDiaryModel.class);
		personInfoList = JSONObject.parseArray(data.getJSONArray("data3").toJSONString(), PersonInfo.class);
		for (int i = 0; i < tempList.size(); i++) {
			SalesUserDiaryModel model = tempList.get(i);
			PersonInfo info = new PersonInfo();
			for (int j = 0; j < personInfoList.size(); j++) {
				if(personInfoList.get(j).getUserId() == model.userid){
					info = personInfoList.get(j);
					model.sex = info.getSex();
					if(TextUtils.isEmpty(info.getAvator())){
						model.avatar = "/Images/Avatar/" + model.sex + ".png";
					}
					
					if(model.userid == myid){
						model.realname = "自己";
					}else{
						model.realname = info.getRealName();
					}
					
				}
			}
		}
		listAll.addAll(tempList);
		return listAll;
	}
	
	/**
	 * 转换项目在找model
	 * @param data
	 * @return
	 */
	private ArrayList<Object> _convertProjectData(JSONObject data){
		// Project rows from "data" are joined to people in "data3" only for the referrer role,
		// matching on teacheruserid to fill the teacher's name and sex; for other roles the rows
		// keep the server values.
		ArrayList<Object> listAll = new ArrayList<Object>();
		List<SalesProjectDiaryModel> tempList = JSONObject.parseArray(data.getJSONArray("data").toJSONString(), SalesProjectDiaryModel.class);
		SalesDiaryGatherModel model = JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class);
		personInfoList = JSONObject.parseArray(data.getJSONArray("data3").toJSONString(), PersonInfo.class);
		if(role.equals("推介员")){
			for (int i = 0; i < tempList.size(); i++) {
				SalesProjectDiaryModel project = tempList.get(i);
				PersonInfo info = new PersonInfo();
				for (int j = 0; j < personInfoList.size(); j++) {
					if(personInfoList.get(j).getUserId() == project.teacheruserid){
						info = personInfoList.get(j);
						project.realname = info.getRealName();
						project.sex = info.getSex();
					}
				}
			}
		}
		listAll.addAll(tempList);
		return listAll;
	}
	
	/**
	 * 转换具体的Model
	 * @param data
	 * @return
	 */
	private ArrayList<Object> _convertDetailData(JSONObject data){
		// Builds one SalesDetailBean per order in "data" and attaches each commission line from
		// "data3" whose orderid matches, taking names from people in "data4". The nested scans
		// make this work grow with orders times lines on each page.
		ArrayList<Object> listAll = new ArrayList<Object>();
		List<SalesDiaryModel> tempList = JSONObject.parseArray(data.getJSONArray("data").toJSONString(), SalesDiaryModel.class);
		SalesDiaryGatherModel model = JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class);
		List<SalesDetailsModel> commissionLines = JSONObject.parseArray(data.getJSONArray("data3").toJSONString(), SalesDetailsModel.class);
		personInfoList = JSONObject.parseArray(data.getJSONArray("data4").toJSONString(), PersonInfo.class);
		for (int i = 0; i < tempList.size(); i++) {
			List<SalesDetailsModel> orderLines = new ArrayList<SalesDetailsModel>();
			SalesDiaryModel order = tempList.get(i);
			SalesDetailBean bean = new SalesDetailBean();
			bean = convert2SalesDetailBean(order);
			for (int j = 0; j < personInfoList.size(); j++) {
				// The buyer's name comes from getUserName, not the real name, and the last
				// matching person wins.
				if(order.BuyUserId == personInfoList.get(j).getUserId()){
					bean.buyusername = personInfoList.get(j).getUserName();
					bean.buyusersex = personInfoList.get(j).getSex();
				}
			}
			
			if(role.equals("推介员")){
				for (int j = 0; j < personInfoList.size(); j++) {
					if(personInfoList.get(j).getUserId() == order.TeacherUserId){
						bean.realname = personInfoList.get(j).getUserName();
						bean.sex = personInfoList.get(j).getSex();
					}
				}
			}
			
			if(role.equals("助理")){
				// When an order's seller is also its teacher, the assistant view adds the teacher
				// to userandrole with an empty role label and ordertypeid "0".
				if(order.SalesUserId == order.TeacherUserId){
					for (int j = 0; j < personInfoList.size(); j++) {
						if(personInfoList.get(j).getUserId() == order.TeacherUserId){
							bean.realname = personInfoList.get(j).getUserName();
							bean.sex = personInfoList.get(j).getSex();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("realname", personInfoList.get(j).getRealName());
							map.put("role", "");
							//老师 id
							map.put("ordertypeid", "0");
							bean.userandrole.add(map);
						}
					}
					
				}
			}

			for (int j = 0; j < commissionLines.size(); j++) {
				SalesDetailsModel line = commissionLines.get(j);
				if(line.orderid == order.OrderId){
				
					// Types 26/27/28 add a person entry labelled direct sale, level one below or
					// level two below. Type 29 only records the assistant's payment. lineUser stays
					// an empty PersonInfo when no user matches, so its name and ids come from that
					// empty object.
					if(line.ordertypeid == 26||line.ordertypeid == 27||line.ordertypeid == 28||line.ordertypeid == 29){
						PersonInfo lineUser = new PersonInfo();
						for (int k = 0; k < personInfoList.size(); k++) {
							if(personInfoList.get(k).getUserId() == line.userid){
								lineUser = personInfoList.get(k);
							}
						}	
						line.realname = lineUser.getRealName();
						
						if(line.ordertypeid == 26){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("realname", line.realname);
							map.put("role", "（直销）");
							//直销
							map.put("ordertypeid", line.ordertypeid+"");
							map.put("userid",lineUser.getUserId()+"");
							map.put("sex", lineUser.getSex()+"");
							bean.userandrole.add(map);
						}else if(line.ordertypeid == 27){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("realname", line.realname);
							map.put("role", "（下级）");
							map.put("ordertypeid", line.ordertypeid+"");
							map.put("userid",lineUser.getUserId()+"");
							map.put("sex", lineUser.getSex()+"");
							bean.userandrole.add(map);
						}else if(line.ordertypeid == 28){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("realname", line.realname);
							map.put("role", "（下下级）");
							map.put("ordertypeid", line.ordertypeid+"");
							map.put("userid",lineUser.getUserId()+"");
							map.put("sex", lineUser.getSex()+"");
							bean.userandrole.add(map);
						}else if(line.ordertypeid == 29){
							//助理付费
							bean.assistantmoney = line.money;
						}
					}
				
					
						
					
					// Platform-paid lines get the fixed name 平台 and still count toward the totals
					// below.
					if(line.ordertypeid == 30){//平台付费
						line.realname = "平台";
					}
					
					if(line.ordertypeid == 31){
						
						if(role.equals("助理")){
							bean.expertsMoney = line.money;
						}
					}else{
						orderLines.add(line);
						bean.totalPercents += line.percents;
						bean.totalMoney += line.money;
					}

				}
			}
			bean.saleUsers.addAll(orderLines);
			listAll.add(bean);
		}
		return listAll;
	}
	
	/**
	 * Field-by-field copy of an order into a display bean; person names and commission data are
	 * added afterwards by _convertDetailData.
	 */
	private SalesDetailBean convert2SalesDetailBean(SalesDiaryModel data){
		SalesDetailBean bean = new SalesDetailBean();
		// rowid is taken from RootId.
		bean.rowid = data.RootId;
		//销售表orderId
		bean.orderid = data.OrderId;
		bean.datatype =data.DataType;
		bean.dataid = data.DataId;
		bean.title = data.Title;
		//老师id
		bean.teacheruserid = data.TeacherUserId;
		bean.salemoney = data.SaleMoney;
		bean.originalmoney = data.OriginalMoney;
		//购课用户id
		bean.buyuserid = data.BuyUserId;
		bean.salesuserid = data.SalesUserId;
		bean.createtime = data.CreateTime;
		bean.isbalance = data.IsBalance;
		bean.isvalid = data.IsValid;
		bean.balancetime = data.BalanceTime;
		bean.percents = data.Percents;
		bean.money = data.Money;
		return bean;
		
	}
	
	/**
	 * 项目在找
	 * @param data
	 */
	private void _getProjectData(JSONObject data) {
		try {
			list = _convertProjectData(data);
			header = convert2Header(JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class));

			adapter.addAll(list);
			adapter.setHeader(header);
			adapter.notifyDataSetChanged();
			page ++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 推荐人
	 * @param data
	 */
	private void _getManagerData(JSONObject data){
		try {
			list = _convertManagerData(data);
			header = convert2Header(JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class));
			adapter.addAll(list);
			adapter.setHeader(header);
			adapter.notifyDataSetChanged();
			page ++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * 购课事由
	 * @param data
	 */
	private void _getBuyData(JSONObject data){
		try {
			list = _convertBuyData(data);
			header = convert2Header(JSONObject.parseObject(data.getJSONObject("data2").toJSONString(), SalesDiaryGatherModel.class));

			adapter.addAll(list);
			adapter.setHeader(header);
			adapter.notifyDataSetChanged();
			page ++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	private void _getSalesData(String url) {
		NetManager manager = new NetManager(context);
		HashMap<String, String> map = new HashMap<String, String>();
		// Every filter is sent on each request: int fields as their number (0 when unset, isValid
		// 1), String fields as "" when null or empty, plus page and the fixed size of 10.
		map.put("beginsalesmoney", form.beginsalesmoney+"");
		map.put("buyUserId", form.buyUserId+"");
		map.put("dataid",dataid+"");
		map.put("datatype", form.datatype+"");
		map.put("endsalesmoney", form.endsalesmoney+"");
		map.put("endtime", TextUtils.isEmpty(form.endtime) ? "" : form.endtime +"");
		map.put("isValid", form.isValid+"");
		map.put("isbalance", TextUtils.isEmpty(form.isbalance) ? "" : form.isbalance +"");
		map.put("keyword", TextUtils.isEmpty(form.keyword) ? "" : form.keyword+"");
		map.put("page", page+"");
		map.put("salesUserId", form.salesUserId+"");
		map.put("size", pageSize+"");
		map.put("starttime", TextUtils.isEmpty(form.starttime) ? "" : form.starttime+"");
		map.put("teacherUserId", form.teacherUserId+"");
		// Set just before posting and cleared in onFinish, which runs once the request ends in
		// success or error, so the spinner and refresh indicator are closed either way.
		isLoading = true;
		loading_progressbar.setVisibility(View.VISIBLE);

		manager.post("", url, map, new StringCallback() {
			
			@Override
			public void onError(Response<String> response) {
				
				super.onError(response);
			}

			@Override
			public void onFinish() {
				
				super.onFinish();
				isLoading = false;
				listView.onRefreshComplete();
				loading_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonobject = JSONObject.parseObject(response.body());
					// A negative code shows the no-result text; rows already in the adapter stay
					// in place.
					if(jsonobject.getIntValue("code") >= 0){
						int count = jsonobject.getInteger("count");
						
						
						// The routing mirrors _requestInterface: the details parser handles tab 0
						// or the detail flag, tabs 1–3 choose the project, manager and buy-user
						// parsers, and any other tab drops the response.
						if(currentTab == 0 || isDetail){
							_getDetailData(jsonobject);//销售明细
						}else{
							if(currentTab == 1){//项目在找
								_getProjectData(jsonobject);
							}else if(currentTab == 2){//推荐人
								_getManagerData(jsonobject);
							}else if(currentTab == 3){//购课
								_getBuyData(jsonobject);
							}
						}
					}else{
						noResult_tv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Endpoints are indexed by currentTab: 0 details, 1 project, 2 manager (the teacher list for
	 * referrers), 3 buy users.
	 */
	class Sales{
		
		ArrayList<String> teacher = new ArrayList<String>();
		ArrayList<String> tuijie = new ArrayList<String>();
		
		private void init(){
			teacher.add("/api/sales/teacher/details/list");//销售明细
			teacher.add("/api/sales/teacher/project/list");//项目在找
			teacher.add("/api/sales/teacher/manager/list");//推荐人
			teacher.add("/api/sales/teacher/buyuser/list");//购课
			tuijie.add("/api/sales/manager/details/list");//销售明细
			tuijie.add("/api/sales/manager/project/list");//项目在找
			tuijie.add("/api/sales/manager/teacher/list");
			tuijie.add("/api/sales/manager/buyuser/list");//购课
		}
		
	}
	/**
	 * Search and filter values sent by _getSalesData; selectState sets isbalance and
	 * onActivityResult sets starttime and endtime, and this dataid is not the one sent.
	 */
	class Form{
		int beginsalesmoney;// 开始销售金额
		int buyUserId;
		String dataid;
		int datatype;//销售类别id
		int endsalesmoney;//结束销售金额
		String endtime;//结束时间
		/**
		 * Sent as 1 unless changed.
		 */
		int isValid =1;
		String isbalance; 
		String keyword;
		int salesUserId; //销售Id
		String starttime;

		int teacherUserId;//老师id
	
	}
}
