/*
 * List adapter for the admin view of companies that use in-house training. getView inflates one
 * row and stores a Holder of its text views as the row's tag, and fillView writes one
 * InternalSearchModel into that holder as labelled text. Money and time values are scaled before
 * they are passed to Util.toFixed2. servicepercent is set from outside through setServicepercent
 * and is only printed in the fee label.
 */
package com.cms.peixun.modules.internaltraining.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.internaltraining.InternalSearchModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 运维，企业内训单位--适配器
 * 
 */

public class InternalAdminCompaniesAdapter extends BaseAdapter<InternalSearchModel, InternalAdminCompaniesAdapter.Holder> {
	List<InternalSearchModel> list = new ArrayList<>();
	// 技术服务费使用的百分比
	int servicepercent = 0;

	public InternalAdminCompaniesAdapter(Context context, List<InternalSearchModel> categoryList) {
		super(context, categoryList);
		this.list = categoryList;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View v = mInflater.inflate(R.layout.internal_admin_companies_item, null);

		holder.tv_CompanyName = (TextView) v.findViewById(R.id.tv_CompanyName);
		holder.tv_LeaderRealName = (TextView) v.findViewById(R.id.tv_LeaderRealName);
		holder.tv_Num = (TextView) v.findViewById(R.id.tv_Num);
		holder.tv_totalhour = (TextView) v.findViewById(R.id.tv_totalhour);
		holder.tv_totalmoney = (TextView) v.findViewById(R.id.tv_totalmoney);
		holder.tv_technicalservicefee = (TextView) v.findViewById(R.id.tv_technicalservicefee);
		holder.tv_ExpiredTime = (TextView) v.findViewById(R.id.tv_ExpiredTime);
		holder.tv_auditionclasstotalminutes = (TextView) v.findViewById(R.id.tv_auditionclasstotalminutes);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(Holder holder, InternalSearchModel item, final int position) {

		holder.tv_CompanyName.setText(item.CompanyName);// 单位名称

		String name = "";
		// With no leaders the name is empty; with several, the first name is followed by the
		// count, so three leaders give "A 等3人".
		if (item.LeadersList != null && item.LeadersList.size() > 0) {
			if (item.LeadersList.size() > 1) {
				name = item.LeadersList.get(0).RealName + " 等" + item.LeadersList.size() + "人";
			} else {
				name = item.LeadersList.get(0).RealName;
			}

		}
		holder.tv_LeaderRealName.setText("内训负责人：" + name);// 负责人
		holder.tv_Num.setText("培训班数(个)：" + item.PlanNum + " | 参训人数(个)：" + item.StudentNum);// 班数与人数
		holder.tv_totalhour.setText("培训总时长(人.时)：" + Util.toFixed2(item.TotalHour));
		// TotalMoney is divided by 100 and TechnicalServiceFee by 10000 before formatting; for
		// example, a fee of 123456 becomes 12.3456.
		holder.tv_totalmoney.setText("应付总费用(元)：" + Util.toFixed2(item.TotalMoney / 100));
		holder.tv_technicalservicefee.setText(
				"平台技术服务费(元)(" + servicepercent + "%)：" + Util.toFixed2(item.TechnicalServiceFee / 100.0 / 100.0));
		holder.tv_ExpiredTime.setText("内训服务有效期：" + item.ExpiredTime);
		// Minutes are divided by 45, so 90 becomes 2 before formatting.
		holder.tv_auditionclasstotalminutes
				.setText("预审核开班总时长(人.时)：" + Util.toFixed2(item.AuditionClassTotalMinutes / 45));

	}

	public void setServicepercent(int servicepercent) {
		this.servicepercent = servicepercent;
	}

	/**
	 * Keeps the row's views so fillView can set them without looking them up again.
	 */
	class Holder {

		TextView tv_CompanyName;// 单位
		TextView tv_LeaderRealName;
		TextView tv_Num;
		TextView tv_totalhour;
		TextView tv_totalmoney;
		TextView tv_technicalservicefee;
		TextView tv_ExpiredTime;
		TextView tv_auditionclasstotalminutes;

	}

}
