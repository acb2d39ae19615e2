/*
 * Binds plan catalog models to one of two row layouts chosen by the type field. Type 1 shows exam
 * statistics: configured and actual question counts, per-question scores, and either per-type
 * totals or a weight and a section score, with the course exam total on the last row. Type 2 shows
 * learning statistics: planned and effective class hours, attendance ratio, duration and progress.
 * Some effective values stay hidden from students who have not finished. The setters must be
 * called before rows are built, because getView looks up only the views for the current type. A
 * row built under one type therefore lacks the views the other type fills.
 */
package com.cms.peixun.modules.skills.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class PlanLearnCatalogModelAdapter extends BaseAdapter<ElectricityPlanLearnCatalogModel, PlanLearnCatalogModelAdapter.Holder> {

	List<ElectricityPlanLearnCatalogModel> list = new ArrayList<ElectricityPlanLearnCatalogModel>();
	/**
	 * Read in fillView: 0 titles each row with its catalog title, 1 shows the per-type score
	 * block, and any other value shows the weight and section-score block.
	 */
	int questionsettype;
	boolean issetplanexam;
	String coursename;
	/**
	 * Defaults to the exam layout; 2 selects the learning layout, and any other value leaves the
	 * row unfilled.
	 */
	int type = 1;
	boolean isStudent;
	int state;
	/**
	 * The course total shown on the last exam row, supplied from outside rather than summed from
	 * the rows.
	 */
	double sumnumber;
	boolean showtitle = true;
	
	public PlanLearnCatalogModelAdapter(Context context, List<ElectricityPlanLearnCatalogModel> list) {
		super(context,list);
		this.list = list;
	}

	@Override
	protected View getView(int viewType) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.plan_learn_catalog_model_item,null);
		holder.ll_type1 = (LinearLayout) view.findViewById(R.id.ll_type1);
		holder.ll_type2 = (LinearLayout) view.findViewById(R.id.ll_type2);	
		// Only the views of the active layout are looked up, so the holder fields for the other
		// layout stay unset.
		if(type==1){//计划考试
			holder.tv_question_title = (TextView) view.findViewById(R.id.tv_question_title);
			holder.tv_setsinglequestionnumber = (TextView) view.findViewById(R.id.tv_setsinglequestionnumber);
			holder.tv_setmultiplequestionnumber = (TextView) view.findViewById(R.id.tv_setmultiplequestionnumber);
			holder.tv_setjudgequestionnumber = (TextView) view.findViewById(R.id.tv_setjudgequestionnumber);
			holder.tv_singlescore = (TextView) view.findViewById(R.id.tv_singlescore);
			holder.tv_multiplescore = (TextView) view.findViewById(R.id.tv_multiplescore);
			holder.tv_judgescore = (TextView) view.findViewById(R.id.tv_judgescore);
			holder.tv_singlequestionnumber = (TextView) view.findViewById(R.id.tv_singlequestionnumber);
			holder.tv_multiplequestionnumber = (TextView) view.findViewById(R.id.tv_multiplequestionnumber);
			holder.tv_judgequestionnumber = (TextView) view.findViewById(R.id.tv_judgequestionnumber);
			holder.tv_singlequestion_score = (TextView) view.findViewById(R.id.tv_singlequestion_score);
			holder.tv_multiplequestion_score = (TextView) view.findViewById(R.id.tv_multiplequestion_score);
			holder.tv_judgequestion_score = (TextView) view.findViewById(R.id.tv_judgequestion_score);
			holder.tv_setquestionweight = (TextView) view.findViewById(R.id.tv_setquestionweight);
			holder.tv_answerscore = (TextView) view.findViewById(R.id.tv_answerscore);
			holder.rl_sumnumber = (RelativeLayout) view.findViewById(R.id.rl_sumnumber);
			holder.tv_sumnumber = (TextView) view.findViewById(R.id.tv_sumnumber);
			holder.ll_score = (LinearLayout) view.findViewById(R.id.ll_score);
			holder.ll_questionweight = (LinearLayout) view.findViewById(R.id.ll_questionweight);
		}else if(type==2){
			holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle);
			holder.tv_setclasshour = (TextView) view.findViewById(R.id.tv_setclasshour);
			holder.tv_classhour = (TextView) view.findViewById(R.id.tv_classhour);
			holder.tv_authratio = (TextView) view.findViewById(R.id.tv_authratio);
			holder.tv_learndurationformat = (TextView) view.findViewById(R.id.tv_learndurationformat);
			holder.tv_learnrate = (TextView) view.findViewById(R.id.tv_learnrate);
		}
		view.setTag(holder);
		return view;
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void fillView(Holder holder, ElectricityPlanLearnCatalogModel model, int position) {
		if(type==1){
			holder.ll_type1.setVisibility(View.VISIBLE);
			holder.ll_type2.setVisibility(View.GONE);
			// When questionsettype is not 0, the title becomes the course name plus "考试统计", and
			// only if issetplanexam is true.
			if(questionsettype==0){
				holder.tv_question_title.setVisibility(View.VISIBLE);
				holder.tv_question_title.setText(model.catalogtitle);
			}else{
				if(issetplanexam){
					holder.tv_question_title.setText(coursename+"考试统计");
					holder.tv_question_title.setVisibility(View.VISIBLE);
				}else{
					holder.tv_question_title.setVisibility(View.GONE);
				}
			}
			// Applied last, so showTitle(false) hides the title whatever the branches above
			// decided.
			if(!showtitle){
				holder.tv_question_title.setVisibility(View.GONE);
			}
			holder.tv_setsinglequestionnumber.setText(""+model.setsinglequestionnumber);
			holder.tv_setmultiplequestionnumber.setText(""+model.setmultiplequestionnumber);
			holder.tv_setjudgequestionnumber.setText(""+model.setjudgequestionnumber);
			holder.tv_singlescore.setText(""+Util.toFixed2(model.singlescore));
			holder.tv_multiplescore.setText(""+Util.toFixed2(model.multiplescore));
			holder.tv_judgescore.setText(""+Util.toFixed2(model.judgescore));
			holder.tv_singlequestionnumber.setText(""+model.singlequestionnumber);
			holder.tv_multiplequestionnumber.setText(""+model.multiplequestionnumber);
			holder.tv_judgequestionnumber.setText(""+model.judgequestionnumber);
			if(questionsettype==1){
				holder.ll_score.setVisibility(View.VISIBLE);
				holder.ll_questionweight.setVisibility(View.GONE);
				// Each total is the question count times the per-question score, passed through
				// Util.toFixed2. For example, 10 questions at 2.5 give toFixed2(25.0). If either
				// factor is zero or negative the total shows plain 0.
				holder.tv_singlequestion_score.setText(""+((model.singlequestionnumber>0&&model.singlescore>0)?Util.toFixed2(model.singlequestionnumber*model.singlescore):0));
				holder.tv_multiplequestion_score.setText(""+((model.multiplequestionnumber>0&&model.multiplescore>0)?Util.toFixed2(model.multiplequestionnumber*model.multiplescore):0));
				holder.tv_judgequestion_score.setText(""+((model.judgequestionnumber>0&&model.judgescore>0)?Util.toFixed2(model.judgequestionnumber*model.judgescore):0));
			}else{
				holder.ll_score.setVisibility(View.GONE);
				holder.ll_questionweight.setVisibility(View.VISIBLE);
				// The weight is shown as stored, while the section score is formatted with
				// Util.toFixed2.
				holder.tv_setquestionweight.setText("小节考核权重系数："+model.setquestionweight);
				holder.tv_answerscore.setText("小节得分："+Util.toFixed2(model.answerscore));
			}
			// Only the last position shows the course total. With 5 rows that is position 4, and
			// an empty list shows no total at all.
			if(position==getCount()-1){
				holder.rl_sumnumber.setVisibility(View.VISIBLE);
				holder.tv_sumnumber.setText("课程考试分数："+Util.toFixed2(sumnumber));
			}else{
				holder.rl_sumnumber.setVisibility(View.GONE);
			}
		}else if(type==2){
			holder.ll_type1.setVisibility(View.GONE);
			holder.ll_type2.setVisibility(View.VISIBLE);
			holder.tv_catalogtitle.setText(""+model.catalogtitle);
			Util.setTextViewGrayTitleBlackContent(holder.tv_setclasshour, "计划课时：", Util.toFixed2(model.setclasshour));
			// Effective hours and attendance are shown to non-students, to students whose
			// learnrate equals exactly 100, and whenever state is 3. Otherwise a "学完显示"
			// placeholder is shown instead. For example, a student at 99.5 with state 2 sees the
			// placeholder.
			if((isStudent&&model.learnrate==100)||!isStudent||state==3){
				Util.setTextViewGrayTitleBlackContent(holder.tv_classhour, "有效课时：", Util.toFixed2(model.classhour));
			}else{
				Util.setTextViewGrayTitleBlackContent(holder.tv_classhour, "有效课时：", "学完显示");
			}
			if((isStudent&&model.learnrate==100)||!isStudent||state==3){
				Util.setTextViewGrayTitleBlackContent(holder.tv_authratio, "到课率：", Util.toFixed2(model.authratio));
			}else{
				Util.setTextViewGrayTitleBlackContent(holder.tv_authratio, "到课率：", "学完显示");
			}
			// The duration is shown as the preformatted string from the model, and the progress
			// goes through Util.toFixed2.
			Util.setTextViewGrayTitleBlackContent(holder.tv_learndurationformat, "学习时长：", model.learndurationformat);
			Util.setTextViewGrayTitleBlackContent(holder.tv_learnrate, "学习进度：", Util.toFixed2(model.learnrate));
		}
	}
	
	/**
	 * Which fields are filled depends on the type active when the row was inflated.
	 */
	class Holder{
		LinearLayout ll_type1;
		LinearLayout ll_type2;
		TextView tv_authratio;
		TextView tv_question_title;
		TextView tv_setclasshour;
		TextView tv_classhour;
		TextView tv_setjudgequestionnumber;
		TextView tv_setmultiplequestionnumber;
		TextView tv_setsinglequestionnumber;
		TextView tv_catalogtitle;
		TextView tv_singlescore;
		TextView tv_multiplescore;
		TextView tv_judgescore;
		TextView tv_learndurationformat;
		TextView tv_learnrate;
		TextView tv_singlequestionnumber;
		TextView tv_multiplequestionnumber;
		TextView tv_judgequestionnumber;
		TextView tv_singlequestion_score;
		TextView tv_multiplequestion_score;
		TextView tv_judgequestion_score;
		TextView tv_setquestionweight;
		TextView tv_answerscore;
		RelativeLayout rl_sumnumber;
		TextView tv_sumnumber;
		LinearLayout ll_score;
		LinearLayout ll_questionweight;
	}

	public void setQuestionsettype(int questionsettype) {
		this.questionsettype = questionsettype;
	}

	public void setIssetplanexam(boolean issetplanexam) {
		this.issetplanexam = issetplanexam;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStudent(boolean isStudent) {
		this.isStudent = isStudent;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSumnumber(double sumnumber) {
		this.sumnumber = sumnumber;
	}

	/**
	 * Lets callers suppress the exam-row title regardless of questionsettype and issetplanexam.
	 */
	public void showTitle(boolean showTitle) {
		this.showtitle = showTitle;
	}
}
