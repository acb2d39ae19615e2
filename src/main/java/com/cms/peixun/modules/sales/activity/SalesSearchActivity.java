/*
 * Collects search filters for the sales lists and hands them on as a Bundle under the "data"
 * extra: a date range, plus a type, a state or a sales-money bracket depending on the tab passed
 * in. onCreate reads the launch extras, and initView shows only the filter rows the tab uses. Each
 * row's click opens a bottom popup or a date dialog whose callback writes a field, and the search
 * click packs those fields. With searchInNewActivity true the bundle starts
 * SalesSearchResultActivity; otherwise it is returned with RESULT_OK and the screen finishes.
 */
package com.cms.peixun.modules.sales.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.widget.fragmentdialog.DialogSelectDate;
import com.cms.common.widget.UICommonPopwindow;
import com.cms.common.widget.UICommonPopwindow.OnConfirmListener;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.common.Util;

import java.util.Calendar;

/**
 * 营销搜索
 * 
 */
public class SalesSearchActivity extends BaseFragmentActivity implements OnClickListener {
	Context context = this;
	TextView tv_start_time, tv_end_time, tv_salesmoney;
	TextView tv_state, tv_type, tv_search;
	RelativeLayout rl_state, rl_salesmoney;
	RelativeLayout rl_type;
	TextView tv_time_tip;
	
	/**
	 * Filter values chosen in the popups; they stay 0 until a choice is confirmed, and only the
	 * ones matching currentTab are put in the result bundle.
	 */
	int type = 0;
	boolean showType = true;
	int state = 0;
	int beginsalesmoney = 0;//营销金额
	int endsalesmoney = 0;
	/**
	 * Read from the launch intent; the time picker in SalesSearchResultActivity passes false so
	 * the chosen dates come back through setResult instead of a new screen.
	 */
	boolean searchInNewActivity = true;//是否开启搜索结果界面
	/**
	 * Tab of the calling list: 0 sends type and state, 1 sends type, 2 sends the money bracket,
	 * and 3 only changes the time label; other values send only the dates.
	 */
	int currentTab = 0;
	int role = 0;
	LinearLayout rootview;
	/**
	 * Formatted dates sent with every search; an empty string means no date was picked on that
	 * side.
	 */
	String starttime = "";
	String endtime = "";

