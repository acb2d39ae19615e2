/*
 * Renders sales journal entries as list rows. Each row shows the sale time, row number, a typed
 * project title, sale amount, sellers, buyer, settlement time and a settlement state badge. role
 * picks extra fields: role 0 shows net income, commission expense with a detail link and assistant
 * commission, and role 1 shows commission earned and the project owner. The logged-in user id is
 * read once at construction and lets a row with no seller list name the user as seller. fillView
 * fills each Holder from a SalesDiaryModel, and the expense link calls the listener set through
 * setCommissionDetailListener.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SalesJournalAdapter extends BaseAdapter<SalesDiaryModel, SalesJournalAdapter.Holder> {

    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    List<SalesDiaryModel> list = new ArrayList<>();

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Defaults to 0. Roles other than 0 and 1 match neither branch in fillView, so the
     * role-specific views keep their inflated state and text.
     */
    int role = 0;
    int myid;
    CommissionDetailListener commissionDetailListener;

    public SalesJournalAdapter(Context mContext, List<SalesDiaryModel> list) {
        super(mContext, list);
        this.list = list;
        // The id is read only here, with 0 used when none is stored, so a later change of the
        // logged-in user is not seen by an existing adapter.
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0).intValue();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.sales_my_journal_adapter, null);

        holder.tv_sales_time = (TextView) convertView.findViewById(R.id.tv_sales_time);
        holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        holder.tv_sale_title = (TextView) convertView.findViewById(R.id.tv_sale_title);
        holder.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
        holder.tv_my_income = (TextView) convertView.findViewById(R.id.tv_my_income);
        holder.tv_expend = (TextView) convertView.findViewById(R.id.tv_expend);
        holder.tv_assistantmoney = (TextView) convertView.findViewById(R.id.tv_assistantmoney);

        holder.tv_invite_commission = (TextView) convertView.findViewById(R.id.tv_invite_commission);
        holder.tv_invite_project_realname = (TextView) convertView.findViewById(R.id.tv_invite_project_realname);

        holder.tv_sale_user = (TextView) convertView.findViewById(R.id.tv_sale_user);
        holder.tv_buyusername = (TextView) convertView.findViewById(R.id.tv_buyusername);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final SalesDiaryModel item, int position) {

        holder.tv_sales_time.setText("销售时间：" + item.CreateTime);
        holder.tv_num.setText("序号" + Util.getFormatId(item.RowId + ""));
        // getTitleType adds a bracketed category prefix for known DataType values. Any other value
        // adds nothing, so the title appears bare.
        holder.tv_sale_title.setText("销售项目：" + getTitleType(item.DataType) + item.Title);
        holder.tv_sale_money.setText("销售金额：" + Util.toFixed2(item.SaleMoney / 100.0));

        // Builds "name + role" pairs joined by "/". For example, entries (A, x) and (B, y) give
        // "Ax/By", and the first entry has no leading separator.
        StringBuffer stringBuffer = new StringBuffer();
        if(null != item.userandrole && item.userandrole.size() > 0){
            for (int i = 0; i <item.userandrole.size() ; i++) {
                if(i == 0){
                    stringBuffer.append(item.userandrole.get(i).realname);
                    stringBuffer.append(item.userandrole.get(i).role);
                }else {
                    stringBuffer.append("/");
                    stringBuffer.append(item.userandrole.get(i).realname);
                    stringBuffer.append(item.userandrole.get(i).role);
                }
            }
            holder.tv_sale_user.setText("销售人：" + stringBuffer.toString());
        }else {
            // Without userandrole, the seller is named only when it is the logged-in user.
            // Otherwise tv_sale_user shows the label with no name.
            if(item.SalesUserId == myid){
                holder.tv_sale_user.setText("销售人：自己");
            }else {
                holder.tv_sale_user.setText("销售人：");
            }
        }

        holder.tv_buyusername.setText("购买人：" + item.buyusername);
        // The settlement time is shown only when IsBalance is true; otherwise a dash is shown.
        holder.tv_time.setText("结算时间：" + (item.IsBalance ? item.BalanceTime : "-"));
        if (role == 0) {
            holder.tv_my_income.setVisibility(View.VISIBLE);
            holder.tv_expend.setVisibility(View.VISIBLE);
            holder.tv_assistantmoney.setVisibility(View.VISIBLE);
            holder.tv_my_income.setText("我的净收入：" + Util.toFixed2(item.Money / 100.0));
            // Expense is the sale amount minus the user's net income. For example, SaleMoney 5000
            // and Money 3500 give 1500, which becomes 15.0 before formatting, followed by the
            // detail text.
            Util.setTextViewGreyTitleBlueContent(holder.tv_expend,"佣金支出总金额：" + Util.toFixed2((item.SaleMoney - item.Money) / 100.0)," (详情)");
            // A zero amount is written as the literal 0.00 instead of going through Util.toFixed2.
            holder.tv_assistantmoney.setText("其中助理佣金金额：" + (item.assistantmoney==0? "0.00" : Util.toFixed2(item.assistantmoney / 100.0)));

            holder.tv_invite_commission.setVisibility(View.GONE);
            holder.tv_invite_project_realname.setVisibility(View.GONE);
            // The click listener is attached only in role 0, where tv_expend is visible.
            holder.tv_expend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(commissionDetailListener != null){
                        commissionDetailListener.onDetailClickListener(item);
                    }
                }
            });
        }else if(role == 1){
            holder.tv_my_income.setVisibility(View.GONE);
            holder.tv_expend.setVisibility(View.GONE);
            holder.tv_assistantmoney.setVisibility(View.GONE);
            holder.tv_invite_commission.setVisibility(View.VISIBLE);
            holder.tv_invite_project_realname.setVisibility(View.VISIBLE);
            // In role 1, Money is shown as commission earned rather than net income.
            holder.tv_invite_commission.setText("所得佣金金额：" + Util.toFixed2(item.Money / 100.0));
            Util.setTextViewGreyTitleBlueContent(holder.tv_invite_project_realname,"项目所有者：",item.realname);
        }

        // Both color and background are set in each case, so the badge style always follows
        // IsBalance.
        if(item.IsBalance){
            holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corners_btn_green));
        }else {
            holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tv_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corners_btn_red));
        }
        // Settled takes priority. An unsettled entry reads as pending when IsValid is true and as
        // expired otherwise.
        holder.tv_state.setText(item.IsBalance ? "已结算" : (item.IsValid? "待结算" :"已失效" ));
        holder.tv_state.setVisibility(View.VISIBLE);
    }

    public void setCommissionDetailListener(CommissionDetailListener commissionDetailListener) {
        this.commissionDetailListener = commissionDetailListener;
    }

    public interface CommissionDetailListener{
        void onDetailClickListener(SalesDiaryModel item);
    }

    /**
     * Maps DataType codes 1 to 4, 7 and 8 to bracketed category labels. Any other code, including
     * 5 and 6, returns an empty string.
     */
    private String getTitleType(int type) {

        String str = "";

        switch (type) {
            case 1:
                str = "【会议】";
                break;
            case 2:
                str = "【直播】";
                break;
            case 3:
                str = "【咨询】";
                break;
            case 4:
                str = "【点播】";
                break;
            case 7:
                str = "【公开课】";
                break;
            case 8:
                str = "【平台会议】";
                break;
        }

        return str;
    }


    class Holder {
        TextView tv_sales_time;
        TextView tv_num;
        TextView tv_sale_title;
        TextView tv_sale_money;
        TextView tv_my_income;
        TextView tv_expend;
        TextView tv_assistantmoney;
        TextView tv_invite_commission;
        TextView tv_invite_project_realname;
        TextView tv_sale_user;
        TextView tv_buyusername;
        TextView tv_time;
        TextView tv_state;
    }
}
