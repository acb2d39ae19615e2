/*
 * Shows a course's teaching schedule, one row per catalog entry, with a state badge, a numbered
 * title, an optional time range and a replay label. The constructor reads the logged-in user id,
 * and setCourseInfo supplies the course whose teacher id and IsAistant flag decide whether the
 * convert-to-replay label appears, so call it before rows bind. fillView takes the badge text and
 * colour from getStateName and showStateViewStyle, then chooses the replay label.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class TeachingArrangeListAdapter extends BaseAdapter<LiveCatalogEntity,TeachingArrangeListAdapter.Holder> {

    public TeachingArrangeListAdapter(Context context, List<LiveCatalogEntity> data) {
        super(context, data);
        list = data;
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
    }

    List<LiveCatalogEntity> list = new ArrayList<>();
    int myid = 0;
    CouresInfoModel courseInfo;

    public void setCourseInfo(CouresInfoModel courseInfo) {
        this.courseInfo = courseInfo;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_teachingarrange_adapter_item,null);
        holder.tv_statename = view.findViewById(R.id.tv_statename);
        holder.tv_CatalogTitle = view.findViewById(R.id.tv_CatalogTitle);
        holder.tv_time = view.findViewById(R.id.tv_time);
        holder.tv_SetClassHour = view.findViewById(R.id.tv_SetClassHour);
        holder.ll_classhour = view.findViewById(R.id.ll_classhour);
        holder.tv_ClassHour = view.findViewById(R.id.tv_ClassHour);
        holder.tv_AnswerGrade = view.findViewById(R.id.tv_AnswerGrade);
        holder.tv_huifang = view.findViewById(R.id.tv_huifang);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, LiveCatalogEntity entity, final  int position) {
        holder.tv_statename.setText(getStateName(entity.state));
        showStateViewStyle(holder.tv_statename,entity.state);
        // Rows are numbered from their position, so position 0 shows "1." in gray before the black
        // title.
        Util.setTextViewGrayTitleBlackContent(holder.tv_CatalogTitle,(position+1)+".",entity.CatalogTitle);
        // The range is shown as "(start至end)" only when both times are non-empty.
        if(!TextUtils.isEmpty(entity.StartTime)&&!TextUtils.isEmpty(entity.EndTime)){
            holder.tv_time.setText("("+entity.StartTime+"至"+entity.EndTime+")");
        }
        // The class-hour block and the SetClassHour text are hidden on every bind.
        holder.ll_classhour.setVisibility(View.GONE);
        holder.tv_SetClassHour.setVisibility(View.GONE);
        try {
            // The first match wins. A convertible entry whose course teacher is the current user,
            // or whose course has IsAistant set, gives 转回放. Otherwise a non-empty VideoUrl gives
            // 回放, and otherwise a Type 2 entry whose VodTaskId parses above zero gives 转回放中.
            // Anything else hides the label. Because && short-circuits, courseInfo is read only
            // when CanConvertDemand is true.
            if(entity.CanConvertDemand &&(courseInfo.TeacherUserId == myid||courseInfo.IsAistant)){
                holder.tv_huifang.setText("转回放");
                holder.tv_huifang.setVisibility(View.VISIBLE);
            }else {
                if(!TextUtils.isEmpty(entity.VideoUrl)){
                    holder.tv_huifang.setText("回放");
                    holder.tv_huifang.setVisibility(View.VISIBLE);
                }else {
                    if(entity.Type ==2){
                        if(!TextUtils.isEmpty(entity.VodTaskId)){
                            // For example, VodTaskId "15" shows the in-progress label while "0"
                            // hides it, and a non-numeric id throws into the catch below.
                            if(Integer.parseInt(entity.VodTaskId)>0){
                                holder.tv_huifang.setText("转回放中");
                                holder.tv_huifang.setVisibility(View.VISIBLE);
                            }else {
                             holder.tv_huifang.setVisibility(View.GONE);
                            }
                        }else {
                            holder.tv_huifang.setVisibility(View.GONE);
                        }
                    }else {
                        holder.tv_huifang.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    class Holder{
        TextView tv_statename,tv_CatalogTitle,tv_time,tv_SetClassHour,tv_ClassHour,tv_AnswerGrade,tv_huifang;
        LinearLayout ll_classhour;
    }

    // 0 直播中, 1 预告, 2 已结束
    private void showStateViewStyle(TextView tv_state, int state) {
        if(state==0){
            tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.zhibozhong));
        }else if(state==1){
            tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.yugao));
        }else if(state==2){
            tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.yijieshu));
        }
    }

    /**
     * States other than 0, 1 and 2 get an empty name, and showStateViewStyle leaves their
     * background unchanged.
     */
    private String getStateName(int state) {
        return state==0?"直播中":(state==1?"预告":(state==2?"已结束":""));
    }
}
