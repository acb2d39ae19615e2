/*
 * Binds one row per learning catalog entry of an answer-statistics list, showing set and answered
 * question counts and per-question scores for single-choice, multiple-choice and judgement
 * questions. getView inflates a row and keeps its widgets in a Holder tagged on the view, and
 * fillView then fills that Holder from one ElectricityPlanLearnCatalogModel. Which block a row
 * shows, per-type scores or section weight, depends on questionsettype and issetplanexam, so those
 * setters should run before rows are filled. Only the last row also shows the total passed in
 * through setScroretotal.
 */
package com.cms.peixun.modules.skills.adapter;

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

public class AnswerStatistcsListAdapter extends BaseAdapter<ElectricityPlanLearnCatalogModel, AnswerStatistcsListAdapter.Holder> {
	List<ElectricityPlanLearnCatalogModel> list = new ArrayList<ElectricityPlanLearnCatalogModel>();
	/**
	 * Selects the row layout: 0 shows the catalog title, 1 shows the computed per-type score
	 * block, and any other value hides the title and shows the weight block unless issetplanexam
	 * is true.
	 */
	int questionsettype;
	/**
	 * When true it takes precedence over questionsettype: the title is hidden and scores are
	 * per-question score times answered count.
	 */
	boolean issetplanexam;
	boolean showtitle=true;
	int state;
	String coursename;
	/**
	 * Total text shown only under the last row, so it must be set before that row is filled.
	 */
	String scroretotal; 
	double sumnumber; 
	boolean isStudent; 
	
	public AnswerStatistcsListAdapter(Context context, List<ElectricityPlanLearnCatalogModel> list) {
		super(context, list);
		this.list = list;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.answer_statistcs_list_item, null);
		holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle); 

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
		
		// Storing the holder on the view lets its widgets be fetched again with getTag without
		// repeating the findViewById lookups.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, ElectricityPlanLearnCatalogModel entity, int position) {
		// The title shows only in the plain case, with issetplanexam false and questionsettype 0.
		if (issetplanexam || questionsettype != 0) {//综合计划、考试
			holder.tv_catalogtitle.setVisibility(View.GONE); 
		} else { 
			holder.tv_catalogtitle.setVisibility(View.VISIBLE); 
			holder.tv_catalogtitle.setText(entity.catalogtitle);
		}
		
		holder.tv_setsinglequestionnumber.setText(entity.setsinglequestionnumber+"");
		holder.tv_setmultiplequestionnumber.setText(entity.setmultiplequestionnumber+"");
		holder.tv_setjudgequestionnumber.setText(entity.setjudgequestionnumber+"");
		
		holder.tv_singlescore.setText(Util.toFixed2(entity.singlescore)+"");
		holder.tv_multiplescore.setText(Util.toFixed2(entity.multiplescore)+"");
		holder.tv_judgescore.setText(Util.toFixed2(entity.judgescore)+"");
		
		holder.tv_singlequestionnumber.setText(entity.singlequestionnumber+"");
		holder.tv_multiplequestionnumber.setText(entity.multiplequestionnumber+"");
		holder.tv_judgequestionnumber.setText(entity.judgequestionnumber+"");
		
		// Exactly one of the score block and the weight block is visible per row, because each
		// branch sets both visibilities.
		if (questionsettype == 1 || issetplanexam) {//综合计划、考试
			holder.ll_score.setVisibility(View.VISIBLE);
			holder.ll_questionweight.setVisibility(View.GONE);
			
			if(issetplanexam){
				// A zero questionweight forces every per-type score to 0, whatever was answered.
				if (entity.questionweight == 0) {//没有考核权重 
					holder.tv_singlequestion_score.setText("0"); 
					holder.tv_multiplequestion_score.setText("0");
					holder.tv_judgequestion_score.setText("0");
				}else{
					// Each per-type score is per-question score times answered count, e.g. 2
					// points times 5 answered gives 10; a count of 0 or less shows 0.
					holder.tv_singlequestion_score.setText(""+((entity.singlequestionnumber>0)?Util.toFixed2(entity.singlescore*entity.singlequestionnumber):0));
					holder.tv_multiplequestion_score.setText(""+((entity.multiplequestionnumber>0)?Util.toFixed2(entity.multiplescore*entity.multiplequestionnumber):0));
					
					holder.tv_judgequestion_score.setText(""+((entity.judgequestionnumber>0)?Util.toFixed2(entity.judgescore*entity.judgequestionnumber):0));
				}
			}else{
				// Outside exam mode the score is weight*100 divided by the set count, then
				// multiplied by the answered count, e.g. weight 1, 10 set and 7 answered gives
				// 100/10*7 = 70. The set-count check keeps the division away from zero.
				holder.tv_singlequestion_score.setText(""+((entity.singlequestionweight>0&&entity.setsinglequestionnumber>0)?Util.toFixed2(entity.singlequestionweight*100/entity.setsinglequestionnumber*entity.singlequestionnumber):0));
				holder.tv_multiplequestion_score.setText(""+((entity.multiplequestionweight>0&&entity.setmultiplequestionnumber>0)?Util.toFixed2(entity.multiplequestionweight*100/entity.setmultiplequestionnumber*entity.multiplequestionnumber):0));
				holder.tv_judgequestion_score.setText(""+((entity.judgequestionweight>0&&entity.setjudgequestionnumber>0)?Util.toFixed2(entity.judgequestionweight*100/entity.setjudgequestionnumber*entity.judgequestionnumber):0));
			}
		} else {
			// The remaining cases show the section assessment weight coefficient and the section
			// score in place of the per-type scores.
			holder.ll_score.setVisibility(View.GONE);
			holder.ll_questionweight.setVisibility(View.VISIBLE);
			holder.tv_setquestionweight.setText("小节考核权重系数："+entity.setquestionweight);
			holder.tv_answerscore.setText("小节得分："+Util.toFixed2(entity.answerscore));
		}
		
		// Only the final row shows the total, and every other row hides it explicitly.
		if (position == getCount() - 1) {
			holder.rl_sumnumber.setVisibility(View.VISIBLE);
			holder.tv_sumnumber.setText(scroretotal);
		} else {
			holder.rl_sumnumber.setVisibility(View.GONE);
		}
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

	public void setState(int state) {
		this.state = state;
	}

	public void showTitle(boolean showtitle) {
		this.showtitle = showtitle;
	}

	public void setScroretotal(String scroretotal) {
		this.scroretotal = scroretotal;
	}

	class Holder {
		TextView tv_catalogtitle;
		TextView tv_setsinglequestionnumber;
		TextView tv_setmultiplequestionnumber;
		TextView tv_setjudgequestionnumber;
		
		TextView tv_singlescore;
		TextView tv_multiplescore;
		TextView tv_judgescore;
		
		TextView tv_singlequestionnumber;
		TextView tv_multiplequestionnumber;
		TextView tv_judgequestionnumber;
		
		TextView tv_singlequestion_score;
		TextView tv_multiplequestion_score;
		TextView tv_judgequestion_score;
		
		TextView tv_setquestionweight;
		TextView tv_answerscore;
		
		RelativeLayout rl_sumnumber;
		LinearLayout ll_score;
		LinearLayout ll_questionweight;
		
		TextView tv_sumnumber; 
	}
}
