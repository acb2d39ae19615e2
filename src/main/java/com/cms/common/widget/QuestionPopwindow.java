/*
 * Shows a full-screen popup that sorts a list of question entities into three grids by
 * QuestionType 1, 2 and 3, so the user can jump to a question or, outside test mode, submit
 * answers. The constructor stamps each entity with its position in the original list and splits
 * the list into three sublists. Each grid gets its own adapter with the same isTest flag and
 * selectIndex. Tapping a cell passes the matching entity to the item listener and closes the
 * window, the submit text calls the submit listener, and the close view only dismisses.
 */
package com.cms.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.modules.skills.adapter.question.PopQuestionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionPopwindow extends PopupWindow {
	List<ElectricityPlanQuestionBankEntity> questionList = new ArrayList<ElectricityPlanQuestionBankEntity>();
	/**
	 * The item click handlers index these sublists by grid position, so each must stay the same
	 * list that was given to its adapter.
	 */
	List<ElectricityPlanQuestionBankEntity> singleQuestions = new ArrayList<ElectricityPlanQuestionBankEntity>();
	List<ElectricityPlanQuestionBankEntity> multipleQuestions = new ArrayList<ElectricityPlanQuestionBankEntity>();
	List<ElectricityPlanQuestionBankEntity> judgeQuestions = new ArrayList<ElectricityPlanQuestionBankEntity>();
	NoScrollGridView gv_single, gv_multiple, gv_judge;
	TextView tv_submit_answer;
	private Context context;
	PopQuestionsAdapter singleAdapter, multipleAdapter, judgeAdapter;
	
	/**
	 * This stays null until setOnItemClickListener is called; until then a cell tap only dismisses
	 * the window.
	 */
	OnItemClickListener onItemClickListener;
	OnSubmitClickListener onSubmitClickListener;
	
	/**
	 * 构造函数
	 */
	public QuestionPopwindow(Context context,List<ElectricityPlanQuestionBankEntity> list, boolean isTest,int selectIndex, final OnSubmitClickListener listener) {
		// isTest hides the submit text and is also passed to every adapter; selectIndex is passed
		// unchanged to all three adapters; listener becomes the first submit listener.
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.dialog_popup_question, null);
		gv_single = (NoScrollGridView) view.findViewById(R.id.gv_single);
		gv_multiple = (NoScrollGridView) view.findViewById(R.id.gv_multiple);
		gv_judge = (NoScrollGridView) view.findViewById(R.id.gv_judge);
		tv_submit_answer = (TextView) view.findViewById(R.id.tv_submit_answer);

		if (isTest) {
			tv_submit_answer.setVisibility(View.GONE);
		} else {
			tv_submit_answer.setVisibility(View.VISIBLE);
		}
		this.onSubmitClickListener = listener;
		tv_submit_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is read at click time, so a listener set later through
				// setOnSubmitClickListener replaces the one given to the constructor.
				if (onSubmitClickListener != null) {
					onSubmitClickListener.onClickListener();
				}
			}
		});
		
		// 将列表的题目变为分组显示
		for (int i = 0; i < list.size(); i++) {
			ElectricityPlanQuestionBankEntity entity = list.get(i);
			// The index is the position in the full list, so a listener that gets an entity from a
			// sublist can still find it in the original list; this changes the caller's objects.
			// For types [2,1,1], single gets indices 1 and 2 and multiple gets index 0.
			entity.index = i;
			// Any other QuestionType value goes into no group and is not shown.
			if(entity.QuestionType==1){
				singleQuestions.add(entity);
			}else if(entity.QuestionType==2){
				multipleQuestions.add(entity);
			}else if(entity.QuestionType==3){
				judgeQuestions.add(entity);
			}
		}
		
		singleAdapter = new PopQuestionsAdapter(context, singleQuestions);
		multipleAdapter = new PopQuestionsAdapter(context, multipleQuestions);
		judgeAdapter = new PopQuestionsAdapter(context, judgeQuestions);
		
		singleAdapter.setIsTest(isTest);
		multipleAdapter.setIsTest(isTest);
		judgeAdapter.setIsTest(isTest);
		
		singleAdapter.setSelectIndex(selectIndex);
		multipleAdapter.setSelectIndex(selectIndex);
		judgeAdapter.setSelectIndex(selectIndex);
		
		view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
				
		gv_single.setAdapter(singleAdapter);
		gv_multiple.setAdapter(multipleAdapter);
		gv_judge.setAdapter(judgeAdapter);

		gv_single.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClickListener(singleQuestions.get(position));
				}
				// The window dismisses whether or not an item listener is set.
				dismiss();
			}
		});
		
		gv_multiple.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClickListener(multipleQuestions.get(position));
				}
				dismiss();
			}
		});
		
		gv_judge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClickListener(judgeQuestions.get(position));
				}
				dismiss();
			}
		});

		// The content view is set before sizing, so the whole inflated layout fills the screen.
		setContentView(view);
		// 设置弹出窗体的宽和高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemClickListener {
		void onItemClickListener(ElectricityPlanQuestionBankEntity entity);
	}

	public void setOnSubmitClickListener(
			OnSubmitClickListener onSubmitClickListener) {
		this.onSubmitClickListener = onSubmitClickListener;
	}

	public interface OnSubmitClickListener {
		void onClickListener();
	}
}
