/*
 * Renders a list of sales records in which row 0 also shows a summary header from a
 * SalesDetailHeader, and every row gets a detail card shaped by the current tab and the user's
 * role. The caller sets the tab, role, header and detail flag through setters, and fillView reads
 * them each time a row is filled. getView inflates the row and caches its widgets in a Holder.
 * fillView then fills or hides the header and hands the item to one of four builders. Each builder
 * clears the row's detail container, casts the item to the model its tab implies, inflates a card
 * and appends TextViews built in code. Any exception thrown while filling, such as a failed cast,
 * is caught and printed, which leaves that row partly filled.
 */
package com.cms.activity.sales.adapter;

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

/**
 * Items are typed as Object because the element type depends on the tab: SalesDetailBean for tab 0
 * or for detail mode outside tab 3, SalesProjectDiaryModel for tab 1, SalesUserDiaryModel for tab
 * 2 and SalesBuyUserDiaryModel for tab 3.
 */
public class SalesDetailListAdapter extends BaseAdapter<Object, SalesDetailListAdapter.Holder> {

    /**
     * Selects both the header variant and the builder used for each row; fillView handles the
     * values 0 to 3.
     */
    int currentTab;
    SalesDetailHeader headData;
    /**
     * Compared against the fixed strings 专家, 推介员 and 助理, which pick which amounts and labels are
     * shown.
     */
    String role;
    /**
     * In tabs 1 and 2 this switches rows to the per-sale detail card, and in tab 3 it switches
     * buyView to its compact layout.
     */
    boolean isDetail;
    /**
     * Shared formatter used for the money amounts shown in the header and the cards.
     */
    Util utils = new Util();

    /**
     * Read on every fillView call, so a change affects only rows filled afterwards.
     */
    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    /**
     * BaseAdapter keeps the context and list, and it supplies the mInflater and mContext fields
     * used throughout this class.
     */
    public SalesDetailListAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        Holder mHolder = new Holder();
        View view = mInflater.inflate(R.layout.activity_salesdetail_list_item, null);
        mHolder.header = (LinearLayout) view.findViewById(R.id.header);
        mHolder.tv_header_time = (TextView) view.findViewById(R.id.tv_header_time);
        mHolder.tv_header_salemoney = (TextView) view.findViewById(R.id.tv_header_salemoney);
        mHolder.tv_percentmoney = (TextView) view.findViewById(R.id.tv_percentmoney);
        mHolder.tv_expendmoney = (TextView) view.findViewById(R.id.tv_expendmoney);
        mHolder.tv_balancemoney = (TextView) view.findViewById(R.id.tv_balancemoney);
        mHolder.tv_notbalancemoney = (TextView) view.findViewById(R.id.tv_notbalancemoney);
        mHolder.tv_left_tip = (TextView) view.findViewById(R.id.tv_left_tip);
        mHolder.tv_right_tip = (TextView) view.findViewById(R.id.tv_right_tip);

        mHolder.header = (LinearLayout) view.findViewById(R.id.header);

