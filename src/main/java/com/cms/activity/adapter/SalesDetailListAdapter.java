/*
 * Renders the rows of a sales statistics list. Each row's layout depends on three pieces of
 * adapter state, all set through setters before rows are filled: the viewer's role string, the
 * selected tab number and a detail flag. getView inflates the shared row layout and stores a
 * Holder as its tag. fillView shows a summary header only on row 0, built from the
 * SalesDetailHeader, then hands the row's object to one of four builders. Each builder casts the
 * object to the model it expects, clears ll_detail and fills a freshly inflated sub-layout, adding
 * TextViews and divider lines in code.
 */
package com.cms.activity.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesBuyUserDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesDetailBean;
import com.cms.peixun.bean.salesdetail.SalesDetailHeader;
import com.cms.peixun.bean.salesdetail.SalesProjectDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesUserDiaryModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class SalesDetailListAdapter extends
		BaseAdapter<Object, SalesDetailListAdapter.Holder> {
	/**
	 * When true, tabs 0, 1 and 2 all render through detailView instead of their summary builders;
	 * tab 3 keeps buyView but switches it to its detail layout.
	 */
	boolean isDetail = false;
	/**
	 * Compared against fixed role strings such as "专家", "推介员" and "助理". It must be set before any
	 * row is filled, because the builders call role.equals and a null here throws inside fillView.
	 */
	String role;
	/**
	 * Tab index 0 to 3 that picks both the header wording and the builder for each row. With
	 * isDetail false, any other value leaves the row body empty apart from the header.
	 */
	int currentTab;
	/**
	 * Read only when position 0 is filled. It must be set by then, or the header code throws and
	 * the catch leaves the header half written.
	 */
	SalesDetailHeader headData; // 列表头部数据
	Util utils = new Util();

	public void setDetail(boolean detail) {
		isDetail = detail;
	}

	public SalesDetailListAdapter(Context context, List<Object> list) {
		super(context, list);

	}

	/**
	 * Inflates a new row from activity_salesdetail_list_item on every call and caches its header
	 * TextViews and the ll_detail container in a Holder stored as the view's tag; no row-specific
	 * data is written here.
	 */
	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View convertView = mInflater.inflate(
				R.layout.activity_salesdetail_list_item, null);
		holder.header = (LinearLayout) convertView.findViewById(R.id.header);
		holder.tv_header_time = (TextView) convertView
				.findViewById(R.id.tv_header_time);
		holder.tv_header_salemoney = (TextView) convertView
				.findViewById(R.id.tv_header_salemoney);
		holder.tv_percentmoney = (TextView) convertView
				.findViewById(R.id.tv_percentmoney);
		holder.tv_expendmoney = (TextView) convertView
				.findViewById(R.id.tv_expendmoney);
		holder.tv_balancemoney = (TextView) convertView
				.findViewById(R.id.tv_balancemoney);
		holder.tv_notbalancemoney = (TextView) convertView
				.findViewById(R.id.tv_notbalancemoney);
		holder.tv_left_tip = (TextView) convertView
				.findViewById(R.id.tv_left_tip);
		holder.tv_right_tip = (TextView) convertView
				.findViewById(R.id.tv_right_tip);
		holder.header = (LinearLayout) convertView.findViewById(R.id.header);

		holder.ll_detail = (LinearLayout) convertView
				.findViewById(R.id.ll_detail);

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Builds the row in two stages: the header block for position 0, then the body chosen by
	 * currentTab and isDetail. Any exception is printed and swallowed, so a row may end up partly
	 * filled rather than crashing the list. One example is a ClassCastException when the list
	 * holds a model type that does not match the current tab.
	 */
	@Override
	protected void fillView(Holder holder, Object obj, int position) {
		try {

			// Only the first row carries the summary header; all other rows hide it, so the header
			// scrolls away with the first item.
			if (position == 0) {
				holder.header.setVisibility(View.VISIBLE);
				// Experts on tabs 0 and 1 get the full overall statistics in the else branch;
				// every other role, and experts on other tabs, come through here. Example: tab 0
				// with role "推介员" enters because the role test is true.
				if ((currentTab != 0 && currentTab != 1)
						|| !role.equals("专家")) {
					// Tab 3 gets a date-range purchase header in the else branch; every other tab
					// shows sales totals here.
					if (currentTab != 3) {
						holder.tv_header_time.setText("销售总金额（元）");
						holder.tv_header_salemoney.setText(utils
								.getDecimal2(headData.getSalemoney()));

						// The four checks below run in sequence, and later ones overwrite what
						// earlier ones set. Take a role other than "推介员" on tab 0: this block
						// shows the right tip and hides the left. The next block then makes the
						// left tip visible again and hides the right, so the left net-income tip
						// is what finally shows.
						if (currentTab != 2 && !role.equals("推介员")) {
							holder.tv_right_tip.setText("佣金支出总金额（元）");
							holder.tv_left_tip.setVisibility(View.GONE);
							// Commission paid is total sales minus percentmoney. For salemoney 100
							// and percentmoney 70, the value passed to getDecimal2 is 30.
							holder.tv_expendmoney.setText(utils
									.getDecimal2(headData.getSalemoney()
											- headData.getPercentmoney()));
							holder.tv_percentmoney.setVisibility(View.GONE);
							holder.tv_notbalancemoney.setText("（其中助理佣金"
									+ utils.getDecimal2(headData
											.getAssistantmoney()));
							holder.tv_balancemoney.setVisibility(View.GONE);
						}
						// Holds for every tab except 2 when the role is not "推介员".
						if ((currentTab != 2 || currentTab == 1)
								&& !role.equals("推介员")) {
							holder.tv_left_tip.setText("我的净收入（元）");
							holder.tv_left_tip.setVisibility(View.VISIBLE);
							holder.tv_percentmoney.setVisibility(View.VISIBLE);
							holder.tv_balancemoney.setVisibility(View.VISIBLE);
							holder.tv_right_tip.setVisibility(View.GONE);
						}
						if (currentTab == 2 && !role.equals("推介员")) {
							holder.tv_left_tip.setText("为我带来的净收入总金额（元）");
							holder.tv_right_tip.setVisibility(View.GONE);
						}
						// Promoters get commission wording instead of net income: on tab 2 the sum
						// is what others brought them, otherwise what they earned.
						if (role.equals("推介员")) {
							if (currentTab == 2) {
								holder.tv_left_tip.setText("为我带来的佣金总金额（元）");
							} else {
								holder.tv_left_tip.setText("所得佣金总金额（元）");
							}
							holder.tv_right_tip.setVisibility(View.GONE);
						}
						holder.tv_percentmoney.setText(utils
								.getDecimal2(headData.getPercentmoney()));
						holder.tv_balancemoney.setText("（其中已结算"
								+ utils.getDecimal2(headData.getBalancemoney())
								+ "，待结算"
								+ utils.getDecimal2(headData.getNotbalancemoney()));
						// Whatever the checks above set, expendmoney and notbalancemoney end
						// hidden on this path. Only the sales total, percentmoney and the
						// settled/unsettled line remain.
						holder.tv_expendmoney.setVisibility(View.GONE);
						holder.tv_notbalancemoney.setVisibility(View.GONE);
					} else {
						String time = "";
						// An empty end time means an open range, giving "自<begin>至今"; otherwise
						// both dates frame the label.
						if (TextUtils.isEmpty(headData.getEndtime())) {
							time = "自" + headData.getBegintime() + "至今";
						} else {
							time = headData.getBegintime() + "至"
									+ headData.getEndtime() + "之间购买总金额（元）";
						}

						holder.tv_header_time.setText(time);
						holder.tv_header_salemoney.setText(utils
								.getDecimal2(headData.getSalemoney()));
						// Assistants see assistantmoney under commission wording; every other role
						// sees percentmoney under net-income wording.
						holder.tv_left_tip.setText("为我带来的"
								+ (role.equals("助理") ? "佣金" : "净收入") + "总额（元）");
						if (!role.equals("助理")) {
							holder.tv_percentmoney.setText(utils
									.getDecimal2(headData.getPercentmoney()));
						} else {
							holder.tv_percentmoney.setText(utils
									.getDecimal2(headData.getAssistantmoney()));
						}
					}
				} else { // 专家 总统计
					// Expert overview that fills every header field. Commission spent is derived
					// as salemoney minus percentmoney (e.g. 200 minus 150 gives 50), with the
					// assistant share and the settled/unsettled split beside it.
					String text = "";
					if (TextUtils.isEmpty(headData.getEndtime())) {
						text = "自" + headData.getBegintime() + "至今";
					} else {
						text = headData.getBegintime() + "至"
								+ headData.getEndtime() + "之间销售总金额（元）";
					}
					holder.tv_header_time.setText(text);
					holder.tv_header_salemoney.setText(utils
							.getDecimal2(headData.getSalemoney()));
					holder.tv_percentmoney.setText(utils
							.getDecimal2(headData.getPercentmoney()));
					String balanceText = "（已结算"
							+ utils.getDecimal2(headData.getBalancemoney())
							+ ",待结算"
							+ utils.getDecimal2(headData
									.getNotbalancemoney()) + ")";

					String expendMoneyText = utils.getDecimal2(headData
							.getSalemoney()
							- headData.getPercentmoney());

					String assistantMoneyText = "（其中助理佣金"
							+ utils.getDecimal2(headData
									.getAssistantmoney()) + ")";

					holder.tv_expendmoney.setText(expendMoneyText);
					holder.tv_balancemoney.setText(balanceText);
					holder.tv_notbalancemoney.setText(assistantMoneyText);
					holder.tv_left_tip.setText("我的净收入（元）");
					holder.tv_right_tip.setText("佣金支出总金额（元）");
				}
			} else {
				holder.header.setVisibility(View.GONE);
			}

			// At most one builder runs per row. With isDetail set, tabs 0 to 2 all use the
			// per-sale detail view, while tab 3 always goes to buyView whatever isDetail is.
			if (currentTab == 0 || (isDetail && currentTab != 3)) {
				detailView(holder, obj); // 专家 助理销售明细
			}
			if (currentTab == 1 && !isDetail) {
				projectView(holder, obj); // 专家 按项目
			}
			if (currentTab == 2 && !isDetail) {
				managerView(holder, obj); // 管理层 按推介员
			}
			if (currentTab == 3) {
				buyView(holder, obj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户视图
	 */
	private void buyView(Holder holder, Object obj) {
		// Fills a buyer row from SalesBuyUserDiaryModel. Both modes inflate the same buy layout
		// but use different views in it. The summary mode writes into fixed TextViews. The detail
		// mode writes the row number into tv_notdetail_num and appends generated TextViews to
		// ll_notdetail_content.
		SalesBuyUserDiaryModel bean = (SalesBuyUserDiaryModel) obj;
		// Clearing first keeps a reused row from stacking an old body under the new one; every
		// builder starts this way.
		holder.ll_detail.removeAllViews();
		View detialView;
		if (!isDetail) {
			detialView = mInflater.inflate(
					R.layout.activity_salesdetail_list_item_buy, null);
			TextView tv_num = (TextView) detialView.findViewById(R.id.tv_num);
			tv_num.setText("序号：" + bean.rowid);

			TextView tv_income_money = (TextView) detialView
					.findViewById(R.id.tv_income_money);
			tv_income_money
					.setText("为我带来的净收入金额：" + utils.getDecimal2(bean.teachermoney));

			ImageView iv_avatar = (ImageView) detialView
					.findViewById(R.id.iv_avatar);
			String httpSource = Constants.getHttpBase(mContext);
			// The avatar path from the model is appended to the base address from
			// Constants.getHttpBase, so bean.avatar is expected to be a relative path.
			String url = httpSource + bean.avatar;
			ImageLoader.getInstance().displayImage(url, iv_avatar);

			TextView tv_buy_username = (TextView) detialView
					.findViewById(R.id.tv_buy_username);
			tv_buy_username.setText("购买人：" + bean.realname);

			TextView tv_buy_money = (TextView) detialView
					.findViewById(R.id.tv_buy_money);
			tv_buy_money.setText("购买总金额：" + utils.getDecimal2(bean.salemoney));

			TextView tv_buy_num = (TextView) detialView
					.findViewById(R.id.tv_buy_num);
			tv_buy_num.setText("购买数量：" + bean.salenums);

			TextView tv_todetail = (TextView) detialView
					.findViewById(R.id.tv_todetail);
			// The details link only shows a short toast.
			tv_todetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "查看详情", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			detialView = mInflater.inflate(
					R.layout.activity_salesdetail_list_item_buy, null);
			TextView tv_num = (TextView) detialView
					.findViewById(R.id.tv_notdetail_num);
			tv_num.setText("序号" + bean.rowid);
			LinearLayout ll_notdetail_content = (LinearLayout) detialView
					.findViewById(R.id.ll_notdetail_content);
			// Both labels show bean.salemoney; only the wording differs between experts and other
			// roles.
			if (role.equals("专家")) {
				TextView incomeText = new TextView(mContext);
				incomeText.setText("为我带来的净收入总金额：" + utils.getDecimal2(bean.salemoney));
				incomeText.setPadding(50, 20, 20, 0);
				ll_notdetail_content.addView(incomeText);
			} else {
				TextView commissionText = new TextView(mContext);
				commissionText.setText("为我带来的佣金：" + utils.getDecimal2(bean.salemoney));
				commissionText.setPadding(50, 20, 20, 0);
				ll_notdetail_content.addView(commissionText);
			}

			TextView sellerLabel = new TextView(mContext);
			sellerLabel.setText("销售人");
			sellerLabel.setPadding(50, 20, 20, 0);
			ll_notdetail_content.addView(sellerLabel);

			TextView buyTimeText = new TextView(mContext);
			buyTimeText.setText("购买时间：" + bean.begintime);
			buyTimeText.setPadding(50, 20, 20, 0);
			ll_notdetail_content.addView(buyTimeText);
		}
		holder.ll_detail.addView(detialView);
	}

	/**
	 * 管理层
	 */
	private void managerView(Holder holder, Object obj) {
		// Fills a tab-2 row from SalesUserDiaryModel into the project layout. Experts see
		// per-promoter totals, with commission derived as salemoney minus teachermoney (e.g. 500
		// minus 350 gives 150 passed to getDecimal2). Other roles see the project owner, their
		// commission from percentmoney, the sales total and the count. Some amounts here are
		// concatenated directly instead of going through getDecimal2.
		SalesUserDiaryModel bean = (SalesUserDiaryModel) obj;
		holder.ll_detail.removeAllViews();
		View detialView = mInflater.inflate(
				R.layout.activity_salesdetail_list_item_project, null);
		LinearLayout ll_item_detail_content = (LinearLayout) detialView
				.findViewById(R.id.ll_item_detail_content);

		TextView tv_num = (TextView) detialView.findViewById(R.id.tv_num);
		tv_num.setText("序号" + bean.rowid);
		if (role.equals("专家")) {
			TextView incomeText = new TextView(mContext);
			incomeText.setText("为我带来的净收入金额：" + bean.teachermoney);
			incomeText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(incomeText);

			TextView promoterText = new TextView(mContext);
			promoterText.setText("推介员：" + bean.realname);
			promoterText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(promoterText);

			TextView saleMoneyText = new TextView(mContext);
			saleMoneyText.setText("累计销售总额：" + bean.salemoney);
			saleMoneyText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(saleMoneyText);

			TextView commissionText = new TextView(mContext);
			commissionText.setText("佣金总额：" + utils.getDecimal2(bean.salemoney - bean.teachermoney));
			commissionText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(commissionText);
		} else {
			TextView ownerText = new TextView(mContext);
			ownerText.setText("项目所有者：" + bean.realname);
			ownerText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(ownerText);

			TextView commissionText = new TextView(mContext);
			commissionText.setText("为我带来佣金总金额：" + bean.percentmoney);

			commissionText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(commissionText);

			TextView saleMoneyText = new TextView(mContext);
			saleMoneyText.setText("销售总金额：" + bean.salemoney);
			saleMoneyText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(saleMoneyText);

			TextView saleCountText = new TextView(mContext);
			saleCountText.setText("销售数量：" + bean.salenums);
			saleCountText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(saleCountText);
		}

		// The divider from getLineView separates the figures from the update time.
		View line = getLineView();
		ll_item_detail_content.addView(line);

		TextView tv_updateDtime = new TextView(mContext);
		tv_updateDtime.setText("更新时间：" + bean.updatetime);
		tv_updateDtime.setPadding(50, 20, 20, 20);
		ll_item_detail_content.addView(tv_updateDtime);

		holder.ll_detail.addView(detialView);

	}

	/**
	 * 项目
	 */
	private void projectView(Holder holder, Object obj) {
		// Fills a tab-1 project row from SalesProjectDiaryModel. The order is: blue title,
		// role-specific amounts, settled and unsettled amounts, a divider, sales total and count,
		// a second divider, then the update time. Only experts and promoters get the role block;
		// any other role goes straight to the settlement lines.
		SalesProjectDiaryModel bean = (SalesProjectDiaryModel) obj;
		holder.ll_detail.removeAllViews();
		View detialView = mInflater.inflate(
				R.layout.activity_salesdetail_list_item_project, null);
		LinearLayout ll_item_detail_content = (LinearLayout) detialView
				.findViewById(R.id.ll_item_detail_content);

		TextView tv_num = (TextView) detialView.findViewById(R.id.tv_num);
		tv_num.setText("序号" + bean.rowid);

		// 项目名称标签
		TextView projectname = new TextView(mContext);
		// Promoters see the fixed suffix "正常" after the project title; other roles see the title
		// alone.
		projectname.setText(bean.title + (role.equals("推介员") ? "正常" : ""));
		projectname.setTextColor(mContext.getResources().getColor(
				R.color.color_blue));
		projectname.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(projectname);

		if (role.equals("专家")) {
			TextView incomeText = new TextView(mContext);
			// An expert's commission spent is salemoney minus teachermoney, e.g. 80 minus 60 gives
			// 20.
			incomeText.setText("我的净收入总金额：" + utils.getDecimal2(bean.teachermoney));
			incomeText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(incomeText);

			TextView commissionText = new TextView(mContext);
			commissionText.setText("佣金支出总金额："
					+ utils.getDecimal2(bean.salemoney - bean.teachermoney));
			commissionText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(commissionText);
		} else if (role.equals("推介员")) {
			TextView commissionText = new TextView(mContext);
			commissionText.setText("所得佣金总金额：" + utils.getDecimal2(bean.percentmoney));
			commissionText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(commissionText);
		}

		TextView leftMoney = new TextView(mContext);
		leftMoney.setText("已结算金额：" + utils.getDecimal2(bean.balancemoney));
		leftMoney.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(leftMoney);

		TextView rightNotMoney = new TextView(mContext);
		rightNotMoney.setText("待结算金额：" + utils.getDecimal2(bean.notbalancemoney));
		rightNotMoney.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(rightNotMoney);

		// The owner name is added only for promoters, after the settlement lines.
		if (role.equals("推介员")) {
			TextView ownerText = new TextView(mContext);
			ownerText.setText("项目所有者：" + bean.realname);
			ownerText.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(ownerText);
		}

		View line = getLineView();
		ll_item_detail_content.addView(line);

		TextView tv_saleTotal = new TextView(mContext);
		tv_saleTotal.setText("销售总金额：" + utils.getDecimal2(bean.salemoney));
		tv_saleTotal.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(tv_saleTotal);

		TextView tv_saleNumber = new TextView(mContext);
		tv_saleNumber.setText("销售数量：" + bean.salenums);
		tv_saleNumber.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(tv_saleNumber);

		View line2 = getLineView();
		ll_item_detail_content.addView(line2);
		TextView tv_updateDtime = new TextView(mContext);
		tv_updateDtime.setText("更新时间：" + bean.updatetime);
		tv_updateDtime.setPadding(50, 20, 20, 20);
		ll_item_detail_content.addView(tv_updateDtime);

		holder.ll_detail.addView(detialView);

	}

	/**
	 * 明细视图
	 */
	private void detailView(Holder holder, Object obj) {
		// Fills a per-sale row from SalesDetailBean. The order is: title and amount, role-specific
		// money lines, sellers, buyer, extra expert figures for assistants, then settlement time
		// and status in fixed views of the detail layout. Experts on tab 2 see only what the sale
		// brought them. On other tabs they see net income, commission spent (salemoney minus
		// money) and the assistant share.
		SalesDetailBean bean = (SalesDetailBean) obj;
		holder.ll_detail.removeAllViews();

		View detialView = mInflater.inflate(
				R.layout.activity_salesdetail_list_item_detail, null);

		LinearLayout ll_item_detail_content = (LinearLayout) detialView
				.findViewById(R.id.ll_item_detail_content);

		TextView tv_sale_time = (TextView) detialView
				.findViewById(R.id.tv_sale_time);
		tv_sale_time.setText("销售时间： " + bean.createtime);

		TextView tv_num = (TextView) detialView.findViewById(R.id.tv_num);
		tv_num.setText("序号" + bean.rowid);

		// 销售项目名称
		TextView projectname = new TextView(mContext);
		// Html.fromHtml renders the font tag, so only the title part is coloured.
		projectname.setText(Html
				.fromHtml("销售项目：<font color='#03A9F4'>" + bean.title + "</font>"));
		projectname.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(projectname);

		// 销售总金额
		TextView salemoney = new TextView(mContext);
		salemoney.setText("销售金额：" + utils.getDecimal2(bean.salemoney));
		salemoney.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(salemoney);

		if (role.equals("专家")) { // 专家 我的净收入 佣金支出总金额 其中助理佣金
			if (currentTab == 2) {
				TextView moneyTotal = new TextView(mContext);
				moneyTotal.setText("为我带来的净收入金额：" + bean.money);
				moneyTotal.setPadding(50, 20, 20, 0);
				ll_item_detail_content.addView(moneyTotal);
			} else {
				TextView income = new TextView(mContext);
				income.setText("我的净收入：" + utils.getDecimal2(bean.money));
				income.setPadding(50, 20, 20, 0);
				ll_item_detail_content.addView(income);

				TextView outlayTotal = new TextView(mContext);
				outlayTotal.setText(Html
						.fromHtml("佣金支出总金额："
								+ utils.getDecimal2(bean.salemoney - bean.money)
								+ "<font color='#03A9F4'>详情</font>"));
				outlayTotal.setPadding(50, 20, 20, 0);
				ll_item_detail_content.addView(outlayTotal);

				TextView bonusMoney = new TextView(mContext);
				bonusMoney.setText("其中助理佣金金额："
						+ (bean.assistantmoney == 0 ? "0.00" : utils
								.getDecimal2(bean.assistantmoney)));
				bonusMoney.setPadding(50, 20, 20, 0);
				ll_item_detail_content.addView(bonusMoney);
			}
		} else if (role.equals("推介员")) { // 推介员 所得佣金金额
			TextView bonusMoney = new TextView(mContext);
			bonusMoney.setText("所得佣金金额：" + utils.getDecimal2(bean.money));
			bonusMoney.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(bonusMoney);
		} else if (role.equals("助理")) {
			TextView tv_moneyTotal = new TextView(mContext);
			tv_moneyTotal.setText("为我带来的净收入金额：" + utils.getDecimal2(bean.money));
			tv_moneyTotal.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(tv_moneyTotal);

		}

		// 销售人：各参与者的姓名和角色，以空格分隔
		StringBuffer sb = new StringBuffer();
		// Each participant adds its name, then its role, then a space; e.g. one map with realname
		// A and role B gives "AB ". Missing keys are skipped, and a null or empty list leaves the
		// seller text empty.
		if (bean.userandrole != null && bean.userandrole.size() > 0) {
			for (int i = 0; i < bean.userandrole.size(); i++) {
				HashMap<String, String> map = bean.userandrole.get(i);
				if (map.containsKey("realname")) {
					sb.append(map.get("realname"));
				}
				if (map.containsKey("role")) {
					sb.append(map.get("role"));
				}
				sb.append(" ");
			}
		}

		TextView tv_saler = new TextView(mContext);
		tv_saler.setText("销售人" + sb.toString());
		tv_saler.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(tv_saler);

		TextView tv_buer = new TextView(mContext);
		tv_buer.setText("购买人" + bean.buyusername);
		tv_buer.setPadding(50, 20, 20, 0);
		ll_item_detail_content.addView(tv_buer);

		// Assistants also see the expert's side: expertsMoney, and the commission the expert paid,
		// computed as salemoney minus expertsMoney.
		if (role.equals("助理")) {
			TextView tv_helpMoneyTotal = new TextView(mContext);
			tv_helpMoneyTotal.setText("专家的净收入：" + utils.getDecimal2(bean.expertsMoney));
			tv_helpMoneyTotal.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(tv_helpMoneyTotal);

			TextView tv_expertoutlayTotal = new TextView(mContext);
			tv_expertoutlayTotal.setText("专家支出佣金总额："
					+ utils.getDecimal2(bean.salemoney - bean.expertsMoney));
			tv_expertoutlayTotal.setPadding(50, 20, 20, 0);
			ll_item_detail_content.addView(tv_expertoutlayTotal);
		}

		View line = getLineView();
		ll_item_detail_content.addView(line);

		TextView tv_endtime = (TextView) detialView
				.findViewById(R.id.tv_endtime);

		TextView tv_state = (TextView) detialView.findViewById(R.id.tv_state);
		// The settlement time appears only when isbalance is true, otherwise a dash; the status
		// text switches between settled and pending on the same flag.
		tv_endtime.setText("结算时间："
				+ (bean.isbalance == true ? bean.balancetime : "-"));
		tv_state.setText(bean.isbalance == true ? "已结算" : "待结算");
		holder.ll_detail.addView(detialView);
	}

	/**
	 * 创建line
	 */
	private View getLineView() {
		// Builds a grey, 3-pixel-high, full-width divider with 50-pixel side margins. Each call
		// returns a fresh View, since a view can sit in only one parent.
		View line = new View(mContext);
		line.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 3);
		params.setMargins(50, 10, 50, 10);
		line.setLayoutParams(params);
		return line;
	}

	/**
	 * 获取列表头部数据
	 */
	public SalesDetailHeader getHeader() {
		return headData;
	}

	/**
	 * Must be called before row 0 is filled, since fillView reads headData for that row.
	 */
	public void setHeader(SalesDetailHeader header) {
		this.headData = header;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * The tab decides which model type fillView casts each item to, so the list contents must
	 * match the tab before rows are refreshed.
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	/**
	 * Caches the views getView finds so fillView can write to them without looking them up again.
	 * header holds the summary block, and ll_detail receives each builder's sub-layout.
	 */
	class Holder {
		TextView tv_header_time;
		TextView tv_header_salemoney;
		TextView tv_percentmoney;
		TextView tv_expendmoney;
		TextView tv_balancemoney;
		TextView tv_notbalancemoney;
		TextView tv_left_tip;
		TextView tv_right_tip;
		LinearLayout header;
		LinearLayout ll_detail;
	}
}
