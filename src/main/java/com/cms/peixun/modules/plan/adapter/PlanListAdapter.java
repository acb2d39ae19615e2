/*
 * Shows a learner's training plans as list rows. getView inflates plan_list_item and attaches a
 * Holder, and fillView writes the title, head teacher, period and learner count, then the status
 * badge. For PlanStatus 1 the badge uses the time-based state that Util.getState returns as JSON
 * for the begin and end times, with a drawable named by getManageStateColor. For any other
 * PlanStatus it uses fixed text and drawable names.
 */
package com.cms.peixun.modules.plan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityUserPlanInfoModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习
 * 计划
 * 列表适配器
 */
public class PlanListAdapter extends BaseAdapter<ElectricityUserPlanInfoModel,PlanListAdapter.Holder> {

    List<ElectricityUserPlanInfoModel> list = new ArrayList<ElectricityUserPlanInfoModel>();

    public PlanListAdapter(Context context,List<ElectricityUserPlanInfoModel> list) {
        super(context,list);
        this.list = list;
    }

    class Holder
    {
        TextView tv_plan_title,tv_master_realname,tv_num,tv_status;
        /**
         * Holds the training-period text despite its name.
         */
        TextView iv_time;
    }

    @Override
    protected View getView(int position) {

        Holder holder = new Holder();

        View convertView = mInflater.inflate(R.layout.plan_list_item, null);

        holder.tv_plan_title = (TextView) convertView.findViewById(R.id.tv_plan_title);
        holder.tv_master_realname = (TextView) convertView.findViewById(R.id.tv_master_realname);
        holder.iv_time = (TextView) convertView.findViewById(R.id.iv_time);
        holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, ElectricityUserPlanInfoModel item,int position) {

        // The id goes through Util.getFormatId and is wrapped in "[PX" and "]" before the title,
        // so PlanId 12 renders as "[PX", the formatted "12", "]" and then Title.
        holder.tv_plan_title.setText("[PX"+ Util.getFormatId(item.PlanId+"")+"]"+item.Title);
        holder.tv_master_realname.setText("班主任："+item.HeadmasterRealName);
        holder.iv_time.setText("培训周期："+item.BeginTime+"至"+item.EndTime);
        holder.tv_num.setText("学员人数："+item.UserNums+"人");


        //计划状态   0创建中  1生效  3审核中

        String jsonStr = Util.getState(item.BeginTime, item.EndTime);
        // When getState returns an empty string, the whole badge step is skipped for every
        // PlanStatus, so even a plan still being created gets no status text from this method.
        if(!TextUtils.isEmpty(jsonStr)){

            JSONObject obj = JSON.parseObject(jsonStr);
            // getInteger yields an Integer that is unboxed here, so the JSON must carry a "state"
            // key.
            int state = obj.getInteger("state");
            String stateText = obj.getString("stateText");

            // Only an active plan (status 1) shows the date-derived state; other statuses override
            // it.
            if(item.PlanStatus == 1){
                holder.tv_status.setText(stateText);
                String stateDrawableName = Util.getManageStateColor(state);
                holder.tv_status.setBackgroundDrawable(Util.getManagetStateColorDrawable(mContext, stateDrawableName));
            }else{
                // 0 maps to creating and 3 to under review; any other value, such as 2, falls
                // through to cancelled.
                holder.tv_status.setText((item.PlanStatus == 0 ? "创建中" : (item.PlanStatus==3 ? "审核中" :  "已取消")));
                // These drawable names mirror the three texts above in the same order.
                String stateDrawableName = (item.PlanStatus == 0 ? "chuangjianzhong" : (item.PlanStatus==3 ? "shenhezhong" :  "yiquxiao"));
                holder.tv_status.setBackgroundDrawable(Util.getManagetStateColorDrawable(mContext, stateDrawableName));
            }
        }



    }

}
