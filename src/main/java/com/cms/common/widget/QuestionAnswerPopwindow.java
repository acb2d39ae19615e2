/*
 * Builds a full-screen popup of questions grouped by type. The constructor stores each entry's
 * position in the given list, sorts the entries into three groups, gives each group its own
 * adapter and grid, and sets up each grid's clicks so a tapped cell hands that group's entity to
 * the listener and then closes the popup. The adapters show the same group lists that the click
 * handlers read from, so a grid position indexes its group directly. The listener can be set after
 * construction, because it is read only when a cell is tapped.
 */
package com.cms.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.plan.question.ElectricityPlanQuestionAnswerEntity;
import com.cms.peixun.modules.skills.adapter.question.PopQuestionsAnswerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer sheet of answered questions: QuestionPopwindow's three grids by type (1 single, 2
 * multiple, 3 judge) with each question marked right, wrong or unanswered, and no submit button.
 * Tapping a cell reports that question and closes the popup.
 */
public class QuestionAnswerPopwindow extends PopupWindow {
	/**
	 * Questions whose type is not 1, 2 or 3 go into no group and so appear in no grid.
	 */
	List<ElectricityPlanQuestionAnswerEntity> singleQuestions = new ArrayList<ElectricityPlanQuestionAnswerEntity>();
	List<ElectricityPlanQuestionAnswerEntity> multipleQuestions = new ArrayList<ElectricityPlanQuestionAnswerEntity>();
	List<ElectricityPlanQuestionAnswerEntity> judgeQuestions = new ArrayList<ElectricityPlanQuestionAnswerEntity>();
	NoScrollGridView gv_single, gv_multiple, gv_judge;
	PopQuestionsAnswerAdapter singleAdapter, multipleAdapter, judgeAdapter;

	OnItemClickListener onItemClickListener;

	/**
	 * The entries of list are changed in place, since each one gets its index; isTest and
	 * selectIndex go unchanged to all three adapters.
	 */
	public QuestionAnswerPopwindow(Context context, List<ElectricityPlanQuestionAnswerEntity> list, boolean isTest, int selectIndex) {
		super(context);
		View view = View.inflate(context, R.layout.dialog_popup_question, null);
		gv_single = (NoScrollGridView) view.findViewById(R.id.gv_single);
		gv_multiple = (NoScrollGridView) view.findViewById(R.id.gv_multiple);
		gv_judge = (NoScrollGridView) view.findViewById(R.id.gv_judge);
		// Answers are only looked at here, so there is nothing to submit.
		view.findViewById(R.id.tv_submit_answer).setVisibility(View.GONE);

		// Each question keeps its position in the full list, which the pager pages by.
		for (int i = 0; i < list.size(); i++) {
			ElectricityPlanQuestionAnswerEntity entity = list.get(i);
			entity.index = i;
			if (entity.QuestionType == 1) {
				singleQuestions.add(entity);
			} else if (entity.QuestionType == 2) {
				multipleQuestions.add(entity);
			} else if (entity.QuestionType == 3) {
				judgeQuestions.add(entity);
			}
		}

		singleAdapter = new PopQuestionsAnswerAdapter(context, singleQuestions);
		multipleAdapter = new PopQuestionsAnswerAdapter(context, multipleQuestions);
		judgeAdapter = new PopQuestionsAnswerAdapter(context, judgeQuestions);
		// All three grids get the same mode and selected position.
		for (PopQuestionsAnswerAdapter adapter : new PopQuestionsAnswerAdapter[]{singleAdapter, multipleAdapter, judgeAdapter}) {
			adapter.setIsTest(isTest);
			adapter.setSelectIndex(selectIndex);
		}

		view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		gv_single.setAdapter(singleAdapter);
		gv_multiple.setAdapter(multipleAdapter);
		gv_judge.setAdapter(judgeAdapter);
		gv_single.setOnItemClickListener(reportFrom(singleQuestions));
		gv_multiple.setOnItemClickListener(reportFrom(multipleQuestions));
		gv_judge.setOnItemClickListener(reportFrom(judgeQuestions));

		setContentView(view);
		// MATCH_PARENT in both directions makes the popup cover the whole window behind it.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}

	/**
	 * A grid's positions count within its own group.
	 */
	private AdapterView.OnItemClickListener reportFrom(final List<ElectricityPlanQuestionAnswerEntity> group) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is optional, and the popup is dismissed whether or not one is set.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClickListener(group.get(position));
				}
				dismiss();
			}
		};
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(ElectricityPlanQuestionBankEntity entity);
	}
}
