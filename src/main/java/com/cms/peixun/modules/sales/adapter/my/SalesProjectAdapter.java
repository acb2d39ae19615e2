/*
 * Shows a list of sales project summaries in a list adapter. getView inflates an empty row and
 * caches its text views in a Holder set as the view tag, and fillView writes one
 * SalesProjectDiaryModel into them. The role set through setRole picks which income fields are
 * visible and filled. A tap on a row's detail view passes that row's model to the listener set
 * through setOnDetailClickListener.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesProjectDiaryModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class SalesProjectAdapter extends
		BaseAdapter<SalesProjectDiaryModel, SalesProjectAdapter.Holder> {

	List<SalesProjectDiaryModel> list = new ArrayList<>();
	/**
	 * The listener may stay null; clicks are then ignored. It is read when the click happens, not
	 * when the row is filled.
	 */
	OnDetailClickListener onDetailClickListener;
	int role = 0;
	public SalesProjectAdapter(Context context,
			List<SalesProjectDiaryModel> list) {
		super(context, list);
		
	}
	
	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.sales_my_project_adapter, null);
		holder.tv_sale_title = (TextView) view.findViewById(R.id.tv_sale_title);
		holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
		holder.tv_sale_money = (TextView) view.findViewById(R.id.tv_sale_money);
		holder.tv_sale_num = (TextView) view.findViewById(R.id.tv_sale_num);
		holder.tv_my_teacher_income = (TextView) view.findViewById(R.id.tv_my_teacher_income);
		holder.tv_teacher_expend = (TextView) view.findViewById(R.id.tv_teacher_expend);
		holder.tv_invite_commission = (TextView) view.findViewById(R.id.tv_invite_commission);
		holder.tv_balancemoney = (TextView) view.findViewById(R.id.tv_balancemoney);
		holder.tv_notbalancemoney = (TextView) view.findViewById(R.id.tv_notbalancemoney);
		holder.tv_invite_project_owner = (TextView) view.findViewById(R.id.tv_invite_project_owner);
		holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder,final  SalesProjectDiaryModel t, int position) {
		holder.tv_sale_title.setText(getTitleType(t.datatype)+t.title);
		// Unlike the position-based numbering, the serial number here comes from the model's
		// rowid.
		holder.tv_num.setText("序号"+Util.getFormatId(""+t.rowid));
		// Stored amounts are divided by 100.00 before formatting, so 250000 is passed on as
		// 2500.00.
		holder.tv_sale_money.setText("销售总金额："+Util.toFixed2(t.salemoney/100.00));
		holder.tv_sale_num.setText("销售数量："+t.salenums);
		
		// Each branch sets the visibility of all five role-dependent views. A row therefore shows
		// only the fields for the current role, whatever the layout's defaults are.
		if(role==0){
			holder.tv_my_teacher_income.setVisibility(View.VISIBLE);
			holder.tv_teacher_expend.setVisibility(View.VISIBLE);
			holder.tv_invite_project_owner.setVisibility(View.GONE);
			holder.tv_invite_commission.setVisibility(View.GONE);
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_my_teacher_income.setText("我的净收入总金额："+Util.toFixed2(t.teachermoney/100.00));
			// The commission expense is derived rather than stored. For example, salemoney 10000
			// and teachermoney 7000 give 3000, which is passed on as 30.00.
			holder.tv_teacher_expend.setText("佣金支出总金额："+Util.toFixed2((t.salemoney-t.teachermoney)/100.00));
		}else{
			holder.tv_my_teacher_income.setVisibility(View.GONE);
			holder.tv_teacher_expend.setVisibility(View.GONE);
			holder.tv_invite_project_owner.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_invite_commission.setVisibility(View.VISIBLE);
			holder.tv_invite_commission.setText("所得佣金总金额："+Util.toFixed2(t.percentmoney/100.00));
			holder.tv_invite_project_owner.setText("项目所有者：");
			holder.tv_state.setText("销售代理状态：正常");
		}
		holder.tv_balancemoney.setText("已结算金额："+Util.toFixed2(t.balancemoney/100.00));
		holder.tv_notbalancemoney.setText("待结算金额："+Util.toFixed2(t.notbalancemoney/100.00));
		holder.tv_time.setText("更新时间："+t.updatetime);
		// A new listener is attached each time a row is filled, and it captures the final model t.
		// A click therefore reports the model most recently bound to this row.
		holder.tv_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(onDetailClickListener!=null){
					onDetailClickListener.OnDetailClick(t);
				}
			}
		});
	}
	
	public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener){
		this.onDetailClickListener = onDetailClickListener;
	}
	
	public void setRole(int role){
		this.role = role;
	}

	/**
	 * Maps datatype values 1 to 4, 7 and 8 to bracketed prefixes. Every other value, including 5,
	 * 6 and 0, gives an empty prefix.
	 */
	private String getTitleType(int datatype) {
		String titleType = "";
		switch (datatype) {
		case 1:
			titleType = "【会议】";
			break;
		case 2:
			titleType = "【直播】";
			break;
		case 3:
			titleType = "【咨询】";
			break;
		case 4:
			titleType = "【点播】";
			break;
		case 7:
			titleType = "【公开课】";
			break;
		case 8:
			titleType = "【平台会议】";
			break;
		default:
			break;
		}
		return titleType;
	}
	
	class Holder {
		TextView tv_sale_title, tv_num, tv_sale_money, tv_sale_num, tv_my_teacher_income, tv_teacher_expend, 
		tv_invite_commission,tv_balancemoney,tv_notbalancemoney,tv_invite_project_owner,tv_state, tv_time, tv_detail;
	}
	
	public interface OnDetailClickListener{
		void OnDetailClick(SalesProjectDiaryModel project);
	}
}
