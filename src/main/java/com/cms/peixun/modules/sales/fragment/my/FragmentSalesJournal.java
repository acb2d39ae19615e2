/*
 * Shows a paged sales journal for the logged-in user as either a teacher (role 0) or an enrollment
 * role (role 1), with a summary header above a list. All query filters live in one shared Form
 * object. The tab bar callbacks, the time-picker result, the pull-to-refresh gestures and setRole
 * all edit it, reset to page 1 where the list restarts, and call getDatas. getDatas posts the form
 * to a role-specific endpoint; its callback merges the detail and user arrays into each journal
 * row, appends the rows to the adapter, advances the page or sets noMore, and fills the header. A
 * sequence number lets only the latest request's response touch the list.
 */
package com.cms.peixun.modules.sales.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.salesdetail.SalesDetailsModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.bean.salesdetail.UserAndRole;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.sales.activity.CommissionSpendingDetailActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.adapter.my.SalesJournalAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SalesTabBar;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * newInstance sets role, filters and tab visibility on a fresh instance; these fields are read
 * when onCreateView runs the first fetch.
 */
public class FragmentSalesJournal extends Fragment
{
	View view;
	PullToRefreshScrollView pullToRefreshScrollView;
	NoScrollListView listview;
	LinearLayout rootview;
	RelativeLayout rl_teacher_detail;// 讲师页头部
	RelativeLayout rl_invite_detail;// 招生页头部
	TextView tv_salemoney_tip;// 销售总金额的时间段说明
	TextView tv_salemoney;// 销售总金额
	TextView tv_my_income;// 我的提成总金额 只用于role为0
	TextView tv_balancemoney;// 我的提成-已结算,待结算 只用于role为0
	TextView tv_my_expend;// 总支出 只用于role为0
	TextView tv_assistantmoney;// 其中助理佣金 只用于role为0
	TextView tv_invite_salemoney_tip;// 销售总金额的时间段说明 只用于role为1
	TextView tv_invite_salemoney;// 销售总金额减去佣金
	TextView tv_invite_expend_tip;// 所得佣金总金额的说明
	TextView tv_invite_my_expend;// 所得佣金总金额
	TextView tv_invite_assistantmoney;// 其中已结算、待结算 只用于role为1

	SalesTabBar salesTabBar;// 头部搜索栏

	Form form = new Form();// 查询条件
	int role = 0;// 用户角色(0-老师,1-招生)
	/**
	 * Set once the adapter holds at least the server's total count; while true, getDatas sends
	 * nothing and only ends the refresh animation. Every filter change clears it together with
	 * resetting form.page to 1.
	 */
	boolean noMore = false;
	/**
	 * Incremented for each request sent; a response whose captured number no longer matches is
	 * dropped, so an older, slower reply cannot mix rows from a previous filter into the list.
	 */
	int requestSeq = 0;// 最近一次请求的序号
	SalesJournalAdapter adapter;
	/**
	 * Replaced wholesale by each successful response, so it holds only the newest page, while the
	 * adapter accumulates all pages.
	 */
	List<SalesDiaryModel> salesDiaryList = new ArrayList<>();
	/**
	 * Summary totals for the header; stays null until the first successful response, and
	 * showHeaderView does nothing while it is null.
	 */
	SalesDiaryGatherModel headData = null;
	List<SalesDetailsModel> saleDetailList = new ArrayList<>();
	List<UserBaseEntity> userList = new ArrayList<>();// 用于显示用户姓名

	/**
	 * Compared with detail user ids so the current user's own share gets the self label instead of
	 * their name.
	 */
	int myid = 0;// 当前登录的用户ID

	/**
	 * Read only in initView, so it takes effect when set through newInstance before the view is
	 * built.
	 */
	private boolean showTab = true;// 是否显示搜索bar默认显示

	private int type = 0;

