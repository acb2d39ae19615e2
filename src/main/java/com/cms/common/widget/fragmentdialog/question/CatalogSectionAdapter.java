/*
 * Lists a course's catalog sections in the question dialog and shows, per section, the actions
 * that fit its study and answer state: start answering, view the graded answer, answer again, or
 * go study. Each action button calls binddtTap with a code from 1 to 4. Codes 1 and 3 open
 * QuestionActivity, 2 opens QuestionAnswerActivity, and 4 hands the section to
 * GoLearnCourseClickListener. planId, courseid and isAllowFreeExam are shared by all rows and
 * default to 0, so they must be set before rows are bound if the visibility rules and intent
 * extras are to use real values.
 */
package com.cms.common.widget.fragmentdialog.question;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.activity.QuestionAnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class CatalogSectionAdapter extends BaseAdapter<LiveCatalogEntity, CatalogSectionAdapter.Holder> {

	List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
	int planId=0;
	int courseid=0;
	public CatalogSectionAdapter(Context context, List<LiveCatalogEntity> list) {
		super(context, list);
		this.list = list;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View convertView = mInflater.inflate(R.layout.question_section_list_item, null);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_toanswer = (TextView) convertView.findViewById(R.id.tv_toanswer);
		holder.tv_AnswerGrade = (TextView) convertView.findViewById(R.id.tv_AnswerGrade);
		holder.tv_bindContinueTap = (TextView) convertView.findViewById(R.id.tv_bindContinueTap);
		holder.tv_tostudy = (TextView) convertView.findViewById(R.id.tv_tostudy);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, final LiveCatalogEntity info, int position) {
		// Numbered from 1, e.g. position 0 shows 1、 before the title.
		holder.tv_title.setText((position + 1) + "、" + info.CatalogTitle);

		// Answering is offered to an unanswered section once it is finished, or at any point when
		// isAllowFreeExam is positive. For example, IsAnswer false, Finished false and
		// isAllowFreeExam 0 hide it, while the same section with isAllowFreeExam 1 shows it.
		if (!info.IsAnswer && (isAllowFreeExam>0||info.Finished)) {
			holder.tv_toanswer.setVisibility(View.VISIBLE);
		} else {
			holder.tv_toanswer.setVisibility(View.GONE);
		}
		if (info.IsAnswer) {
			holder.tv_AnswerGrade.setVisibility(View.VISIBLE);
		} else {
			holder.tv_AnswerGrade.setVisibility(View.GONE);
		}
		// The grade text is set even when hidden, formatted by Util.toFixed2 and followed by the
		// score suffix.
		holder.tv_AnswerGrade.setText(Util.toFixed2(info.AnswerGrade) + "分");

		// Re-answering uses the same gate as answering, but only for sections already answered.
		if (info.IsAnswer && (info.Finished||isAllowFreeExam>0)) {
			holder.tv_bindContinueTap.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bindContinueTap.setVisibility(View.GONE);
		}
		if (!info.Finished) {
			holder.tv_tostudy.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tostudy.setVisibility(View.GONE);
		}

		holder.tv_toanswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binddtTap(1, info);
			}
		});

		holder.tv_AnswerGrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binddtTap(2, info);
			}
		});
		holder.tv_bindContinueTap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binddtTap(3, info);
			}
		});

		holder.tv_tostudy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binddtTap(4, info);
			}
		});

	}

	class Holder {
		TextView tv_title;
		TextView tv_toanswer;
		TextView tv_AnswerGrade;
		TextView tv_bindContinueTap;
		TextView tv_tostudy;
	}

	public interface GoLearnCourseClickListener {
		public void goCourse(LiveCatalogEntity courseCatalogEntity);
	}

	GoLearnCourseClickListener goLearnCourseClickListener;

	public void setGoLearnCourseClickListener(GoLearnCourseClickListener goLearnCourseClickListener) {
		this.goLearnCourseClickListener = goLearnCourseClickListener;
	}

	/**
	 * Taps 1 and 3 build the same intent, so starting and continuing an answer open
	 * QuestionActivity with identical extras. Tap 2 differs only in its target. Codes outside 1 to
	 * 4 do nothing.
	 */
	private void binddtTap(int tap, LiveCatalogEntity courseCatalogEntity) {
		if (tap == 1 || tap == 3) {
			Intent intent = new Intent();
			intent.setClass(mContext, QuestionActivity.class);
			intent.putExtra("catalogId", courseCatalogEntity.CatalogId);
			intent.putExtra("planId", planId);
			intent.putExtra("courseid", courseid);
			intent.putExtra("length", courseCatalogEntity.QuestionCount);
			intent.putExtra("questionWeight", courseCatalogEntity.QuestionWeight);
			intent.putExtra("makeQuestionType", 1);
			mContext.startActivity(intent);
		} else if (tap == 2) {
			Intent intent = new Intent();
			intent.setClass(mContext, QuestionAnswerActivity.class);
			intent.putExtra("catalogId", courseCatalogEntity.CatalogId);
			intent.putExtra("planId", planId);
			intent.putExtra("courseid", courseid);
			intent.putExtra("length", courseCatalogEntity.QuestionCount);
			intent.putExtra("questionWeight", courseCatalogEntity.QuestionWeight);
			intent.putExtra("makeQuestionType", 1);
			mContext.startActivity(intent);
		} else if (tap == 4) {
			if (goLearnCourseClickListener != null)
				goLearnCourseClickListener.goCourse(courseCatalogEntity);
		}
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	/**
	 * Any positive value lets the answer buttons in fillView skip the Finished requirement.
	 */
	int isAllowFreeExam=0;

	public void setAllowFreeExam(int isAllowFreeExam) {
		this.isAllowFreeExam = isAllowFreeExam;
	}

}
