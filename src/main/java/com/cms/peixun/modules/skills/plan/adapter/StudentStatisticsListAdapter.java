/*
 * Lists the students of a training plan with an avatar, name and per-student learning statistics.
 * getView inflates a row, shows either the detailed block or the simpler block depending on isTJ,
 * and stores the found text views in a Holder as the view's tag. fillView loads the avatar through
 * the ImageLoader singleton and writes labelled values into the Holder fields of the same mode.
 * setTJ must therefore be called before rows are created.
 */
package com.cms.peixun.modules.skills.plan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StudentStatisticsListAdapter extends BaseAdapter<ElectricityPlanUserGainModel, StudentStatisticsListAdapter.Holder>{
	List<ElectricityPlanUserGainModel> list = new ArrayList<ElectricityPlanUserGainModel>();
	/**
	 * Read by both getView and fillView. A Holder built in one mode has only that mode's text
	 * views set, so this flag must not change once rows exist.
	 */
	boolean isTJ = false;
	
	public StudentStatisticsListAdapter(Context context, List<ElectricityPlanUserGainModel> list) {
		super(context, list);
		this.list = list;
		initHead();
	}

	class Holder{ 
		CircularImage2 avator;
		LinearLayout ll_nottj,ll_istj;
		TextView tv_name;
		TextView tv_setclasshour_nottj;
		TextView tv_answerscore_nottj;
		TextView tv_authinterval_nottj;
		TextView tv_classhour_nottj;
		TextView tv_compulsoryscore_nottj;
		TextView tv_totalclassrate_nottj;
		TextView tv_totallearnrate_istj,tv_learndurationformat_istj;
		TextView tv_learnduration_istj;
		TextView tv_answerscore_istj;
		TextView tv_compulsoryscore_istj,tv_authinterval_istj;
	}

	@Override
	protected View getView(int position) {
		// Each call inflates a fresh row and Holder, so the Holder always matches the isTJ value
		// current at that moment.
		Holder holder =new Holder(); 
		View view = mInflater.inflate(R.layout.student_statistics_adapter_item, null);
		holder.ll_nottj = (LinearLayout) view.findViewById(R.id.ll_nottj);
		holder.ll_istj = (LinearLayout) view.findViewById(R.id.ll_istj);
		holder.avator = (CircularImage2)view.findViewById(R.id.image2);
		holder.tv_name = (TextView)view.findViewById(R.id.tv_name);
		// The views of the hidden block are not looked up and remain null in the Holder.
		if(!isTJ){
			holder.ll_nottj.setVisibility(View.VISIBLE);
			holder.ll_istj.setVisibility(View.GONE);
			holder.tv_setclasshour_nottj = (TextView)view.findViewById(R.id.tv_setclasshour_nottj);
			holder.tv_answerscore_nottj=(TextView)view.findViewById(R.id.tv_answerscore_nottj);
			holder.tv_classhour_nottj=(TextView)view.findViewById(R.id.tv_classhour_nottj);
			holder.tv_compulsoryscore_nottj=(TextView)view.findViewById(R.id.tv_compulsoryscore_nottj);
			holder.tv_totalclassrate_nottj=(TextView)view.findViewById(R.id.tv_totalclassrate_nottj);
			holder.tv_authinterval_nottj=(TextView)view.findViewById(R.id.tv_authinterval_nottj);
		}else{
			holder.ll_nottj.setVisibility(View.GONE);
			holder.ll_istj.setVisibility(View.VISIBLE);
			holder.tv_learnduration_istj=(TextView)view.findViewById(R.id.tv_learnduration_istj);
			holder.tv_answerscore_istj=(TextView)view.findViewById(R.id.tv_answerscore_istj);
			holder.tv_compulsoryscore_istj=(TextView)view.findViewById(R.id.tv_compulsoryscore_istj);
			holder.tv_authinterval_istj=(TextView)view.findViewById(R.id.tv_authinterval_istj);
		}
		// Despite their suffix, these two views are looked up and filled in both modes.
		holder.tv_totallearnrate_istj=(TextView)view.findViewById(R.id.tv_totallearnrate_istj);
		holder.tv_learndurationformat_istj=(TextView)view.findViewById(R.id.tv_learndurationformat_istj);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final Holder holder, final ElectricityPlanUserGainModel info, int position) {
		
		// The image address joins the HTTP base for the context, the model's Avatar value and the
		// fixed suffix ".60.png".
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+info.Avatar+".60.png", holder.avator);
		holder.tv_name.setText((info.RealName));
		if(!isTJ){
			Util.setTextViewBlackTitleGrayContent(holder.tv_classhour_nottj, "总计划课时:", Util.toFixed2(info.SetClassHour));
			Util.setTextViewBlackTitleGrayContent(holder.tv_compulsoryscore_nottj, "课程考试得分: ",Util.toFixed2(info.answerscore)+"分");
			Util.setTextViewBlackTitleGrayContent(holder.tv_setclasshour_nottj, "总有效课时: ",Util.toFixed2(info.ClassHour));
			Util.setTextViewBlackTitleGrayContent(holder.tv_answerscore_nottj, "培训计划得分: ", Util.toFixed2(info.PlanAnswerScore));
			Util.setTextViewBlackTitleGrayContent(holder.tv_totalclassrate_nottj, "总到课率: ",Util.toFixed2(info.TotalClassRate)+"%");		
			// Shown as two raw integers with a slash, so AuthInterval 3 and SetAuthInterval 5
			// appear as "3/5". No rounding is applied.
			Util.setTextViewBlackTitleGrayContent(holder.tv_authinterval_nottj, "到课率人脸识别凭证: ", info.AuthInterval+"/"+info.SetAuthInterval);		
		}else{
			// Divides LearnDuration by 2700 (45 × 60), so 8100 is displayed as 3.
			Util.setTextViewBlackTitleGrayContent(holder.tv_learnduration_istj, "完成课时：",Util.toFixed2(info.LearnDuration/45.0/60.0));
			Util.setTextViewBlackTitleGrayContent(holder.tv_answerscore_istj, "课程考试得分: ",Util.toFixed2(info.answerscore)+"分");
			Util.setTextViewBlackTitleGrayContent(holder.tv_compulsoryscore_istj, "培训计划得分: ",Util.toFixed2(info.PlanAnswerScore)+"分");
			Util.setTextViewBlackTitleGrayContent(holder.tv_authinterval_istj, "到课率人脸识别凭证: ", info.AuthInterval+"/"+info.SetAuthInterval);		
		}
		// Written in both modes and appended with a percent sign, so a TotalLearnRate of 50 shows
		// as 50%.
		Util.setTextViewBlackTitleGrayContent(holder.tv_totallearnrate_istj, "总学习进度:",Util.toFixed2(info.TotalLearnRate)+"%");
		Util.setTextViewBlackTitleGrayContent(holder.tv_learndurationformat_istj, "总学习时长: ",info.LearnDurationFormat);
	} 
	
	/**
	 * Has no effect on rows already built. It should be set before the list first creates its
	 * rows.
	 */
	public void setTJ(boolean isTJ){
		this.isTJ = isTJ;
	}
}