	private int buyUserId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_sales_my_journal, container, false);
		// departid is taken from Company.rootid before the first fetch, so every request carries
		// it.
		form.departid = Company.rootid(getActivity());
		myid = (int) SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
		initView();
		// First page load; role and any filters given to newInstance are already in form by now.
		getDatas();
		return view;
	}

	/**
	 * Changes the role in place and restarts from page 1. Before onCreateView the adapter is still
	 * null, so only the role is stored and the first fetch in onCreateView uses it. Afterwards the
	 * adapter gets the new role and the list reloads, with the old rows cleared when page 1's
	 * response arrives.
	 */
	public void setRole(int role)
	{
		this.role = role;
		form.page = 1;
		noMore = false;
		if (adapter != null)
		{
			adapter.setRole(role);
			getDatas();
		}
	}

	// 显示头部
	private void showHeader()
	{
		// Switches which of the two summary blocks is visible; called after the header texts are
		// filled.
		if (role == 0)
		{
			rl_teacher_detail.setVisibility(View.VISIBLE);
			rl_invite_detail.setVisibility(View.GONE);
		}
		else
		{
			rl_teacher_detail.setVisibility(View.GONE);
			rl_invite_detail.setVisibility(View.VISIBLE);
		}
	}

	private void initView()
	{
		rootview = (LinearLayout) view.findViewById(R.id.rootview);
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
		// Both directions are enabled: pulling down reloads from page 1, pulling up requests
		// form.page, which the last response already advanced.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				form.page = 1;
				noMore = false;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// No page reset here: form.page already points at the next page, or noMore makes
				// getDatas return early.
				getDatas();
			}
		});
		rl_teacher_detail = (RelativeLayout) view.findViewById(R.id.rl_teacher_detail);// 讲师页头部
		rl_invite_detail = (RelativeLayout) view.findViewById(R.id.rl_invite_detail);// 招生页头部
		listview = (NoScrollListView) view.findViewById(R.id.listview);
		adapter = new SalesJournalAdapter(getActivity(), salesDiaryList);
		adapter.setRole(role);
		adapter.setCommissionDetailListener(new SalesJournalAdapter.CommissionDetailListener()
		{
			@Override
			public void onDetailClickListener(SalesDiaryModel model)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), CommissionSpendingDetailActivity.class);
				// The clicked row, including the names and shares merged in getDatas, goes to the
				// detail screen as a JSON string under the key SalesDiaryModel.
				String Json = JSON.toJSONString(model);
				intent.putExtra("SalesDiaryModel", Json);
				startActivity(intent);
			}
		});
		listview.setAdapter(adapter);

		// 以下内容全用于role==0
		tv_salemoney_tip = (TextView) view.findViewById(R.id.tv_salemoney_tip);
		tv_salemoney = (TextView) view.findViewById(R.id.tv_salemoney);
		tv_my_income = (TextView) view.findViewById(R.id.tv_my_income);
		tv_balancemoney = (TextView) view.findViewById(R.id.tv_balancemoney);
		tv_my_expend = (TextView) view.findViewById(R.id.tv_my_expend);
		tv_assistantmoney = (TextView) view.findViewById(R.id.tv_assistantmoney);
		// 以下内容全用于role==1
		tv_invite_salemoney_tip = (TextView) view.findViewById(R.id.tv_invite_salemoney_tip);
		tv_invite_salemoney = (TextView) view.findViewById(R.id.tv_invite_salemoney);
		tv_invite_expend_tip = (TextView) view.findViewById(R.id.tv_invite_expend_tip);
		tv_invite_my_expend = (TextView) view.findViewById(R.id.tv_invite_my_expend);
		tv_invite_assistantmoney = (TextView) view.findViewById(R.id.tv_invite_assistantmoney);

		salesTabBar = (SalesTabBar) view.findViewById(R.id.salesTabBar);
		salesTabBar.setRootView(rootview);// 必须的属性传递
		salesTabBar.init(true, false, true, new SalesTabBar.OnClickListener()
		{
			@Override
			public void onStateListener(int status)
			{
				// Maps the tab bar state to the isbalance/isvalid pair. STATE_waitfor and
				// STATE_finish ask for valid rows with isbalance 0 or 1, STATE_invalid drops the
				// balance filter and asks for isvalid 0, and 0 means all valid rows. Any other
				// status leaves the filter as it was but still reloads.
				if (status == SalesTabBar.STATE_waitfor)
				{
					form.isbalance = "0";
					form.isvalid = 1;
				}
				else if (status == SalesTabBar.STATE_finish)
				{
					form.isbalance = "1";
					form.isvalid = 1;
				}
				else if (status == SalesTabBar.STATE_invalid)
				{
					form.isbalance = "";
					form.isvalid = 0;
				}
				else if (status == 0)// 全部
				{
					form.isbalance = "";
					form.isvalid = 1;
				}
				form.page = 1;
				noMore = false;
				getDatas();
			}

			@Override
			public void onMoneyListener(int begin, int end)
			{
				// The two ints from the tab bar are stored as strings in starttime and endtime,
				// the form the request map takes.
				form.starttime = begin + "";
				form.endtime = end + "";
				form.page = 1;
				noMore = false;
				getDatas();
			}

			@Override
			public void onTimeListener()
			{
				selectTime();
			}
		});
		if (showTab == true)
			salesTabBar.setVisibility(View.VISIBLE);
		else
			salesTabBar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 100 matches the request code used in selectTime; a missing data bundle leaves the
		// filters untouched.
		if (resultCode == Activity.RESULT_OK && requestCode == 100)
		{
			Bundle bundle = data.getBundleExtra("data");
			if (bundle != null)
			{
				form.starttime = bundle.getString("starttime");
				form.endtime = bundle.getString("endtime");
				form.page = 1;
				noMore = false;
				// Keeps the tab bar's time label in step with the range just applied.
				salesTabBar.setTimeStr(form.starttime, form.endtime);
				getDatas();
			}
		}
	}

	private void selectTime()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), SalesSearchActivity.class);
		intent.putExtra("showType", false);
		intent.putExtra("searchInNewActivity", false);// 不启用新的浮动框
		intent.putExtra("currentTab", 0);
		// The chosen range comes back through onActivityResult with request code 100.
		startActivityForResult(intent, 100);
	}

	private void getDatas()
	{
		// With no more pages nothing is sent, so no onFinish will arrive; the delayed call instead
		// ends the spinner that the pull gesture started.
		if (noMore)
		{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					pullToRefreshScrollView.onRefreshComplete();
				}
			}, 1000);
			return;
		}
		// Captured before sending; the callback compares it with requestSeq to ignore superseded
		// replies.
		final int seq = ++requestSeq;
		String API = "";
		// Role 0 uses the teacher endpoint, any other role the manager endpoint.
		if (role == 0)
		{
			API = "/api/sales/teacher/details/list";
		}
		else
		{
			API = "/api/sales/manager/details/list";
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", form.page + "");
		map.put("size", form.size + "");
		map.put("isbalance", form.isbalance);
		map.put("starttime", form.starttime);
		map.put("endtime", form.endtime);
		map.put("datatype", form.datatype + "");
		map.put("departid", form.departid + "");
		map.put("isvalid", form.isvalid + "");
		// dataid is sent only when positive, so the default 0 leaves it out of the request.
		if (form.dataid > 0)
		{
			map.put("dataid", form.dataid + "");
		}
		new NetManager(getActivity()).post("", API, map, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				// A newer request has been sent since this one, so these rows are discarded;
				// onFinish still runs and ends the refresh.
				if (seq != requestSeq) return;
				try
				{
					String Json = response.body();
					JSONObject jsResult = JSON.parseObject(Json);
					// Only a non-negative code counts as success; a negative code leaves list,
					// page and noMore unchanged. A missing field or array ends in an exception,
					// which the catch below reports.
					int code = jsResult.getInteger("code");
					if (code >= 0)
					{
						// The adapter is cleared only when page 1's reply arrives, so the old rows
						// stay visible while a reload is in flight.
						if (form.page == 1)
						{
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						// count is the server's total row count for the whole query, compared
						// below with the rows accumulated across pages.
						int count = jsResult.getInteger("count");
						// data holds the journal rows, data2 the summary totals, data3 the
						// per-order detail shares, and data4 the users looked up by id below.
						salesDiaryList = JSON.parseArray(jsResult.getJSONArray("data").toJSONString(), SalesDiaryModel.class);
						headData = JSON.parseObject(jsResult.getString("data2"), SalesDiaryGatherModel.class);
						saleDetailList = JSON.parseArray(jsResult.getJSONArray("data3").toJSONString(), SalesDetailsModel.class);
						userList = JSON.parseArray(jsResult.getJSONArray("data4").toJSONString(), UserBaseEntity.class);

						/** 将明细列表和用户列表的信息合并进流水列表 **/
						for (int i = 0; i < salesDiaryList.size(); i++)
						{
							// Each row gets the buyer's and teacher's real names from userList,
							// taking the first id match; if none matches, the name field stays as
							// parsed.
							SalesDiaryModel model = salesDiaryList.get(i);
							// 显示同学名
							for (int j = 0; j < userList.size(); j++)
							{
								// 遍历找到这条订单所属同学的信息
								if (model.BuyUserId == userList.get(j).UserId)
								{
									model.buyusername = userList.get(j).RealName;
									break;
								}
							}

							// 方便显示老师名
							for (int j = 0; j < userList.size(); j++)
							{
								// 遍历找到这条订单所属老师的信息
								if (model.TeacherUserId == userList.get(j).UserId)
								{
									model.realname = userList.get(j).RealName;
									break;
								}
							}
							// Every detail whose orderid equals this row's OrderId is attached and
							// others are skipped, so the scan costs rows times details.
							for (int j = 0; j < saleDetailList.size(); j++)
							{
								SalesDetailsModel saleDetail = saleDetailList.get(j);
								if (saleDetail.orderid == model.OrderId)
								{
									// Types 26 to 29 need the user behind the detail. If that id
									// is not in userList, no name or role entry is added and, for
									// 29, assistantmoney is not set, but the detail is still
									// counted below.
									if (saleDetail.ordertypeid == 26 || saleDetail.ordertypeid == 27 || saleDetail.ordertypeid == 28 || saleDetail.ordertypeid == 29)
									{
										UserBaseEntity user = null;
										for (int k = 0; k < userList.size(); k++)
										{
											if (userList.get(k).UserId == saleDetail.userid)
											{
												user = userList.get(k);
												break;
											}
										}
										if (user != null)
										{
											saleDetail.realname = user.RealName;
											// The current user's own detail is shown with the self
											// label instead of their name, and that label is also
											// copied into the role entry.
											if (user.UserId == myid) saleDetail.realname = "自己";
											// 26, 27 and 28 each add one UserAndRole entry
											// differing only in the bracketed label; 29 adds no
											// entry and stores its money as the row's
											// assistantmoney instead.
											if (saleDetail.ordertypeid == 26)
											{
												UserAndRole m = new UserAndRole();
												m.realname = saleDetail.realname;
												m.role = "（直销）";
												m.ordertypeid = saleDetail.ordertypeid;
												m.userid = user.UserId;
												m.sex = user.Sex;
												model.userandrole.add(m);
											}
											else if (saleDetail.ordertypeid == 27)
											{
												UserAndRole m = new UserAndRole();
												m.realname = saleDetail.realname;
												m.role = "（下级）";
												m.ordertypeid = saleDetail.ordertypeid;
												m.userid = user.UserId;
												m.sex = user.Sex;
												model.userandrole.add(m);
											}
											else if (saleDetail.ordertypeid == 28)
											{
												UserAndRole m = new UserAndRole();
												m.realname = saleDetail.realname;
												m.role = "（下下级）";
												m.ordertypeid = saleDetail.ordertypeid;
												m.userid = user.UserId;
												m.sex = user.Sex;
												model.userandrole.add(m);
											}
											else if (saleDetail.ordertypeid == 29)
											{
												model.assistantmoney = saleDetail.money;
											}
										}
									}

									// 平台
									if (saleDetail.ordertypeid == 30)
									{
										// Type 30 gets the platform label whether or not its user
										// was found.
										saleDetail.realname = "平台";
									}
									// ordertypeid为31的明细不加到列表里面去
									if (saleDetail.ordertypeid != 31)
									{
										// Every detail except type 31 adds its percents and money
										// to the row's totals and is listed. Example: details with
										// percents 10 and 5 and money 300 and 150, plus a type 31
										// detail, add 15 and 450 with two listed entries.
										model.totalPercents += saleDetail.percents;
										model.totalMoney += saleDetail.money;
										model.saleUsers.add(saleDetail);
									}
								}
							}

						}
						// 至此列表中的信息合并已经完成

						adapter.addAll(salesDiaryList);
						adapter.notifyDataSetChanged();
						// Example: count 25 with 20 rows after page 1 moves form.page to 2. Page 2
						// then adds 5 more, 25 >= 25 sets noMore, and later pull-ups send nothing.
						if (adapter.getCount() >= count)
						{
							noMore = true;
						}
						else
						{
							noMore = false;
							form.page += 1;
						}
						// The header is refreshed from data2 on every successful page, not only
						// the first.
						showHeaderView();
					}
				}
				catch (Exception e)
				{
					// A parse failure is only printed; whatever was applied before the exception,
					// such as a page-1 clear, stays in place.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs after success or failure alike, so the pull-to-refresh indicator is
				// released once the request ends.
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	// 显示头部的总数信息
	private void showHeaderView()
	{
		if (headData == null) return;
		if (role == 0)
		{
			// An empty endtime means an open range, so the tip reads from begintime until now;
			// otherwise both ends are shown.
			if (TextUtils.isEmpty(headData.endtime))
			{
				tv_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
			}
			else
			{
				tv_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
			}
			// Amounts are divided by 100 for display; e.g. salemoney 123456 becomes 1234.56 before
			// Util.toFixed2 formats it.
			tv_salemoney.setText(Util.toFixed2(headData.salemoney / 100d));
			tv_my_income.setText(Util.toFixed2(headData.percentmoney / 100d));
			tv_balancemoney.setText("已结算" + Util.toFixed2(headData.balancemoney / 100d) + ",待结算" + Util.toFixed2(headData.notbalancemoney / 100d));
			// Total expense is sales minus own commission; e.g. salemoney 10000 and percentmoney
			// 3000 give 70.0 before formatting.
			tv_my_expend.setText(Util.toFixed2((headData.salemoney - headData.percentmoney) / 100d));
			tv_assistantmoney.setText("（其中助理佣金" + Util.toFixed2(headData.assistantmoney / 100d) + "）");
		}
		else
		{
			// 以下内容全用于role==1
			if (TextUtils.isEmpty(headData.endtime))
			{
				tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
			}
			else
			{
				tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
			}
			// For role 1 the headline is that same difference, sales minus commission, while the
			// commission itself goes into tv_invite_my_expend.
			tv_invite_salemoney.setText(Util.toFixed2((headData.salemoney - headData.percentmoney) / 100d));
			tv_invite_expend_tip.setText("所得佣金总金额（元）");
			tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100d));
			tv_invite_assistantmoney.setText("（其中已结算" + Util.toFixed2(headData.balancemoney / 100d) + "，待结算" + Util.toFixed2(headData.notbalancemoney / 100d) + "）");
		}
		showHeader();
	}

	/**
	 * Sets only the role; all filters keep their Form defaults and the tab bar stays shown.
	 */
	public static FragmentSalesJournal newInstance(int role)
	{
		FragmentSalesJournal fragment = new FragmentSalesJournal();
		fragment.role = role;
		return fragment;
	}

	/**
	 * Builds a preset instance. status uses the same mapping as the tab bar listener, and datatype
	 * and dataid go into the form so the first request is already filtered. showTab false hides
	 * the search bar, and a status outside the four handled values leaves isbalance and isvalid at
	 * their defaults.
	 */
	public static FragmentSalesJournal newInstance(int role, boolean showTab, int datatype, int status, int buyUserId, long dataid)
	{
		FragmentSalesJournal fragment = new FragmentSalesJournal();
		fragment.role = role;
		if (status == SalesTabBar.STATE_waitfor)
		{
			fragment.form.isbalance = "0";
			fragment.form.isvalid = 1;
		}
		else if (status == SalesTabBar.STATE_finish)
		{
			fragment.form.isbalance = "1";
			fragment.form.isvalid = 1;
		}
		else if (status == SalesTabBar.STATE_invalid)
		{
			fragment.form.isbalance = "";
			fragment.form.isvalid = 0;
		}
		else if (status == 0)// 全部
		{
			fragment.form.isbalance = "";
			fragment.form.isvalid = 1;
		}
		fragment.form.datatype = datatype;
		fragment.showTab = showTab;
		fragment.buyUserId = buyUserId;
		fragment.form.dataid = dataid;
		return fragment;
	}
}
