/*
 * Lists per-catalog learning statistics for a plan in one of two layouts, chosen by istianjin.
 * getView binds only the TextViews of the active layout, and fillView switches ll_istj and
 * ll_nottj to match. So istianjin must be set before rows are created and left unchanged until
 * they are filled. In the layout used when istianjin is false, effective class hours and
 * attendance rate are hidden behind a placeholder for students who have not finished, unless state
 * is 3. Progress and catalog title are filled in both layouts.
 */
package com.cms.peixun.modules.skills.plan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class ClassHourStatisticsAdapter extends BaseAdapter<ElectricityPlanLearnCatalogModel, ClassHourStatisticsAdapter.Holder>{
    List<ElectricityPlanLearnCatalogModel> list = new ArrayList<ElectricityPlanLearnCatalogModel>();
    /**
     * Set only through the setters below; until then they hold Java's defaults of false and 0.
     */
    boolean isStudent,istianjin;
    int state;

    public ClassHourStatisticsAdapter(Context cxt, List<ElectricityPlanLearnCatalogModel> list) {
        super(cxt, list);
        this.list = list;
    }

    class Holder {
        TextView tv_catalogtitle,tv_learnrate,tv_setclasshour,tv_classhour,
                tv_authratio,tv_learndurationformat_nottj,tv_learnduration,tv_learndurationformat_istj;
        LinearLayout ll_istj,ll_nottj;

    }

    @Override
    protected View getView(int position) {
        ClassHourStatisticsAdapter.Holder holder = new ClassHourStatisticsAdapter.Holder();
        View view = mInflater.inflate(R.layout.class_hour_statistics_adapter_item, null);
        holder.ll_istj = (LinearLayout)view.findViewById(R.id.ll_istj);
        holder.ll_nottj = (LinearLayout)view.findViewById(R.id.ll_nottj);
        // Views of the inactive layout stay null in the holder, which is why fillView must take
        // the same branch.
        if(!istianjin) {
            holder.tv_setclasshour = (TextView) view.findViewById(R.id.tv_setclasshour);
            holder.tv_classhour = (TextView) view.findViewById(R.id.tv_classhour);
            holder.tv_authratio = (TextView) view.findViewById(R.id.tv_authratio);
            holder.tv_learndurationformat_nottj = (TextView) view.findViewById(R.id.tv_learndurationformat_nottj);
        }else {
            holder.tv_learnduration = (TextView) view.findViewById(R.id.tv_learnduration);
            holder.tv_learndurationformat_istj = (TextView) view.findViewById(R.id.tv_learndurationformat_istj);
        }
        holder.tv_learnrate = (TextView)view.findViewById(R.id.tv_learnrate);
        holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ClassHourStatisticsAdapter.Holder holder, ElectricityPlanLearnCatalogModel item, int position) {
        if(!istianjin) {
            holder.ll_istj.setVisibility(View.GONE);
            holder.ll_nottj.setVisibility(View.VISIBLE);
            Util.setTextViewGrayTitleBlackContent(holder.tv_setclasshour, "计划课时：", Util.toFixed2(item.setclasshour));
            // Values show for non-students, when state is 3, or when a student's learnrate is
            // exactly 100; a student at 80 with state 1 instead sees 学完显示 (shown when finished).
            if ((isStudent && item.learnrate == 100) || !isStudent || state == 3) {
                Util.setTextViewGrayTitleBlackContent(holder.tv_classhour, "有效课时：", Util.toFixed2(item.classhour));
            } else {
                Util.setTextViewGrayTitleBlackContent(holder.tv_classhour, "有效课时：", "学完显示");
            }
            // Applies the same rule as class hours to the attendance rate, which gets a % sign.
            if ((isStudent && item.learnrate == 100) || !isStudent || state == 3) {
                Util.setTextViewGrayTitleBlackContent(holder.tv_authratio, "到课率：", Util.toFixed2(item.authratio) + "%");
            } else {
                Util.setTextViewGrayTitleBlackContent(holder.tv_authratio, "到课率：", "学完显示");
            }
            // The learning duration is shown as given, with no gating.
            Util.setTextViewGrayTitleBlackContent(holder.tv_learndurationformat_nottj, "学习时长：", item.learndurationformat);
        }else {
            holder.ll_istj.setVisibility(View.VISIBLE);
            holder.ll_nottj.setVisibility(View.GONE);
        }
        // Filled in both layouts, which is why getView binds tv_learnrate whatever istianjin is.
        Util.setTextViewGrayTitleBlackContent(holder.tv_learnrate, "学习进度：", Util.toFixed2(item.learnrate)+"%");
        holder.tv_catalogtitle.setText(item.catalogtitle);
    }

    public void setIstianjin(boolean istianjin){
        this.istianjin = istianjin;
    }

    public void setState(int state){
        this.state = state;
    }

    public void setIsStudent(boolean is){
        isStudent = is;
    }
}
