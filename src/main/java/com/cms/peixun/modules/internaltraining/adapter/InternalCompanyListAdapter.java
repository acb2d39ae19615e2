/*
 * List adapter for the training classes of one company in the admin view. getView inflates a row
 * and tags it with a Holder, and fillView fills that holder from an ElectricityPlanInfoModel. The
 * status badge depends on PlanStatus: classes with status 1 take their text and colour from the
 * begin and end dates through Util.getState, and other statuses use fixed labels.
 */
package com.cms.peixun.modules.internaltraining.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanInfoModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 运维，企业内训单位 内训班列表-适配器
 * 
 */

public class InternalCompanyListAdapter extends BaseAdapter<ElectricityPlanInfoModel, InternalCompanyListAdapter.Holder> {
	List<ElectricityPlanInfoModel> list = new ArrayList<>();

	public InternalCompanyListAdapter(Context context, List<ElectricityPlanInfoModel> categoryList) {
		super(context, categoryList);
		this.list = categoryList;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View v = mInflater.inflate(R.layout.internal_companylist_item, null);

		holder.tv_plan_title = (TextView) v.findViewById(R.id.tv_plan_title);
		holder.tv_headmasterrealname = (TextView) v.findViewById(R.id.tv_headmasterrealname);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
		holder.tv_usernums = (TextView) v.findViewById(R.id.tv_usernums);
		holder.tv_totalhour = (TextView) v.findViewById(R.id.tv_totalhour);
		holder.tv_state = (TextView) v.findViewById(R.id.tv_state);
		holder.tv_organchargingstandard = (TextView) v.findViewById(R.id.tv_organchargingstandard);
		holder.tv_totalmoney = (TextView) v.findViewById(R.id.tv_totalmoney);
		holder.tv_technicalservicefee = (TextView) v.findViewById(R.id.tv_technicalservicefee);
		holder.tv_planstatus = (TextView) v.findViewById(R.id.tv_planstatus);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(Holder holder, ElectricityPlanInfoModel item, final int position) {

		// The plan id is made into a string for Util.getFormatId, and the result is wrapped as
		// [PX...] ahead of the title.
		holder.tv_plan_title.setText("[PX" + Util.getFormatId(item.PlanId + "") + "]" + item.Title);// 课程标题

		holder.tv_headmasterrealname.setText("班主任：" + item.HeadmasterRealName);
		holder.tv_time.setText("培训周期：" + item.BeginTime + "至" + item.EndTime);
		holder.tv_usernums.setText("参训人数(个)：" + item.UserNums);
		holder.tv_totalhour.setText("培训总时长(人.时)：" + item.TotalHour);

		// Util.getState returns a JSON string with state and stateText; an empty string leaves
		// tv_state as it was.
		String state = com.cms.peixun.common.Util.getState(item.BeginTime, item.EndTime);
		if (!TextUtils.isEmpty(state)) {
			JSONObject sObj = JSON.parseObject(state);
			int stateCode = sObj.getInteger("state");
			String stateTx = sObj.getString("stateText");
			if (item.PlanStatus == 1) {
				holder.tv_state.setText(stateTx);// 显示培训状态
				String color = Util.getManageStateColor(stateCode);
				holder.tv_state.setBackgroundDrawable(Util.getManagetStateColorDrawable(mContext, color));// 设置背景颜色
			} else {
				// 0 shows 创建中, 3 shows 审核中, and any other value besides 1 shows 已取消, each with a
				// matching colour key.
				holder.tv_state.setText(item.PlanStatus == 0 ? "创建中" : (item.PlanStatus == 3 ? "审核中" : "已取消"));
				String color = (item.PlanStatus == 0 ? "chuangjianzhong" : (item.PlanStatus == 3 ? "shenhezhong" : "yiquxiao"));
				holder.tv_state.setBackgroundDrawable(Util.getManagetStateColorDrawable(mContext, color));// 设置背景颜色
			}

		}
		// The amounts are scaled differently: the charging standard is divided by 100, the total
		// money is shown as stored, and the service fee is divided by 10000, so a fee of 50000
		// becomes 5 before formatting.
		holder.tv_organchargingstandard.setText("收费标准：" + Util.toFixed2(item.OrganChargingStandard / 100) + "元");
		holder.tv_totalmoney.setText("应付总费用(元)：" + com.cms.peixun.common.Util.toFixed2(item.TotalMoney));
		holder.tv_technicalservicefee.setText("平台技术服务费(元)：" + com.cms.peixun.common.Util.toFixed2(item.TechnicalServiceFee / 100.0 / 100.0));
		// Only PlanStatus 3 reads as awaiting review; every other value, including 0, reads as
		// reviewed.
		holder.tv_planstatus.setText("开班审核：" + (item.PlanStatus == 3 ? "待审核" : "已审核"));
	

	}

	/**
	 * Keeps the row's views so fillView can set them without looking them up again.
	 */
	class Holder {

		TextView tv_plan_title;
		TextView tv_headmasterrealname;
		TextView tv_time;
		TextView tv_totalhour;
		TextView tv_usernums;
		TextView tv_state;
		TextView tv_organchargingstandard;
		TextView tv_totalmoney;
		TextView tv_technicalservicefee;
		TextView tv_planstatus;
	}

}
