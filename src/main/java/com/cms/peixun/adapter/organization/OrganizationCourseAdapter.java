/*
 * Binds course summaries (CouresListModel) into the rows of an organisation course list. getView
 * inflates a row and keeps its child views in a Holder stored as the view's tag. fillView loads
 * the cover through Universal Image Loader from the server base plus the item's ImgUrl. It then
 * sets the live or schedule label, the title, teacher, view count, price, duration and badges. The
 * label text and colours come from Util helpers keyed by CourseType.
 */
package com.cms.peixun.adapter.organization;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class OrganizationCourseAdapter extends BaseAdapter<CouresListModel, OrganizationCourseAdapter.Holder> {
    /**
     * A field initializer, which Java runs after super(c) returns, so it reads mContext as the
     * base constructor left it; the base is then fixed for the adapter's lifetime.
     */
    String http_base = Constants.getHttpBase(mContext);
    /**
     * Empty or failed cover URIs fall back to cynelin_webinar. Images are cached in memory and on
     * disk, and are decoded at an integer subsample factor to limit memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.cynelin_webinar).showImageOnFail(R.mipmap.cynelin_webinar)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public OrganizationCourseAdapter(Context c) {
        super(c);
    }

    /**
     * Each call inflates a new row and a new Holder; the position argument is not used.
     */
    @Override
    protected View getView(int i) {
        Holder hv = new Holder();
        View convertview = mInflater.inflate(
                R.layout.organization_course_adapter_item, null);
        hv.iv_cover = (ImageView) convertview.findViewById(R.id.iv_cover);
        hv.tv_LectureState = convertview.findViewById(R.id.tv_LectureState);
        hv.tv_end = convertview.findViewById(R.id.tv_end);
        hv.tv_title = convertview.findViewById(R.id.tv_title);
        hv.tv_teacher_name = convertview.findViewById(R.id.tv_teacher_name);
        hv.tv_looknum = convertview.findViewById(R.id.tv_looknum);
        hv.tv_time_section = convertview.findViewById(R.id.tv_time_section);
        hv.iv_daili = convertview.findViewById(R.id.iv_daili);
        hv.iv_keku = convertview.findViewById(R.id.iv_keku);
        hv.tv_Price = convertview.findViewById(R.id.tv_Price);
        hv.ll_wallet = convertview.findViewById(R.id.ll_wallet);
        hv.tv_exclusive_wallet = convertview.findViewById(R.id.tv_exclusive_wallet);
        convertview.setTag(hv);
        return convertview;
    }

    @Override
    protected void fillView(OrganizationCourseAdapter.Holder holder, CouresListModel model, int i) {
        // The cover URL is plain string concatenation of http_base and ImgUrl. displayImage loads
        // asynchronously and falls back to the options' placeholder on failure.
        ImageLoader.getInstance().displayImage(http_base + model.ImgUrl, holder.iv_cover, options);

        // A live course skips the schedule logic: the label reads 正在直播 on red and the end marker
        // is hidden.
        if(model.IsLiveing){
            holder.tv_LectureState.setText("正在直播");
            holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_end.setVisibility(View.GONE);
        }
        else {
            // && binds tighter than ||. The label is set when a start time exists for type 1 or 3,
            // when none exists for type 2 or 4, and always for type 5. Otherwise the label text
            // and colour are cleared.
            if (model.StartTime != null && (model.CourseType == 1 || model.CourseType == 3) || model.StartTime == null && (model.CourseType == 2 || model.CourseType == 4) || model.CourseType == 5) {
                holder.tv_LectureState.setText(Util.getLectureState(model.CourseType));
                holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext,Util.getLectureStateColor(model.CourseType)));
            } else {
                holder.tv_LectureState.setText("");
                holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
            }
            // This check uses isEmpty, so an empty StartTime counts here but not in the null check
            // above. For type 1 with StartTime "", the label gets its text but is then hidden and
            // tv_end is shown. With StartTime null, the label is cleared and likewise hidden.
            if (TextUtils.isEmpty(model.StartTime) && (model.CourseType == 1 || model.CourseType == 3)) {
                holder.tv_end.setVisibility(View.VISIBLE);
                holder.tv_LectureState.setVisibility(View.GONE);
            } else {
                holder.tv_end.setVisibility(View.GONE);
                holder.tv_LectureState.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_title.setText(model.CourseName);
        holder.tv_teacher_name.setText(model.TeacherRealName);
        holder.tv_looknum.setText(model.LookNum + "人浏览");
        // Price is divided by 100 before formatting, so a Price of 1990 reaches toFixed2Double as
        // 19.9; exactly 0 shows 免费 instead.
        holder.tv_Price.setText(model.Price == 0 ? "免费" : "￥" + Util.toFixed2Double(model.Price / 100d));
        holder.tv_time_section.setText(Util.formatMinutes(model.time) + " | " + model.section + "小节");
        // Each badge follows only its own flag: iv_daili shows for isInvite and iv_keku for a
        // positive LibraryCourseSource. The outer else hides both when neither holds.
        if (model.isInvite || model.LibraryCourseSource > 0) {
            if (model.isInvite) {
                holder.iv_daili.setVisibility(View.VISIBLE);
            } else {
                holder.iv_daili.setVisibility(View.GONE);
            }
            if (model.LibraryCourseSource > 0) {
                holder.iv_keku.setVisibility(View.VISIBLE);
            } else {
                holder.iv_keku.setVisibility(View.GONE);
            }
        } else {
            holder.iv_daili.setVisibility(View.GONE);
            holder.iv_keku.setVisibility(View.GONE);
        }
        // The exclusive tag follows issupportdiscount regardless of price; the wallet row below
        // depends only on Price.
        if(model.issupportdiscount){
            holder.tv_exclusive_wallet.setVisibility(View.VISIBLE);
        }
        else {
            holder.tv_exclusive_wallet.setVisibility(View.GONE);
        }
        // A zero or negative price hides the wallet row, and any positive price shows it.
        if(model.Price<=0){
            holder.ll_wallet.setVisibility(View.GONE);
        }
        else {
            holder.ll_wallet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the views found once in getView so that fillView can reach them directly on each bind.
     */
    class Holder {
        ImageView iv_cover;
        TextView tv_LectureState;
        TextView tv_end;
        TextView tv_title;
        TextView tv_teacher_name;
        TextView tv_looknum;
        TextView tv_time_section;
        ImageView iv_daili;
        ImageView iv_keku;
        TextView tv_Price;
        LinearLayout ll_wallet;//钱包层
        TextView tv_exclusive_wallet;//专享
    }
}
