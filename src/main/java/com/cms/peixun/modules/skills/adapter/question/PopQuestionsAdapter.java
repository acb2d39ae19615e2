/*
 * Draws each question of a question bank as a numbered circle whose style shows its state.
 * fillView checks the item's index against selectIndex first, so the current question always gets
 * the current-question style, even if it has been answered. Otherwise an answered question gets
 * the plain answered style. When isTest is set, it is instead styled right or wrong by comparing
 * the chosen answer with the solution. Both setters only store state, which shows up the next time
 * fillView runs for an item.
 */
package com.cms.peixun.modules.skills.adapter.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

import java.util.ArrayList;
import java.util.List;

public class PopQuestionsAdapter extends BaseAdapter<ElectricityPlanQuestionBankEntity, PopQuestionsAdapter.Holder> {
    List<ElectricityPlanQuestionBankEntity> list = new ArrayList<>();
    int selectIndex = 0;
    boolean isTest = false;

    public PopQuestionsAdapter(Context ct, List<ElectricityPlanQuestionBankEntity> list) {
        super(ct, list);
        this.list = list;
    }

    @Override
    protected View getView(int i) {
        // The holder travels with the inflated row as its tag, so the row's TextView can be handed
        // back to fillView.
        Holder holder = new Holder();
        View v = mInflater.inflate(R.layout.pop_question_list_item, null);
        holder.tv_question = (TextView) v.findViewById(R.id.tv_question);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder holder, ElectricityPlanQuestionBankEntity entity, int i) {
        // The addition runs before the string append, so index 0 shows as "1" and index 9 as "10".
        holder.tv_question.setText(entity.index + 1 + "");
        if (entity.index == selectIndex) {
            holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_current));
            holder.tv_question.setTextColor(mContext.getResources().getColor(R.color.black));
        } else if (!TextUtils.isEmpty(entity.selectanswer)) {
            if (isTest) {
                // Solution must be non-null because equals is called on it; only an exact,
                // case-sensitive match counts as right.
                if (entity.Solution.equals(entity.selectanswer)) {
                    holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_right));
                } else {
                    holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_error));
                }
                holder.tv_question.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.tv_question.setBackground(mContext.getResources().getDrawable(R.drawable.shape_circle_question_answer));
                holder.tv_question.setTextColor(mContext.getResources().getColor(R.color.white));
            }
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
