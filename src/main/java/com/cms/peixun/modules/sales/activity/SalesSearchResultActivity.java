/*
 * Shows sales search results by reading the "data" Bundle and placing one list fragment in
 * rl_container, chosen by currentTab, or the journal list when isDetail is set. Filters can then
 * be changed in place: the state popup passes a new state to the journal or invite fragment. The
 * time icon opens SalesSearchActivity, and the date range it returns arrives in onActivityResult
 * and reloads that fragment. fragmentSalesJournal and fragmentSalesInvite are kept as fields
 * because these later updates reach them, while the project and buy-user fragments are not kept.
 */
package com.cms.peixun.modules.sales.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.popup.ComplexPopup.OnItemClickListener;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesBuyUsers;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesInvite;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesProject;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesResult;
import com.cms.peixun.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 营销搜索
 */
public class SalesSearchResultActivity extends BaseFragmentActivity implements OnClickListener {
	Context context = this;
	RelativeLayout rl_state,rl_search_container;
	TitleBarView title_bar;
	TextView tv_state;
	LinearLayout root_view;
	ImageView iv_adv;
	
	FragmentManager fm;
	FragmentSalesResult fragmentSalesJournal;//交易单
	FragmentSalesInvite fragmentSalesInvite;
	int role = 0;
	int currentTab = 0;// 0交易单  1项目  2邀请   3购买
	int type = 0;
	int state = 0;
	int beginsalesmoney = 0;//营销金额
	int endsalesmoney = 0;
	
	/**
	 * Detail mode from the bundle; when true the journal fragment is shown whatever currentTab is,
	 * and state and time updates go to it.
	 */
	boolean isDetail = false;
	long dataid = 0;
	int teacherUserId = 0;
	int buyUserId = 0;
	int salesUserId = 0;
	
	String starttime = "";
	String endtime = "";
	boolean showSearchBar = false;

