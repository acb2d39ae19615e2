/*
 * Displays each question of a question bank with its options, coloring the options that make up
 * the solution red and the rest black. getView inflates a row with six text views, and fillView
 * fills them according to QuestionType. True/false questions use only options A and B, shown as a
 * tick and a cross, while every other type shows all four options.
 */
package com.cms.common.widget.fragmentdialog.question;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankAdapter extends BaseAdapter<ElectricityPlanQuestionBankEntity, QuestionBankAdapter.Holder> {

	List<ElectricityPlanQuestionBankEntity> list = new ArrayList<>();
	Util u = new Util();
	public QuestionBankAdapter(Context context, List<ElectricityPlanQuestionBankEntity> list) {
		super(context, list);
		this.list = list;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View convertView = mInflater.inflate(R.layout.question_bank_list_item, null);
		holder.tv_question_tip = (TextView) convertView.findViewById(R.id.tv_question_tip);
		holder.tv_question_content = (TextView) convertView.findViewById(R.id.tv_question_content);
		holder.tv_answer_A = (TextView) convertView.findViewById(R.id.tv_answer_A);
		holder.tv_answer_B = (TextView) convertView.findViewById(R.id.tv_answer_B);
		holder.tv_answer_C = (TextView) convertView.findViewById(R.id.tv_answer_C);
		holder.tv_answer_D = (TextView) convertView.findViewById(R.id.tv_answer_D);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, final ElectricityPlanQuestionBankEntity info, int position) {
		holder.tv_question_tip.setText((position + 1) + "、题目名称：");   
		// QuestionType 1 gets the single-choice label, 3 the true/false label, and any other value
		// the multiple-choice label, so type 2 is labeled multiple choice.
		holder.tv_question_content.setText("【"+(info.QuestionType == 1 ? "单选" : (info.QuestionType == 3 ? "判断" : "多选"))+"】"+info.Title);
		if(info.QuestionType!=3)
		{
			setTextViewColor(u.getIndexOf(info.Solution, "A"),holder.tv_answer_A,"A、"+info.Option1);
			setTextViewColor(u.getIndexOf(info.Solution, "B"),holder.tv_answer_B,"B、"+info.Option2);
			setTextViewColor(u.getIndexOf(info.Solution, "C"),holder.tv_answer_C,"C、"+info.Option3);
			setTextViewColor(u.getIndexOf(info.Solution, "D"),holder.tv_answer_D,"D、"+info.Option4);
			// C and D are set visible explicitly, because the true/false branch below sets them
			// GONE.
			holder.tv_answer_C.setVisibility(View.VISIBLE);
			holder.tv_answer_D.setVisibility(View.VISIBLE);
		}
		else{
			setTextViewColor(u.getIndexOf(info.Solution, "A"),holder.tv_answer_A,"A、√");
			setTextViewColor(u.getIndexOf(info.Solution, "B"),holder.tv_answer_B,"B、×");
			holder.tv_answer_C.setVisibility(View.GONE);
			holder.tv_answer_D.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the option text and colors it red when isSelect is true, black otherwise. isSelect is
	 * the getIndexOf result for that option's letter in Solution.
	 */
	private void setTextViewColor(boolean isSelect,TextView tv,String option){
		tv.setText(option);
		if(isSelect){
			tv.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			tv.setTextColor(mContext.getResources().getColor(R.color.black));
		}
	}

	class Holder {
		TextView tv_question_tip;
		TextView tv_question_content;
		TextView tv_answer_A;
		TextView tv_answer_B;
		TextView tv_answer_C;
		TextView tv_answer_D;
	}
}
