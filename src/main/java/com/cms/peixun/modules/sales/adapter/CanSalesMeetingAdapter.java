/*
 * Binds meeting entities into sales list rows showing a cover, title, creation date, a type and
 * format label, a price, and a button that passes the row's meeting to a registered listener.
 * getView inflates the row and caches its child views in a Holder, and fillView copies one
 * ClubMeetingSalesEntity into them. The label is built in two steps: MeetingType picks a type
 * word, and then MeetingFormat wraps that word in an online, offline or mixed prefix.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.ClubMeetingSalesEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 可代卖会议列表适配器
 *
 */
public class CanSalesMeetingAdapter extends BaseAdapter<ClubMeetingSalesEntity, CanSalesMeetingAdapter.Holder> {

    /**
     * Holds the same list object that the constructor also passes to the base class.
     */
    List<ClubMeetingSalesEntity> list=new ArrayList<ClubMeetingSalesEntity>();

    public CanSalesMeetingAdapter(Context context, List<ClubMeetingSalesEntity> list) {
        super(context, list);
        this.list=list;
    }

    @Override
    protected View getView(int position) {
        // A fresh Holder per inflated row, stored as the view's tag alongside it.
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.can_sales_meeting_list_adapter_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_LectureState = (TextView) convertView.findViewById(R.id.tv_LectureState);
        holder.tv_meetingName= (TextView) convertView.findViewById(R.id.tv_meetingName);
        holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.iv_dai= (ImageView)convertView.findViewById(R.id.iv_dai);
        convertView.setTag(holder);
        return convertView;
    }
    @Override
    protected void fillView(Holder holder, final ClubMeetingSalesEntity item, int position) {
        // An empty or null ImgUrl falls back to a fixed theme image, and either path is joined to
        // the HTTP base from Constants.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover);
        holder.tv_create_time.setText(item.CreateDate);
        holder.tv_meetingName.setText(item.Title);
        //类型
        String meetingTypeStr ="";
        // Only types 1 and 2 produce a type word; every other type leaves it as the empty literal.
        if (item.MeetingType == 1) {
            meetingTypeStr = "直播会议";
        } else if (item.MeetingType == 2) {
            meetingTypeStr = "视频小会";
        }

        //形式
        String meetingFormatStr = "";

        // Type 4 ignores MeetingFormat. Its type word is always empty, so the label is just 线下.
        if (item.MeetingType == 4) {
            meetingFormatStr = "线下"+meetingTypeStr;
        }
        else {
            // At most one of these three MeetingFormat checks assigns, and any other format value
            // leaves the label empty. For example, type 1 with format 3 gives 线下+线上（直播会议）, and
            // type 3 with format 1 gives 线上.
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
        // Dividing by 100.0 keeps cents, so a Price of 1999 becomes 19.99 before it goes to
        // Util.toFixed2.
        holder.tv_Price.setText("¥： "+ Util.toFixed2(item.Price/100.0));
        // The new listener replaces any earlier one on this button and captures the meeting bound
        // in this call.
        holder.iv_dai.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is registered.
                if(onAgentItemsClickListener!=null){
                    onAgentItemsClickListener.onButtonClickListener(item);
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
        ImageView iv_dai;
    }
    /**
     * Set by setOnAgentClickListener and read at click time, so it can be registered after rows
     * are bound.
     */
    OnAgentClickListener onAgentItemsClickListener;
    public void setOnAgentClickListener(OnAgentClickListener listener){
        this.onAgentItemsClickListener=listener;
    }
    public interface OnAgentClickListener{
        void onButtonClickListener(ClubMeetingSalesEntity item);
    }
}
