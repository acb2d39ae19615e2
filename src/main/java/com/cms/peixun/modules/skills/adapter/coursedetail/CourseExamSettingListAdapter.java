/*
 * Shows one row per course catalog entry with its exam setup: question counts and weights for
 * single-choice, multiple-choice and judge questions, an overall question weight, the title, and a
 * button for viewing the question bank. getView inflates the row and tags it with a Holder of its
 * TextViews, and fillView writes one LiveCatalogEntity into that Holder. The button is shown only
 * to users who pass one of the Power checks or are flagged through setIsheadmaster. A tap passes
 * the row's CatalogId to the listener set with setOnBindShowTiTapListener.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

import java.util.ArrayList;
import java.util.List;

/*课程 考试设置 列表*/
@SuppressWarnings("WeakerAccess")
public class CourseExamSettingListAdapter extends BaseAdapter<LiveCatalogEntity, CourseExamSettingListAdapter.Holder> {
    /**
     * Field initializers run before the constructor body, so this empty list is replaced at once
     * by the list passed to the constructor.
     */
    List<LiveCatalogEntity> list = new ArrayList<>();
    public CourseExamSettingListAdapter(Context context, List<LiveCatalogEntity> data) {
        super(context, data);
        list = data;
    }

    OnBindShowTiTapListener onBindShowTiTapListener;
    public void setOnBindShowTiTapListener(OnBindShowTiTapListener onBindShowTiTapListener){
        this.onBindShowTiTapListener = onBindShowTiTapListener;
    }

    public interface OnBindShowTiTapListener{
        void onTipListener(int catalogId);
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_exam_setting_adapter_item,null);
        holder.tv_SingleQuestionNumber = view.findViewById(R.id.tv_SingleQuestionNumber);
        holder.tv_SingleQuestionWeight = view.findViewById(R.id.tv_SingleQuestionWeight);
        holder.tv_MultipleQuestionNumber = view.findViewById(R.id.tv_MultipleQuestionNumber);
        holder.tv_MultipleQuestionWeight = view.findViewById(R.id.tv_MultipleQuestionWeight);
        holder.tv_QuestionWeight = view.findViewById(R.id.tv_QuestionWeight);
        holder.tv_JudgeQuestionNumber = view.findViewById(R.id.tv_JudgeQuestionNumber);
        holder.tv_JudgeQuestionWeight = view.findViewById(R.id.tv_JudgeQuestionWeight);
        holder.tv_CatalogTitle = view.findViewById(R.id.tv_CatalogTitle);
        holder.tv_bindShowTiTap = view.findViewById(R.id.tv_bindShowTiTap);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final LiveCatalogEntity info, int position) {
        holder.tv_SingleQuestionNumber.setText(""+info.SingleQuestionNumber);
        // Per-type weights are multiplied by 100 for display, so a stored 0.25 shows as "25.0".
        // Concatenating with an empty string produces a String, because a bare int handed to
        // setText would be read as a resource id.
        holder.tv_SingleQuestionWeight.setText(""+(info.SingleQuestionWeight*100.00));

        holder.tv_MultipleQuestionNumber.setText(""+info.MultipleQuestionNumber);
        holder.tv_MultipleQuestionWeight.setText(""+(info.MultipleQuestionWeight*100.00));


        // Unlike the three per-type weights, this value is shown unscaled.
        holder.tv_QuestionWeight.setText(""+info.QuestionWeight);

        holder.tv_JudgeQuestionNumber.setText(""+info.JudgeQuestionNumber);
        holder.tv_JudgeQuestionWeight.setText(""+(info.JudgeQuestionWeight*100.00));

        holder.tv_CatalogTitle.setText(info.CatalogTitle);

        // The button is hidden unless at least one of the three Power checks or isheadmaster is
        // true. Visibility is set in both branches, so the result never depends on the view's
        // earlier state.
        if (!Power.isuniversal(mContext)&&!isheadmaster&&!Power.trainingpatrol(mContext)&&!Power.trainingclassmanager(mContext)) {
            holder.tv_bindShowTiTap.setVisibility(View.GONE);
        }else {
            holder.tv_bindShowTiTap.setVisibility(View.VISIBLE);
            holder.tv_bindShowTiTap.setText("查看题库 (" + info.QuestionCount + ")");
        }

        holder.tv_bindShowTiTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onBindShowTiTapListener!=null){
                    onBindShowTiTapListener.onTipListener(info.CatalogId);
                }
            }
        });


    }

    class Holder{
        TextView tv_SingleQuestionNumber,tv_SingleQuestionWeight,tv_MultipleQuestionNumber,tv_MultipleQuestionWeight,tv_QuestionWeight,tv_JudgeQuestionNumber,tv_JudgeQuestionWeight;
        TextView tv_CatalogTitle,tv_bindShowTiTap;
    }

    int planId = 0;
    public void setPlanId(int planId){
        this.planId = planId;
    }
    List<ElectricityPlanQuestionBankEntity> questionList = new ArrayList<>();

    boolean isheadmaster;
    /**
     * fillView reads this flag when it binds a row, and this setter does not refresh rows that are
     * already bound, so set it before the list is shown.
     */
    public void setIsheadmaster(boolean isheadmaster){
        this.isheadmaster = isheadmaster;
    }
}