        mHolder.ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
        view.setTag(mHolder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, Object mData, int position) {
        try {
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
                // Tabs 0 and 1 for an expert show a dated range and split the sales total into net
                // income and commission paid.
                if ((currentTab==0 || currentTab==1) && role.equals("专家")){
                    String time;
                    // An empty end time gives "自A至今" for begin time A, and otherwise the text is
                    // "A至B之间销售总金额（元）" for end time B.
                    if (TextUtils.isEmpty(headData.getEndtime())){
                        time = "自"+headData.getBegintime()+"至今";
                    }else
                        time = headData.getBegintime()+"至"+headData.getEndtime()+"之间销售总金额（元）";
                    holder.tv_header_time.setText(time);
                    holder.tv_header_salemoney.setText(utils.getDecimal2(headData.getSalemoney()));
                    holder.tv_percentmoney.setText(utils.getDecimal2(headData.getPercentmoney()));
                    String balanceAmounts = utils.getDecimal2(headData.getBalancemoney())+","+"待结算"+utils.getDecimal2(headData.getNotbalancemoney());
                    String balanceText =  "（已结算"+balanceAmounts+")";
                    // Commission paid is the sales total minus percentmoney, so a sales total of
                    // 100 with percentmoney 80 shows 20 under the right-hand "佣金支出" tip, while 80
                    // goes under "我的净收入".
                    String expendMoneyText = utils.getDecimal2(headData.getSalemoney()-headData.getPercentmoney()) ;
                    holder.tv_expendmoney.setText(expendMoneyText);
                    holder.tv_balancemoney.setText(balanceText);
                    String assistantMoneyText = "（其中助理佣金"+Util.getDecimal2(headData.getAssistantmoney())+")";
                    holder.tv_notbalancemoney.setText(assistantMoneyText);
                    holder.tv_left_tip.setText("我的净收入（元）");
                    holder.tv_right_tip.setText("佣金支出总金额（元）");
                }else if (currentTab==3 ){
                    String time;
                    if (TextUtils.isEmpty(headData.getEndtime())){
                        time = "自"+headData.getBegintime()+"至今";
                    }else
                        time = headData.getBegintime()+"至"+headData.getEndtime()+"之间购买总金额（元）";
                    holder.tv_header_time.setText(time);
                    holder.tv_header_salemoney.setText(utils.getDecimal2(headData.getSalemoney()));
                    // An assistant sees "佣金" and the assistantmoney amount, and any other role
                    // sees "净收入" and percentmoney.
                    String title = "为我带来的"+(role.equals("助理") ?"佣金":"净收入")+"总额（元）";
                    holder.tv_left_tip.setText(title);
                    if (role.equals("助理")){
                        holder.tv_percentmoney.setText(utils.getDecimal2(headData.getAssistantmoney()));
                    }else {
                        holder.tv_percentmoney.setText(utils.getDecimal2(headData.getPercentmoney()));
                    }

                }else {
                    // Covers tab 2 and tabs 0 and 1 for non-expert roles, and shows a fixed
                    // heading with no date range.
                    holder.tv_header_time.setText("销售总金额（元）");
                    holder.tv_header_salemoney.setText(utils.getDecimal2(headData.getSalemoney()));

                    // These four checks run in order and later ones overwrite earlier ones. For a
                    // tab other than 2 and a role other than 推介员, the first block hides the left
                    // side and sets the right one, then the next block shows the left side with its
                    // text and hides the right tip.
                    if(currentTab!=2 && !role.equals("推介员")){
                        holder.tv_right_tip.setText("佣金支出总金额（元）");
                        holder.tv_left_tip.setVisibility(View.GONE);
                        holder.tv_expendmoney.setText(utils.getDecimal2(headData.getSalemoney()-headData.getPercentmoney()));
                        holder.tv_percentmoney.setVisibility(View.GONE);
                        holder.tv_notbalancemoney.setText("（其中助理佣金" + utils.getDecimal2(headData.getAssistantmoney()));
                        holder.tv_balancemoney.setVisibility(View.GONE);
                    }
                    if ((currentTab!=2 || currentTab==1) && !role.equals("推介员")){
                        holder.tv_left_tip.setText("我的净收入（元）");
                        holder.tv_left_tip.setVisibility(View.VISIBLE);
                        holder.tv_percentmoney.setVisibility(View.VISIBLE);
                        holder.tv_balancemoney.setVisibility(View.VISIBLE);
                        holder.tv_right_tip.setVisibility(View.GONE);
                    }
                    // In tab 2 the two blocks above are skipped, so for a non-推介员 role only the
                    // left tip text changes here and the right tip is hidden.
                    if (currentTab==2 &&!role.equals("推介员")){
                        holder.tv_left_tip.setText("为我带来的净收入总金额（元）");
                        holder.tv_right_tip.setVisibility(View.GONE);
                    }
                    // A 推介员 skips the three blocks above, and its left tip wording depends only on
                    // whether the tab is 2.
                    if (role.equals("推介员")){
                        if (currentTab!=2){
                            holder.tv_left_tip.setText("所得佣金总金额（元）");
                        }else {
                            holder.tv_left_tip.setText("为我带来的佣金总金额（元）");
                        }
                        holder.tv_right_tip.setVisibility(View.GONE);

                    }
                    // This always runs after the role checks, so the percent and balance texts are
                    // filled for every role.
                    holder.tv_percentmoney.setText(utils.getDecimal2(headData.getPercentmoney()));
                    String balanceAmounts = utils.getDecimal2(headData.getBalancemoney())+"，"+"待结算"+ utils.getDecimal2(headData.getNotbalancemoney());
                    String balanceText =  "（其中已结算"+balanceAmounts;
                    holder.tv_balancemoney.setText(balanceText);
                    // Hiding these two means the right-hand amounts set in the first block never
                    // show in this branch.
                    holder.tv_expendmoney.setVisibility(View.GONE);
                    holder.tv_notbalancemoney.setVisibility(View.GONE);
                }
            }else{
                holder.header.setVisibility(View.GONE);
            }
            // The four conditions are mutually exclusive for tabs 0 to 3, so exactly one builder
            // runs per row. For example, tab 1 runs detailView when isDetail is set and
            // projectView otherwise, and tab 3 always runs buyView, which checks isDetail itself.
            if (currentTab==0 || (isDetail && currentTab!=3))
                detailView(holder, mData);
            if (currentTab==1 && !isDetail)
                projectView(holder, mData);

            if (currentTab==2 && !isDetail)
                managerView(holder, mData);

            if (currentTab==3)
                buyView(holder, mData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void buyView(Holder holder, Object mData) {
        final SalesBuyUserDiaryModel bean = (SalesBuyUserDiaryModel) mData;
        // The container may still hold the card from an earlier fill of this view, so each builder
        // replaces its content instead of appending to it.
        holder.ll_detail.removeAllViews();

        View view = mInflater.inflate(R.layout.activity_salesdetail_list_item_buy, null);

        // Both variants come from the same inflated layout. The list variant fills its fixed
        // widgets, and the detail variant fills tv_notdetail_num and appends new TextViews to
        // ll_notdetail_content.
        if (! isDetail) {
            TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_num.setText("序号：" + bean.rowid);
            TextView tv_income_money = (TextView) view.findViewById(R.id.tv_income_money);
            tv_income_money.setText("为我带来的净收入金额："+utils.getDecimal2(bean.teachermoney));
            ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            // The avatar path on the bean is appended to the HTTP base from Constants, and
            // Universal Image Loader loads the result into the view.
            String imgPath = Constants.getHttpBase(mContext);
            ImageLoader.getInstance().displayImage(imgPath+bean.avatar, iv_avatar);

            TextView tv_buy_username = (TextView) view.findViewById(R.id.tv_buy_username);
            tv_buy_username.setText("购买人："+bean.realname);
            TextView tv_buy_money = (TextView) view.findViewById(R.id.tv_buy_money);
            tv_buy_money.setText("购买总金额："+utils.getDecimal2(bean.salemoney));
            TextView tv_buy_num = (TextView) view.findViewById(R.id.tv_buy_num);
            tv_buy_num.setText("购买数量："+bean.salenums);
            TextView tv_todetail = (TextView) view.findViewById(R.id.tv_todetail);
            // The detail link only shows a short toast.
            tv_todetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "查看详情", Toast.LENGTH_SHORT).show();
                }
            });
        }else {

            TextView tv_num = (TextView) view.findViewById(R.id.tv_notdetail_num);
            tv_num.setText("序号"+bean.rowid);
            LinearLayout ll_notdetail_content = (LinearLayout) view.findViewById(R.id.ll_notdetail_content);
            // Both branches show bean.salemoney, and only the label changes with the role.
            if (role.equals("专家")){
                TextView incomeText = new TextView(mContext);
                incomeText.setText("为我带来的净收入总金额："+ utils.getDecimal2(bean.salemoney));
                incomeText.setPadding(50, 20, 20, 0);
                ll_notdetail_content.addView(incomeText);

            } else {
                TextView commissionText = new TextView(mContext);
                commissionText.setText("为我带来的佣金："+ utils.getDecimal2(bean.salemoney));
                commissionText.setPadding(50, 20, 20, 0);
                ll_notdetail_content.addView(commissionText);
            }
            // This label is added without a value after it.
            TextView sellerLabel = new TextView(mContext);
            sellerLabel.setText("销售人");
            sellerLabel.setPadding(50, 20, 20, 0);
            ll_notdetail_content.addView(sellerLabel);
            TextView buyTimeText = new TextView(mContext);
            buyTimeText.setText("购买时间："+bean.begintime);
            buyTimeText.setPadding(50, 20, 20, 0);
            ll_notdetail_content.addView(buyTimeText);

        }

        holder.ll_detail.addView(view);
    }

    private void managerView(Holder holder, Object mData) {
        // Builds the tab 2 card from a SalesUserDiaryModel using the project layout, and the lines
        // it shows depend on whether the role is expert.
        final SalesUserDiaryModel bean = (SalesUserDiaryModel) mData;
        holder.ll_detail.removeAllViews();

        View view = mInflater.inflate(R.layout.activity_salesdetail_list_item_project, null);
        LinearLayout ll_item_detail_content = (LinearLayout) view.findViewById(R.id.ll_item_detail_content);

        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_num.setText("序号"+bean.rowid);

        // For an expert, commission is salemoney minus teachermoney, so 500 and 350 show 150. The
        // other amounts in this method are concatenated directly and appear in the default string
        // form of their type.
        if (role.equals("专家")) {
            TextView tv_title = new TextView(mContext);
            tv_title.setText("为我带来的净收入金额："+bean.teachermoney);
            tv_title.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_title);

            TextView tv_origin = new TextView(mContext);
            tv_origin.setText("推介员："+bean.realname);
            tv_origin.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_origin);

            TextView tv_allsalemoney = new TextView(mContext);
            tv_allsalemoney.setText("累计销售总额："+bean.salemoney);
            tv_allsalemoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_allsalemoney);

            TextView tv_assistantmoney = new TextView(mContext);
            tv_assistantmoney.setText("佣金总额："+utils.getDecimal2((bean.salemoney-bean.teachermoney)));
            tv_assistantmoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_assistantmoney);
        } else {
            // For any other role, realname is labelled as the project owner and percentmoney as
            // the commission brought in.
            TextView tv_title = new TextView(mContext);
            tv_title.setText("项目所有者："+bean.realname);
            tv_title.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_title);

            TextView tv_origin = new TextView(mContext);
            tv_origin.setText("为我带来佣金总金额："+bean.percentmoney);
            tv_origin.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_origin);

            TextView tv_allsalemoney = new TextView(mContext);
            tv_allsalemoney.setText("销售总金额："+bean.salemoney);
            tv_allsalemoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_allsalemoney);

            TextView tv_assistantmoney = new TextView(mContext);
            tv_assistantmoney.setText("销售数量："+bean.salenums);
            tv_assistantmoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_assistantmoney);
        }

        // The divider separates the role-specific amounts from the update time, which gets bottom
        // padding because it is the last line.
        ll_item_detail_content.addView(getLineView());

        TextView tv_updatetime = new TextView(mContext);
        tv_updatetime.setText("更新时间："+bean.updatetime);
        tv_updatetime.setPadding(50, 20, 20, 20);
        ll_item_detail_content.addView(tv_updatetime);

        holder.ll_detail.addView(view);
    }

    private void projectView(Holder holder, Object mData) {
        // Builds the tab 1 card from a SalesProjectDiaryModel: a blue title, role-specific income
        // lines, settlement amounts, sales totals and the update time, with dividers between the
        // groups.
        final SalesProjectDiaryModel bean = (SalesProjectDiaryModel) mData;
        holder.ll_detail.removeAllViews();

        View view = mInflater.inflate(R.layout.activity_salesdetail_list_item_project, null);
        LinearLayout ll_item_detail_content = (LinearLayout) view.findViewById(R.id.ll_item_detail_content);

        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_num.setText("序号"+bean.rowid);

        TextView tv_title = new TextView(mContext);
        // A 推介员 sees "正常" appended to the title.
        tv_title.setText(bean.title + (role.equals("推介员") ? "正常" : ""));
        tv_title.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        tv_title.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(tv_title);
        // An expert sees teachermoney and salemoney minus teachermoney, and a 推介员 sees
        // percentmoney. An assistant gets neither line and goes straight to the settlement
        // amounts.
        if (role.equals("专家")) {
            TextView tv_teachermoney = new TextView(mContext);
            tv_teachermoney.setText("我的净收入总金额：" + utils.getDecimal2(bean.teachermoney));
            tv_teachermoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_teachermoney);

            TextView tv_expend = new TextView(mContext);
            tv_expend.setText("佣金支出总金额：" + utils.getDecimal2(bean.salemoney-bean.teachermoney));
            tv_expend.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_expend);
        }else if (role.equals("推介员")){
            TextView tv_expend = new TextView(mContext);
            tv_expend.setText("所得佣金总金额：" + utils.getDecimal2(bean.percentmoney));
            tv_expend.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_expend);
        }
        // The settled and pending amounts are shown for every role.
        TextView tv_success = new TextView(mContext);
        tv_success.setText("已结算金额："+utils.getDecimal2(bean.balancemoney));
        tv_success.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(tv_success);

        TextView tv_unsuccess = new TextView(mContext);
        tv_unsuccess.setText("待结算金额："+utils.getDecimal2(bean.notbalancemoney));
        tv_unsuccess.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(tv_unsuccess);

        // Only a 推介员 sees the project owner's name.
        if (role.equals("推介员")){
            TextView ownerText = new TextView(mContext);
            ownerText.setText("项目所有者："+bean.realname);
            ownerText.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(ownerText);

        }



        ll_item_detail_content.addView(getLineView());

        TextView tv_allsalemoney = new TextView(mContext);
        tv_allsalemoney.setText("销售总金额："+utils.getDecimal2(bean.salemoney));
        tv_allsalemoney.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(tv_allsalemoney);

        TextView tv_assistantmoney = new TextView(mContext);
        tv_assistantmoney.setText("销售数量："+bean.salenums);
        tv_assistantmoney.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(tv_assistantmoney);

        ll_item_detail_content.addView(getLineView());

        TextView tv_updatetime = new TextView(mContext);
        tv_updatetime.setText("更新时间："+bean.updatetime);
        tv_updatetime.setPadding(50, 20, 20, 20);
        ll_item_detail_content.addView(tv_updatetime);

        holder.ll_detail.addView(view);
    }

    private void detailView(Holder holder, Object mData) {
        // Builds the per-sale card from a SalesDetailBean: project, amount, role-specific income
        // lines, sellers, buyer and settlement state.
        final SalesDetailBean bean = (SalesDetailBean) mData;
        holder.ll_detail.removeAllViews();

        View view = mInflater.inflate(R.layout.activity_salesdetail_list_item_detail, null);
        LinearLayout ll_item_detail_content = (LinearLayout) view.findViewById(R.id.ll_item_detail_content);

        TextView tv_sale_time = (TextView) view.findViewById(R.id.tv_sale_time);
        tv_sale_time.setText("销售时间： "+bean.createtime);
        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_num.setText("序号"+bean.rowid);

        TextView titleText = new TextView(mContext);
        // Html.fromHtml renders the project title in the given font colour after the plain label.
        titleText.setText(Html.fromHtml("销售项目：<font color='#03A9F4'>" + bean.title + "</font>"));
        titleText.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(titleText);

        TextView saleMoneyText = new TextView(mContext);
        saleMoneyText.setText("销售金额："+utils.getDecimal2(bean.salemoney));
        saleMoneyText.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(saleMoneyText);

        if (role.equals("专家")) {
            // Outside tab 2, an expert sees net income, commission as salemoney minus money, and
            // the assistant commission. A money of 70 on a sale of 100 shows 30 as commission.
            if(currentTab!=2){
                TextView incomeText = new TextView(mContext);
                incomeText.setText("我的净收入："+ utils.getDecimal2(bean.money));
                incomeText.setPadding(50, 20, 20, 0);
                ll_item_detail_content.addView(incomeText);

                TextView commissionText = new TextView(mContext);
                // The coloured "详情" is styled text only, and no click listener is attached to this
                // view.
                commissionText.setText(Html.fromHtml("佣金支出总金额："+ utils.getDecimal2(bean.salemoney-bean.money)
                        +"<font color='#03A9F4'>详情</font>"));
                commissionText.setPadding(50, 20, 20, 0);
                ll_item_detail_content.addView(commissionText);

                TextView tv_assistantmoley= new TextView(mContext);
                // A zero assistant commission is written as the literal "0.00" instead of going
                // through the formatter.
                tv_assistantmoley.setText("其中助理佣金金额："+ (bean.assistantmoney == 0 ? "0.00" : utils.getDecimal2(bean.assistantmoney)));
                tv_assistantmoley.setPadding(50, 20, 20, 0);
                ll_item_detail_content.addView(tv_assistantmoley);
            }else {
                // In tab 2, an expert sees only the income, concatenated directly without the
                // formatter.
                TextView incomeText = new TextView(mContext);
                incomeText.setText("为我带来的净收入金额："+ bean.money);
                incomeText.setPadding(50, 20, 20, 0);
                ll_item_detail_content.addView(incomeText);
            }


        } else if (role.equals("推介员")) {
            TextView tv_percentmoney = new TextView(mContext);
            tv_percentmoney.setText("所得佣金金额：" + utils.getDecimal2(bean.money));
            tv_percentmoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_percentmoney);
        }else if (role.equals("助理")) {
            TextView tv_assistantmoney = new TextView(mContext);
            tv_assistantmoney.setText("为我带来的净收入金额：" + utils.getDecimal2(bean.money));
            tv_assistantmoney.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(tv_assistantmoney);
        }
        // Each map contributes its realname followed by its role with no separator, then a space.
        // [{realname:A, role:B}, {realname:C}] gives "AB C ", and a null or empty list leaves just
        // "销售人".
        StringBuffer userroles = new StringBuffer();
        if (bean.userandrole  != null && bean.userandrole.size()>0){
            for (int i = 0; i < bean.userandrole.size(); i++) {
                HashMap<String, String> map =  bean.userandrole.get(i);
                if (map.containsKey("realname")){
                    userroles.append(map.get("realname"));
                }
                if (map.containsKey("role")){
                    userroles.append(map.get("role"));
                }
                userroles.append(" ");
            }
        }
        TextView sellersText = new TextView(mContext);
        sellersText.setText("销售人" + userroles.toString());
        sellersText.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(sellersText);
        TextView buyerText = new TextView(mContext);
        buyerText.setText("购买人"+ bean.buyusername);
        buyerText.setPadding(50, 20, 20, 0);
        ll_item_detail_content.addView(buyerText);

        // An assistant also sees the expert's income and the commission the expert paid, which is
        // salemoney minus expertsMoney.
        if (role.equals("助理")){
            TextView expertIncomeText = new TextView(mContext);
            expertIncomeText.setText("专家的净收入："+ utils.getDecimal2(bean.expertsMoney));
            expertIncomeText.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(expertIncomeText);
            TextView expertCommissionText = new TextView(mContext);
            expertCommissionText.setText("专家支出佣金总额："+ utils.getDecimal2(bean.salemoney-bean.expertsMoney));
            expertCommissionText.setPadding(50, 20, 20, 0);
            ll_item_detail_content.addView(expertCommissionText);
        }

        ll_item_detail_content.addView(getLineView());

        TextView tv_endtime = (TextView) view.findViewById(R.id.tv_endtime);
        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
        // The settlement time is shown only when isbalance is set, and "-" is shown otherwise. The
        // state text follows the same flag.
        tv_endtime.setText("结算时间："+ (bean.isbalance ? bean.balancetime : "-"));
        tv_state.setText(bean.isbalance ? "已结算":"待结算");

        holder.ll_detail.addView(view);
    }

    private View getLineView() {
        View view = new View(mContext);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
        lineParams.setMargins(50, 10, 50, 10);
        view.setLayoutParams(lineParams);
        return view;
    }


    /**
     * getView fills these fields once per inflated row. ll_detail is the container each builder
     * clears and refills.
     */
    class Holder {
        LinearLayout header;

        TextView tv_header_time;
        TextView tv_header_salemoney;

        TextView tv_percentmoney;
        TextView tv_expendmoney;

        TextView tv_balancemoney;
        TextView tv_notbalancemoney;

        TextView tv_left_tip;
        TextView tv_right_tip;


        LinearLayout ll_detail;
    }

    /**
     * Returns the header data last set, or null if none was set.
     */
    public SalesDetailHeader getHeader() {
        return headData;
    }

    /**
     * Every header branch reads this value, so it must be set before row 0 is filled. Otherwise
     * the exception is caught in fillView and that row's card is not built.
     */
    public void setHeader(SalesDetailHeader header) {
        this.headData = header;
    }

    /**
     * Most header and card paths call role.equals, so a role must be set before rows are filled.
     */
    public void setRole(String role) {
        this.role = role;
    }


    /**
     * Read by fillView for both the header variant and the builder choice, so rows already filled
     * keep their old layout until they are filled again.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

}
