/*
 * Shows a list of sales diary records, one row per buyer, in a list adapter. getView inflates an
 * empty row and stores a Holder of its text views as the view tag, and fillView writes one
 * SalesDiaryModel into that Holder. The role value set through setRole decides which income figure
 * each row shows.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class SalesJournalBuyUserResultAdapter extends BaseAdapter<SalesDiaryModel, SalesJournalBuyUserResultAdapter.Holder> {

	List<SalesDiaryModel> list = new ArrayList<>();
	/**
	 * Role 0 shows the whole Money as net income. Any other value shows commission, computed as
	 * SaleMoney minus Money.
	 */
	int role = 0;
	String[] titleTypes = {"","【会议】","【直播】","【咨询】","【点播】"};
	public SalesJournalBuyUserResultAdapter(Context context,
			List<SalesDiaryModel> list) {
		super(context, list);
		this.list = list;
		
	}
	
	public void setRole(int role){
		this.role = role;
	}
	
	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.sales_my_journal_buyuser_result_adapter, null);
		holder.tv_sales_tip = (TextView) view.findViewById(R.id.tv_sales_tip);
		holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
		holder.tv_my_income = (TextView) view.findViewById(R.id.tv_my_income);
		holder.tv_sale_user = (TextView) view.findViewById(R.id.tv_sale_user);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, SalesDiaryModel t, int position) {
		// A DataType outside 0..4 falls back to index 0, which is the empty prefix. For example,
		// DataType 7 shows the title with no prefix.
		holder.tv_sales_tip.setText(titleTypes[t.DataType>=0&&t.DataType<=4?t.DataType:0]+t.Title);
		// The serial number comes from the list position plus one, so the first row is numbered 1.
		holder.tv_num.setText("序号"+Util.getFormatId(""+(position+1)));
		if(role==0){
		// Amounts are divided by 100.00 before formatting, so a stored 12345 is passed on as
		// 123.45.
		holder.tv_my_income.setText("为我带来的净收入总金额："+Util.toFixed2(t.Money/100.00));
		}else{
		holder.tv_my_income.setText("为我带来的佣金："+Util.toFixed2((t.SaleMoney-t.Money)/100.00));
		}
		holder.tv_time.setText("购买时间："+t.CreateTime);
		StringBuffer sb = new StringBuffer();
		// Each entry adds its realname followed directly by its role, with "/" between entries. A
		// null or empty list shows "自己" instead.
		if(t.userandrole!=null&&t.userandrole.size()>0){
			for(int i=0;i<t.userandrole.size();i++){
				if(i==0){
					sb.append(t.userandrole.get(i).realname);
					sb.append(t.userandrole.get(i).role);
				}else{
					sb.append("/");
					sb.append(t.userandrole.get(i).realname);
					sb.append(t.userandrole.get(i).role);
				}
			}
		}else{
			sb.append("自己");
		}
		Util.setTextViewGreyTitleBlueContent(holder.tv_sale_user, "销售人：", sb.toString());
	}

	class Holder {
		TextView tv_sales_tip, tv_num, tv_my_income, tv_sale_user, tv_time;

	}
}