	/**
	 * Ids shown in the state popup and passed on as the chosen state; the popup uses -1 for its
	 * cancel row.
	 */
	public static int STATE_all = 0;// 全部
	public static int STATE_waitfor = 1;// 待结算
	public static int STATE_finish = 2;// 已结算
	public static int STATE_invalid = 3;// 已失效
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_search_result);
		
		// Without the bundle every filter keeps its default, the title is left as the layout has
		// it, and tab 0 loads the journal list.
		Bundle bundle = getIntent().getBundleExtra("data");
		if (null != bundle) {
			role = bundle.getInt("role", 0);
			currentTab = bundle.getInt("currentTab", 0);
			// Filter keys are read by the same tab rules SalesSearchActivity uses to write them;
			// the detail keys below are read for every tab and fall back to 0 or false when
			// absent.
			if (currentTab == 0) {// 交易单
				type = bundle.getInt("type", 0);
				state = bundle.getInt("state", 0);
			} else if (currentTab == 1) {// 项目
				type = bundle.getInt("type", 0);
			} else if (currentTab == 2) {
				beginsalesmoney = bundle.getInt("beginsalesmoney", 0);//营销金额
				endsalesmoney = bundle.getInt("endsalesmoney", 0);
			}
			starttime = bundle.getString("starttime");
			endtime = bundle.getString("endtime");
			isDetail = bundle.getBoolean("isDetail");
			dataid = bundle.getLong("dataid");
			teacherUserId = bundle.getInt("teacherUserId");
			buyUserId = bundle.getInt("buyUserId");
			String title = bundle.getString("title");
			salesUserId = bundle.getInt("salesUserId");
			showSearchBar = bundle.getBoolean("showSearchBar", false);

			title_bar = (TitleBarView) findViewById(R.id.title_bar);
			if (TextUtils.isEmpty(title)) {
				title_bar.setTitle("搜索结果");
			} else {
				title_bar.setTitle(title);
			}
		}
		
		root_view = (LinearLayout) findViewById(R.id.root_view);
		rl_search_container = (RelativeLayout) findViewById(R.id.rl_search_container);
		// The search bar stays in its layout state unless the bundle asks for it.
		if (showSearchBar) {
			rl_search_container.setVisibility(View.VISIBLE);
		}
		iv_adv = (ImageView) findViewById(R.id.iv_adv);
		iv_adv.setOnClickListener(this);
		
		
		
		rl_state = (RelativeLayout) findViewById(R.id.rl_state);
		rl_state.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_state);
		
		createFragment();
	}
	
	ComplexPopup mComplexPopup;
	/**
	 * Builds the four states plus a cancel row on each call; the popup is held in a field so the
	 * click callback can dismiss it.
	 */
	private void selectState() {
//		0全部 1待结算 2已结算 3已失效
		final List<NamePair> items = new ArrayList<NamePair>();
		items.add(new NamePair("全部", STATE_all));
		items.add(new NamePair("待结算", STATE_waitfor));
		items.add(new NamePair("已结算", STATE_finish));
		items.add(new NamePair("已失效", STATE_invalid));
		items.add(new NamePair("取消", -1));
		mComplexPopup = ComplexPopup.create(context, items, new OnItemClickListener() {

			@Override
			public void onItemClick(int id) {
				mComplexPopup.dismiss();
				// Cancel only resets the label; state and the fragment's filter stay as they were.
				if (id == -1) {
					tv_state.setText("请选择");
					return;
				}
				
				NamePair selectItem = null;
				// Looks the id up in the same list to get its label; if nothing matches, nothing
				// changes.
				for (int i = 0; i < items.size(); i++) {
					NamePair item = items.get(i);
					if (item.id == id) {
						selectItem = items.get(i);
					}
				}
				if (selectItem == null) {
					return;
				}
				
				tv_state.setText(selectItem.name);
				state = selectItem.id;
				// Sends the state to whichever fragment createFragment kept; on tabs 1 and 3 only
				// the label and the field change.
				if (currentTab == 0 || isDetail) {//交易单
					fragmentSalesJournal.setState(selectItem.id);
				} else if (currentTab == 2) {//客户
					fragmentSalesInvite.setState(selectItem.id);
				}
			}
		}).setDimView(root_view).apply();
		mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
	}

	private void createFragment() {
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (currentTab == 0 || isDetail) {//当为交易单或详细列表时显示交易单界面
			//交易单
			if (fragmentSalesJournal == null) {
				// Built once and kept for later setState, setTime and resetDatas calls; the time
				// range is set before the transaction commits.
				fragmentSalesJournal = FragmentSalesResult.newInstance(role, false, type, state, buyUserId, dataid, teacherUserId, currentTab, salesUserId);
				fragmentSalesJournal.setTime(starttime, endtime);
			}
			transaction.replace(R.id.rl_container, fragmentSalesJournal);
			transaction.commit();
		} else if (currentTab == 1) {
			//项目
			FragmentSalesProject fragmentSalesProject = FragmentSalesProject.newInstance(role, false, type);
			fragmentSalesProject.setTime(starttime, endtime);
			transaction.replace(R.id.rl_container, fragmentSalesProject);
			transaction.commit();
		} else if (currentTab == 2) {
			//邀请
			fragmentSalesInvite = FragmentSalesInvite.newInstance(role, false, beginsalesmoney, endsalesmoney);
			fragmentSalesInvite.setTime(starttime, endtime);
			transaction.replace(R.id.rl_container, fragmentSalesInvite);
			transaction.commit();
		} else if (currentTab == 3) {
			//购买
			FragmentSalesBuyUsers fragmentSalesBuyUsers = FragmentSalesBuyUsers.newInstance(role, false);
			fragmentSalesBuyUsers.setTime(starttime, endtime);
			transaction.replace(R.id.rl_container, fragmentSalesBuyUsers);
			transaction.commit();
		}
		
	}
	
	/**
	 * Opens the search screen in return mode: searchInNewActivity false makes it finish with its
	 * bundle, and tab 2 makes it send the money keys too, though only the dates are read back
	 * here.
	 */
	private void selectTime() {
		Intent intent = new Intent();
		intent.setClass(context, SalesSearchActivity.class);
		intent.putExtra("showType", false);
		intent.putExtra("searchInNewActivity", false);
		intent.putExtra("currentTab", 2);
		// Request code 100 is the one onActivityResult checks for.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK for request 100 is ignored, so backing out of the picker
		// leaves the current list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Bundle bundle = data.getBundleExtra("data");
				if (null != bundle) {
					starttime = bundle.getString("starttime");
					endtime = bundle.getString("endtime");
					// Only the kept fragments get the new dates and reset their data; on tabs 1
					// and 3 the list stays as it is.
					if (currentTab == 0 || isDetail) {
						fragmentSalesJournal.setTime(starttime, endtime);
						fragmentSalesJournal.resetDatas();
					} else if (currentTab == 2) {
						fragmentSalesInvite.setTime(starttime, endtime);
						fragmentSalesInvite.resetDatas();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_adv:
			selectTime();
			break;
		case R.id.rl_state:
			selectState();
			break;
		default:
			break;
		}
	}
}