	/**
	 * Kept beside the strings so both pickers and the search click can compare instants; null
	 * until a date is picked, and a null side skips the order check.
	 */
	Calendar startCal = null;
	Calendar endCal = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_search);
		
		// Defaults apply when an extra is missing, so a bare launch behaves like tab 0 with the
		// type row shown and results opened in a new screen.
		currentTab = getIntent().getIntExtra("currentTab", 0);
		role = getIntent().getIntExtra("role", 0);
		showType = getIntent().getBooleanExtra("showType", true);
		searchInNewActivity = getIntent().getBooleanExtra("searchInNewActivity", true);
		initView();
	}
	
	private void initView() {
		rootview = (LinearLayout) findViewById(R.id.rootview);

		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state.setOnClickListener(this);
		
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		rl_state = (RelativeLayout) findViewById(R.id.rl_state);
		tv_type.setOnClickListener(this);
		
		rl_salesmoney = (RelativeLayout) findViewById(R.id.rl_salesmoney);
		tv_salesmoney = (TextView) findViewById(R.id.tv_salesmoney);
		tv_salesmoney.setOnClickListener(this);
		
		// Only the rows whose values the search click sends for this tab are shown; with showType
		// false, or any other tab, only the type row is hidden and the state and money rows keep
		// the visibility set in the layout.
		if (showType && currentTab == 0) {
			rl_type.setVisibility(View.VISIBLE);
			rl_state.setVisibility(View.VISIBLE);
			rl_salesmoney.setVisibility(View.GONE);
		} else if (showType && currentTab == 1) {
			rl_type.setVisibility(View.VISIBLE);
			rl_state.setVisibility(View.GONE);
			rl_salesmoney.setVisibility(View.GONE);
		} else if (showType && currentTab == 2) {
			// 营销金额
			rl_type.setVisibility(View.GONE);
			rl_state.setVisibility(View.GONE);
			rl_salesmoney.setVisibility(View.VISIBLE);
		} else {
			rl_type.setVisibility(View.GONE);
		}
		
		tv_time_tip = (TextView) findViewById(R.id.tv_time_tip);
		// Tab 3 only relabels the time range; the other rows are left as set above.
		if (currentTab == 3) {
			tv_time_tip.setText("购买时间");
		}
	}

	/**
	 * Options come from sales_type.json; confirming stores the pair's id in type, which the search
	 * click sends for tabs 0 and 1.
	 */
	private void selectType() {
		UICommonPopwindow popwindow = new UICommonPopwindow(context, "sales_type.json");
		popwindow.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onClick(NamePair pair) {// 确定
				if (null != pair) {
					tv_type.setText(pair.name);
				}
				type = pair.id;
			}
			@Override
			public void onChanged(String text) {// 选择时改变
			}
		});
		popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Same pattern as selectType, filling state from sales_state.json; state is sent only for tab
	 * 0.
	 */
	private void selectState() {
		UICommonPopwindow popwindow = new UICommonPopwindow(context, "sales_state.json");
		popwindow.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onClick(NamePair pair) {
				if (null != pair) {
					tv_state.setText(pair.name);
				}
				state = pair.id;
			}
			
			@Override
			public void onChanged(String text) {
			}
		});
		popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Maps the chosen bracket id to a lower and upper amount, for example id 3 sets 100000 and
	 * 200000; an id outside 1 to 7 leaves the previous pair, which is 0 and 0 if nothing was
	 * chosen before.
	 */
	private void selectSalesMoney() {
		UICommonPopwindow popwindow = new UICommonPopwindow(context, "sales_money.json");
		popwindow.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onClick(NamePair pair) {// 确定
				if (null != pair) {
					tv_salesmoney.setText(pair.name);
				}
//				1:[0-50000)	2:[50000-100000) 3:[100000-200000) 4:[200000-500000) 5:[500000-1000000) 6:[1000000-5000000) 7:[5000000-99999900)
				int pairId = pair.id;
				if (pairId == 1) {
					beginsalesmoney = 0;
					endsalesmoney = 50000;
				} else if (pairId == 2) {
					beginsalesmoney = 50000;
					endsalesmoney = 100000;
				} else if (pairId == 3) {
					beginsalesmoney = 100000;
					endsalesmoney = 200000;
				} else if (pairId == 4) {
					beginsalesmoney = 200000;
					endsalesmoney = 500000;
				} else if (pairId == 5) {
					beginsalesmoney = 500000;
					endsalesmoney = 1000000;
				} else if (pairId == 6) {
					beginsalesmoney = 1000000;
					endsalesmoney = 5000000;
				} else if (pairId == 7) {
					beginsalesmoney = 5000000;
					endsalesmoney = 99999900;
				}
			}
			@Override
			public void onChanged(String text) {// 选择时改变
			}
		});
		popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_time:
			// The picked date becomes startCal only if it is not after endCal, so an equal start
			// and end pass; a rejected date shows a toast and keeps the old start and label.
			DialogSelectDate.getInstance("", null, null, null,
					new DialogSelectDate.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(Calendar submitCal) {
							if (null != submitCal && null != endCal) {
								long submitMillis = submitCal.getTime().getTime();
								long endMillis = endCal.getTime().getTime();
								if (submitMillis > endMillis) {
									Toast.makeText(context, "开始时间应小于结束时间", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
							startCal = submitCal;
							starttime = Util.getDate(startCal);
							tv_start_time.setText(starttime);
						}
					}).show(getSupportFragmentManager(), "");
			break;
		case R.id.tv_end_time://选择结束时间
			// Mirror of the start picker: the new end is refused if it falls before startCal.
			DialogSelectDate.getInstance("", null, null, null,
					new DialogSelectDate.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(Calendar submitCal) {
							if (null != startCal && null != submitCal) {
								long startMillis = startCal.getTime().getTime();
								long submitMillis = submitCal.getTime().getTime();
								if (startMillis > submitMillis) {
									Toast.makeText(context, "结束时间应大于开始时间", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
							endCal = submitCal;
							endtime = Util.getDate(endCal);
							tv_end_time.setText(endtime);
						}
					}).show(getSupportFragmentManager(), "");
			break;
		case R.id.tv_search:// 搜索
			Bundle bundle = new Bundle();
			bundle.putString("starttime", starttime);
			bundle.putString("endtime", endtime);
			// The order is checked again before anything is sent, so a search never leaves with
			// the start later than the end; if either date is missing the check is skipped.
			if (null != startCal && null != endCal) {
				long startMillis = startCal.getTime().getTime();
				long submitMillis = endCal.getTime().getTime();
				if (startMillis > submitMillis) {
					Toast.makeText(context, "结束时间应大于开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (currentTab == 0) {// 交易单
				bundle.putInt("type", type);
				bundle.putInt("state", state);
			} else if (currentTab == 1) {// 项目
				bundle.putInt("type", type);
			} else if (currentTab == 2) {// 客户
				bundle.putInt("beginsalesmoney", beginsalesmoney);
				bundle.putInt("endsalesmoney", endsalesmoney);
			}
			// currentTab and role always go along, because the result screen picks its fragment
			// from currentTab and reads the filter keys by the same tab rules used above.
			bundle.putInt("currentTab", currentTab);
			bundle.putInt("role", role);

			Intent intent = new Intent();
			intent.putExtra("data", bundle);
			// The new screen is pushed on top of this one; the other branch returns the bundle to
			// the caller, which reads it in onActivityResult.
			if (searchInNewActivity) {
				intent.setClass(context, SalesSearchResultActivity.class);
				startActivity(intent);
			} else {
				intent.putExtra("data", bundle);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.tv_type:// 选择类型
			selectType();
			break;
		case R.id.tv_state:// 选择状态
			selectState();
			break;
		case R.id.tv_salesmoney:// 选择营销金额
			selectSalesMoney();
			break;
		default:
			break;
		}
	}
	
}
