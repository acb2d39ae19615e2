/*
 * Draws each answered question as a numbered circle for a results view, styled only by the
 * recorded answer. Unanswered items get the no-answer style with black text. Answered items get
 * the right or error style, chosen by comparing Solution with AnswerSolution, with white text. The
 * setters store selectIndex and isTest, while the styling depends only on each entity's own
 * fields.
 */
package com.cms.peixun.modules.skills.adapter.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.question.ElectricityPlanQuestionAnswerEntity;

import java.util.ArrayList;
import java.util.List;

public class PopQuestionsAnswerAdapter extends BaseAdapter<ElectricityPlanQuestionAnswerEntity, PopQuestionsAnswerAdapter.Holder> {
    List<ElectricityPlanQuestionAnswerEntity> list = new ArrayList<>();
    int selectIndex = 0;
    boolean isTest = false;

    public PopQuestionsAnswerAdapter(Context ct, List<ElectricityPlanQuestionAnswerEntity> list) {
        super(ct, list);
        this.list = list;
    }

    @Override
    protected View getView(int i) {
        // Each call builds a fresh row and stores its holder as the view's tag.
        Holder holder = new Holder();
        View v = mInflater.inflate(R.layout.pop_question_list_item, null);
        holder.tv_question = (TextView) v.findViewById(R.id.tv_question);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder holder, ElectricityPlanQuestionAnswerEntity entity, int i) {
        // The addition happens before the append, so index 4 displays as "5".
        holder.tv_question.setText(entity.index + 1 + "");
        // TextUtils.isEmpty treats null and "" alike, so both count as unanswered.
        if (TextUtils.isEmpty(entity.AnswerSolution)) {
            holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_noanswer));
            holder.tv_question.setTextColor(mContext.getResources().getColor(R.color.black));
        } else  {
            // This is an exact, case-sensitive comparison, and Solution must be non-null since
            // equals is called on it.
            if (entity.Solution.equals(entity.AnswerSolution)) {
                holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_right));
            } else {
                holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_error));
            }
            holder.tv_question.setTextColor(mContext.getResources().getColor(R.color.white));
        }

    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    public void setIsTest(boolean isTest){
        this.isTest = isTest;
    }

    class Holder {
        TextView tv_question;
    }
}
