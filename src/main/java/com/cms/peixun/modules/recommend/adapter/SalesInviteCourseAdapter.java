/*
 * Binds sales-invite course rows for a list, and one adapter instance switches between two layouts
 * of the same row by a tab index. getView inflates a row and collects its child views into a
 * Holder, which it attaches as the row's tag. fillView then writes one SalesInviteCourseModel into
 * that holder, prefixing the image path with a base URL read once at construction. Tab 0 shows the
 * agency time and income, and tab 1 shows the listing time and the three commission percents.
 */
package com.cms.peixun.modules.recommend.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesInviteCourseModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SalesInviteCourseAdapter extends BaseAdapter<SalesInviteCourseModel, SalesInviteCourseAdapter.Holder> {

    /**
     * Prefix joined to each course's relative ImgUrl; it is filled in the constructor from
     * Constants.
     */
    String http_base = "";
    int tabIndex = 0;

    public SalesInviteCourseAdapter(Context context) {
        super(context);
        http_base = Constants.getHttpBase(context);
    }

    /**
     * Only stores the index, so rows already filled keep their old text until they are filled
     * again.
     */
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    protected View getView(int position) {
        View root = mInflater.inflate(R.layout.recommend_sales_invite_course_item, null, false);
        Holder holder = new Holder();
        holder.tv_CreateTime = (TextView) root.findViewById(R.id.tv_CreateTime);
        holder.tv_SaleMoney = (TextView) root.findViewById(R.id.tv_SaleMoney);
        holder.iv_cover = (ImageView) root.findViewById(R.id.iv_cover);
        holder.tv_CourseName = (TextView) root.findViewById(R.id.tv_CourseName);
        holder.tv_TeacherRealName = (TextView) root.findViewById(R.id.tv_TeacherRealName);
        holder.ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
        holder.tv_Price = (TextView) root.findViewById(R.id.tv_Price);
        holder.tv_BuyUserCount = (TextView) root.findViewById(R.id.tv_BuyUserCount);

        root.setTag(holder);
        return root;
    }

    @Override
    protected void fillView(Holder holder, SalesInviteCourseModel data, int position) {
        ImageLoader.getInstance().displayImage(http_base + data.ImgUrl, holder.iv_cover);
        // Any index other than 0 gets the "上架" label, including values beyond 1.
        holder.tv_CreateTime.setText((tabIndex == 0 ? "代理" : "上架") + "时间：" + data.CreateTime);
        if (tabIndex == 0) {
            // SaleMoney is divided by 100.0 before it goes to Util.toFixed2, so a stored 12345
            // becomes 123.45.
            holder.tv_SaleMoney.setText("收入：¥" + Util.toFixed2(data.SaleMoney / 100.0));
            holder.tv_SaleMoney.setTextColor(mContext.getColor(R.color.red));
        } else if (tabIndex == 1) {
            // Joins the three percents, so 10, 5 and 2 give "10%-5%-2%". For an index other than 0
            // or 1, tv_SaleMoney is not set in this call.
            holder.tv_SaleMoney.setText(data.Percent1 + "%-" + data.Percent2 + "%-" + data.Percent3 + "%");
            holder.tv_SaleMoney.setTextColor(mContext.getColor(R.color.color_blue));
        }
        holder.tv_CourseName.setText(data.CourseName);
        holder.tv_TeacherRealName.setText(data.TeacherRealName);
        holder.ratingBar.setRating(data.Grade);
        holder.tv_Price.setText("¥" + Util.toFixed2(data.Price / 100.0));
        holder.tv_BuyUserCount.setText(data.BuyUserCount + "人购买");
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_CreateTime, tv_SaleMoney, tv_CourseName, tv_TeacherRealName, tv_Price, tv_BuyUserCount;
        RatingBar ratingBar;
    }
}
