/*
 * Shows course listings as rows with cover, title, presenter, a status label, rating, buyer count
 * and price. The constructor resolves the server base URL and builds one shared set of image
 * options; getView inflates a row and stores its widgets in a Holder tag, and fillView fills them
 * from a CouresListModel. The status label is either a grey ended marker or a text and colour that
 * Util looks up from a state code. Price is divided by 100.00 as floating point before
 * Util.toFixed2, so 1999 becomes 19.99.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MineForenoticeListAdapter extends BaseAdapter<CouresListModel, MineForenoticeListAdapter.Holder> {

    /**
     * Replaced in the constructor by the list handed to the base class, so both refer to the same
     * list object.
     */
    List<CouresListModel> list = new ArrayList<CouresListModel>();
    String http_base;
    /**
     * Built once in the constructor and reused for every cover: one fallback image for empty or
     * failed URIs, memory and disk caching off, EXIF orientation respected.
     */
    private DisplayImageOptions options;  // DisplayImageOptions是用于设置图片显示的类

    public MineForenoticeListAdapter(Context context, List<CouresListModel> list) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(mContext);
        // imageScaleType( )这个属性成员，
        // 可以选择的值有IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2/EXACTLY/NONE
        // 表示如何缩放原始图片来适应ImageView控件的尺寸
        // IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2表示通过整数或2的幂次值
        // 缩放(然后自动根据ImageView的scaleType属性值进行缩放展示)
        // EXACTLY表示严格按照ImageView的控件大小进行缩放
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.cynelin_webinar).showImageOnFail(R.mipmap.cynelin_webinar).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_user;
        TextView tv_state;
        RatingBar ratingBar;
        TextView tv_buy_num;
        ImageView iv_edit;
        ImageView iv_del;
        TextView tv_buy_money;
    }

    //  在这个方法中，为成员变量赋值
    @Override
    protected View getView(final int position) {
        // A new Holder for each inflated row; it is attached as the view's tag so its widgets can
        // be fetched again without repeating findViewById.
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.mine_forenotice_adapter_item, null);
        holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_user = (TextView) view.findViewById(R.id.tv_user);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.tv_buy_num = (TextView) view.findViewById(R.id.tv_buy_num);
        holder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
        holder.tv_buy_money = (TextView) view.findViewById(R.id.tv_buy_money);
        view.setTag(holder);
        return view;
    }

    //  在此方法中，为控件填充数据
    @Override
    protected void fillView(Holder holder, CouresListModel item, int position) {
        holder.tv_title.setText(item.CourseName);  // CourseName：课程名称,
        holder.tv_user.setText(item.TeacherRealName);  // TeacherRealName：主讲人，

        // tv_state        用来显示课程的状态，比如“已结束”、“直播中”
        if (TextUtils.isEmpty(item.StartTime) && (item.CourseType == 1 || item.CourseType == 3)
                && (!TextUtils.isEmpty(item.StartTime) || (item.CourseType != 2 && item.CourseType != 4))
                && !item.IsLiveing) {
            // A course with an empty StartTime that is not live and has CourseType 1 or 3 is
            // labelled as ended on a grey background.
            if (TextUtils.isEmpty(item.StartTime) && !item.IsLiveing && (item.CourseType == 1 || item.CourseType == 3)) {//已结束视频点播/语音点播的课程
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.grey3));  // 灰色
                holder.tv_state.setText("已结束");
            } else {
                holder.tv_state.setVisibility(View.GONE);
            }
        } else {
            // 直播中的课程按状态0显示，其余按课程类型显示
            holder.tv_state.setVisibility(View.VISIBLE);
            // One state code drives both the text and the colour; the colour is resolved in two
            // steps, first by getLectureStateColor and then to a colour int through the context.
            holder.tv_state.setText(Util.getLectureState(item.IsLiveing ? 0 : item.CourseType));
            holder.tv_state.setBackgroundColor(Util.getLectureStateColorInt(mContext,
                    Util.getLectureStateColor(item.IsLiveing ? 0 : item.CourseType)));
        }

        // ImgUrl is appended to the base URL as it is; a failed load shows the fallback image set
        // in options.
        ImageLoader.getInstance().displayImage(http_base + item.ImgUrl, holder.iv_cover, options);  // ImgUrl：封面图片，
        // AvgScore is turned into a string and then parsed, so it works for any field type; a
        // value that does not parse, such as null becoming "null", throws NumberFormatException,
        // which is caught and logged, leaving the rating bar unchanged.
        try {
            //AvgScore : 平均评分,
            holder.ratingBar.setRating(Float.parseFloat(item.AvgScore + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BuyUserCount：购买用户数，
        holder.tv_buy_num.setText(item.BuyUserCount + "人购买");
        //Price：金额，
        holder.tv_buy_money.setText("￥" + Util.toFixed2(item.Price / 100.00));
    }
}
