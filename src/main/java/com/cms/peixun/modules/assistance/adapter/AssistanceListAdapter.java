/*
 * Binds assistant rows to item views, choosing labels by one list-wide type that the activity
 * sets. fillView loads the avatar through the shared image loader with a sex-based fallback image.
 * It then picks the time captions, an optional deadline line and a colored state badge by type.
 * getState and getStateBackgroundColor turn the numeric state into the badge's text and color.
 */
package com.cms.peixun.modules.assistance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AssistanceListAdapter extends BaseAdapter<SalesAssistantModel,AssistanceListAdapter.Holder> {
    /**
     * Holds the same list that is passed to the base class.
     */
    List<SalesAssistantModel> list = new ArrayList<>();
    public AssistanceListAdapter(Context context, List<SalesAssistantModel> list) {
        super(context, list);
        this.list = list;
    }
    /**
     * Applies to every row; a change shows up on the next notifyDataSetChanged.
     */
    int type = 0;
    public void setType(int type){
        this.type = type;
    }
    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Each call inflates a new item view and stores its child views in a Holder set as the
        // view's tag.
        View convertView = mInflater.inflate(R.layout.assistance_list_item,null);
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, SalesAssistantModel item, int position) {
        // The sex-based drawable is shown both for an empty URI and for a failed load, and images
        // are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(Util.getSexDrawable(mContext, item.sex))
                .showImageOnFail(Util.getSexDrawable(mContext, item.sex))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        // The avatar path is appended to the server base address.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + item.avatar, holder.iv_avatar, options);
        holder.tv_name.setText(item.realname);
        // Only type 1 shows the second time line, which carries the reply deadline.
        if(type == 1){
            holder.tv_time2.setVisibility(View.VISIBLE);
        }
        else {
            holder.tv_time2.setVisibility(View.GONE);
        }
        if(type == 0){
            holder.tv_time.setText("任命时间:" + item.UpdateTime);
        }else if(type ==1){
            holder.tv_time.setText("邀请时间:" + item.UpdateTime);
            holder.tv_time2.setText("答复截止时间:" + item.DeadLineTime);
        }else if(type == 2){
            holder.tv_time.setText("申请时间:" + item.UpdateTime);
        }else if(type == 3){
            // When UpdateTime begins with the prefix checked here, CreateTime is shown instead;
            // type 4 below follows the same rule.
            holder.tv_time.setText("被辞退时间:" + (item.UpdateTime.startsWith("0001-01-01") ? item.CreateTime : item.UpdateTime));
        }else if(type == 4){
            holder.tv_time.setText("辞职时间:" + (item.UpdateTime.startsWith("0001-01-01") ? item.CreateTime : item.UpdateTime));
        }
        // The state badge appears only for types 1 and 2 and is hidden for the rest.
        if(type == 1 || type == 2){
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setText(getState(item.State));
            holder.tv_state.setBackgroundColor(getStateBackgroundColor(item.State));
        }else{
            holder.tv_state.setVisibility(View.GONE);
        }
    }
    //0 待处理 1 已同意 2 已拒绝 3 已任命 4 过期
    int getStateBackgroundColor(int state){
        switch (state){
            case 0:
                return mContext.getResources().getColor(R.color.assistance0);
            case 1:
                return mContext.getResources().getColor(R.color.assistance1);
            case 2:
                return mContext.getResources().getColor(R.color.assistance2);
            case 3:
                return mContext.getResources().getColor(R.color.assistance3);
            case 4:
                return mContext.getResources().getColor(R.color.assistance4);
            default:
                break;
        }
        // Unknown states fall through to 0, which as a color int is fully transparent.
        return 0;
    }
    String getState(int state){
        switch (state){
            case 0:
                return "待处理";
            case 1:
                return "已同意";
            case 2:
                return "已拒绝";
            case 3:
                return "已任命";
            case 4:
                return "过期";
            default:
                break;
        }
        // Unknown states give empty badge text.
        return "";
    }
    class Holder{
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_state;
        TextView tv_time;
        TextView tv_time2;
    }
}
