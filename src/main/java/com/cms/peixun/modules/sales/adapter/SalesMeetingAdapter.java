/*
 * Binds meeting invite search results into sales list rows showing a cover, title, creation time,
 * a type and format label, a price, and a more-items button. getView inflates the row and caches
 * its views in a Holder, and fillView copies one SalesClubMeetingInviteSearchModel into them. The
 * label comes from MeetingType, which picks a type word, and MeetingFormat, which wraps that word
 * in an online, offline or mixed prefix. A tap hands only the row's PosterId to a listener read at
 * click time.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesClubMeetingInviteSearchModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表适配器
 *
 */
public class SalesMeetingAdapter extends BaseAdapter<SalesClubMeetingInviteSearchModel, SalesMeetingAdapter.Holder> {

    /**
     * Refers to the same list object the constructor passes to the base class.
     */
    List<SalesClubMeetingInviteSearchModel> list=new ArrayList<SalesClubMeetingInviteSearchModel>();

    public SalesMeetingAdapter(Context context, List<SalesClubMeetingInviteSearchModel> list) {
        super(context, list);
        this.list=list;
    }

    @Override
    protected View getView(int position) {
        // A fresh Holder per inflated row, kept as the view's tag.
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.sales_meeting_list_adapter_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_LectureState = (TextView) convertView.findViewById(R.id.tv_LectureState);
        holder.tv_meetingName= (TextView) convertView.findViewById(R.id.tv_meetingName);
        holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.iv_more_items= (ImageView)convertView.findViewById(R.id.iv_more_items);
        convertView.setTag(holder);
        return convertView;
    }
    @Override
    protected void fillView(Holder holder, final SalesClubMeetingInviteSearchModel item, int position) {
        // A null or empty ImgUrl uses a fixed theme image path, prefixed like any other with the
        // HTTP base from Constants.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover);
        holder.tv_create_time.setText(item.CreateTime);
        holder.tv_meetingName.setText(item.Title);
        //类型
        String meetingTypeStr ="";
        // Only types 1 and 2 get a type word.
        if (item.MeetingType == 1) {
            meetingTypeStr = "直播会议";
        } else if (item.MeetingType == 2) {
            meetingTypeStr = "视频小会";
        } else {
            // Every other type, including 4, gets the empty literal that the format checks below
            // compare against.
            meetingTypeStr = "";
        }

        //形式
        String meetingFormatStr = "";

        // Type 4 ignores MeetingFormat, and its empty type word leaves the label as 线下.
        if (item.MeetingType == 4) {
            meetingFormatStr = "线下"+meetingTypeStr;
        }
        else {
            // At most one format check assigns, and any format other than 1, 2 or 3 leaves the
            // label empty. For example, type 2 with format 2 gives 线下（视频小会）, and type 3 with
            // format 3 gives 线下+线上.
            if (item.MeetingFormat == 1) {
                meetingFormatStr = meetingTypeStr=="" ? "线上" : "线上（" + meetingTypeStr + "）";
            }
            if (item.MeetingFormat == 2) {
                meetingFormatStr =  meetingTypeStr!="" ? "线下（" + meetingTypeStr + "）" : "线下";
            }
            if (item.MeetingFormat == 3) {
                meetingFormatStr =  meetingTypeStr=="" ? "线下+线上" : "线下+线上（"+ meetingTypeStr + "）";
            }
        }

        holder.tv_LectureState.setText(meetingFormatStr);
        // Dividing by 100.0 keeps cents, so 1999 becomes 19.99 before Util.toFixed2.
        holder.tv_Price.setText("¥： "+ Util.toFixed2(item.Price/100.0));
        // Each bind replaces the button's listener, capturing this item so the tap reports its
        // PosterId.
        holder.iv_more_items.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if(onMoreItemsClickListener!=null){
                    onMoreItemsClickListener.onButtonClickListener(item.PosterId);
                }
            }
        });
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_LectureState;
        TextView tv_meetingName;
        TextView tv_create_time;
        TextView tv_Price;
        ImageView iv_more_items;
    }
    /**
     * Set through setOnMoreItemsClickListener; null until then.
     */
    OnMoreItemsClickListener onMoreItemsClickListener;
    public void setOnMoreItemsClickListener(OnMoreItemsClickListener listener){
        this.onMoreItemsClickListener=listener;
    }
    /**
     * Receives only the PosterId of the tapped meeting, not the entity.
     */
    public interface OnMoreItemsClickListener{
        void onButtonClickListener(int PosterId);
    }
}
