/*
 * Renders sales-user rows in one of two layouts chosen by role. Role 0 shows a teacher block with
 * net income, total sales and commission. Any other role shows an invite block with the project
 * owner, commission earned, sales total, sales count and update time. getView inflates a row and
 * tags it with its Holder. fillView switches between the two blocks and fills the visible one from
 * a SalesUserDiaryModel. On every row, the detail link calls the listener set through
 * setOnDetailClickListener with that row's item.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesUserDiaryModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SalesInviteAdapter extends BaseAdapter<SalesUserDiaryModel, SalesInviteAdapter.Holder> {

    /**
     * Defaults to 0, so rows use the teacher layout until setRole is called with another value.
     * The value is read in fillView, so it only affects rows filled after it changes.
     */
    int role = 0;
    OnDetailClickListener onDetailClickListener;

    public void setRole(int role) {
        this.role = role;
    }

    public SalesInviteAdapter(Context mContext, List<SalesUserDiaryModel> list) {
        super(mContext, list);
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Builds a new row on each call, inflated with a null parent.
        View convertView = mInflater.inflate(R.layout.sales_my_invite_adapter, null);

        holder.tv_header_tip = (TextView) convertView.findViewById(R.id.tv_header_tip);
        holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.tv_teacher_realname = (TextView) convertView.findViewById(R.id.tv_teacher_realname);
        holder.tv_teacher_salemoney = (TextView) convertView.findViewById(R.id.tv_teacher_salemoney);
        holder.tv_teacher_commission = (TextView) convertView.findViewById(R.id.tv_teacher_commission);
        holder.tv_percentmoney = (TextView) convertView.findViewById(R.id.tv_percentmoney);
        holder.tv_invite_salemoney = (TextView) convertView.findViewById(R.id.tv_invite_salemoney);
        holder.tv_invite_salenums = (TextView) convertView.findViewById(R.id.tv_invite_salenums);
        holder.ll_teacher = (LinearLayout) convertView.findViewById(R.id.ll_teacher);
        holder.ll_invite = (LinearLayout) convertView.findViewById(R.id.ll_invite);
        holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
        holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final SalesUserDiaryModel item, int position) {
        holder.tv_num.setText("序号" + Util.getFormatId(item.rowid + ""));
        // Both branches set the visibility of ll_teacher, ll_invite and tv_updatetime, so the
        // block a row shows always matches the current role.
        if (role == 0) {
            holder.ll_teacher.setVisibility(View.VISIBLE);
            holder.ll_invite.setVisibility(View.GONE);
            holder.tv_updatetime.setVisibility(View.GONE);
            holder.tv_header_tip.setText("为我带来的净收入总金额：" + Util.toFixed2(item.teachermoney / 100.0));
            // The avatar is loaded only in this branch. In the invite layout, iv_avatar stays as
            // it was inflated.
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + item.avatar, holder.iv_avatar);
            holder.tv_teacher_realname.setText("推介员：" + item.realname);
            holder.tv_teacher_salemoney.setText("累计销售总额：" + Util.toFixed2(item.salemoney / 100.0));
            // Commission is sales minus net income. For example, salemoney 10000 and teachermoney
            // 8000 give 2000, which becomes 20.0 before formatting.
            holder.tv_teacher_commission.setText("佣金总额：" + Util.toFixed2((item.salemoney - item.teachermoney) / 100.0));
        } else {
            holder.ll_teacher.setVisibility(View.GONE);
            holder.ll_invite.setVisibility(View.VISIBLE);
            holder.tv_updatetime.setVisibility(View.VISIBLE);
            // In this layout tv_header_tip holds the owner's name rather than an amount.
            Util.setTextViewGreyTitleBlueContent(holder.tv_header_tip, "项目所有者：", item.realname);
            holder.tv_percentmoney.setText("为我带来佣金总金额：" + Util.toFixed2(item.percentmoney / 100.0));
            holder.tv_invite_salemoney.setText("销售总金额：" + Util.toFixed2(item.salemoney / 100.0));
            // salenums goes to Util.toFixed2 without being divided by 100.0, unlike the money
            // fields.
            holder.tv_invite_salenums.setText("销售数量：" + Util.toFixed2(item.salenums));
            holder.tv_updatetime.setText("更新时间：" + item.updatetime);
        }

        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time. With none set, the tap does nothing.
                if(onDetailClickListener != null){
                    onDetailClickListener.onDetailClickListener(item);
                }
            }
        });
    }

    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener;
    }

    public interface OnDetailClickListener{
        void onDetailClickListener(SalesUserDiaryModel item);
    }

    class Holder {
        TextView tv_header_tip;
        TextView tv_num;
        ImageView iv_avatar;
        TextView tv_updatetime;

        LinearLayout ll_teacher;
        TextView tv_teacher_realname;
        TextView tv_teacher_salemoney;
        TextView tv_teacher_commission;

        LinearLayout ll_invite;
        TextView tv_percentmoney;
        TextView tv_invite_salemoney;
        TextView tv_invite_salenums;

        TextView tv_detail;
    }
}
