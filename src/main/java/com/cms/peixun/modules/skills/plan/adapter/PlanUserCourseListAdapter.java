/*
 * Shows one user's courses in a training plan as list rows, with each row's statistics, attendance
 * and training-audit entries wired to caller-supplied callbacks. getView inflates a row, picks the
 * detailed or the simpler layout block from isTJ, and stores the found views in a Holder set as
 * the view's tag. fillView writes one course model into such a Holder and attaches click handlers.
 * Visibility and formatting depend on the mode, role, state and item flags set through the
 * setters.
 */
package com.cms.peixun.modules.skills.plan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanUserCourseModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class PlanUserCourseListAdapter extends BaseAdapter<ElectricityPlanUserCourseModel, PlanUserCourseListAdapter.Holder>{
	List<ElectricityPlanUserCourseModel> list = new ArrayList<ElectricityPlanUserCourseModel>();
	/**
	 * Selects the layout block in both getView and fillView. Call setTJ before rows are created,
	 * because a Holder only gets the text views of the mode active when it was built, and fillView
	 * writes to that same mode's fields.
	 */
	boolean isTJ = false;
	/**
	 * Together with state, decides in fillView whether a student sees the attendance ratio and
	 * valid class hours or the placeholder text.
	 */
	boolean isStudent = false;
	/**
	 * Only compared with 3 in fillView, where 3 shows the attendance ratio and valid class hours
	 * whatever the role or progress.
	 */
	int state = 0;
	
	public PlanUserCourseListAdapter(Context context, List<ElectricityPlanUserCourseModel> list) {
		super(context, list);
		this.list = list;
		initHead();
	}

	class Holder{ 
		LinearLayout ll_nottj,ll_istj;
		TextView tv_coursename;
		TextView tv_setclasshour_nottj;
		TextView tv_authratio_nottj;
		TextView tv_classhour_nottj;
		TextView tv_answerscore_nottj;
		TextView tv_totallearnrate,tv_learndurationformat;
		TextView tv_learnduration_istj;
		TextView tv_answerscore_istj;
		RelativeLayout rl_classtime_statistics,rl_exam_statistics,rl_isopensign, rl_needtrainingaudits;
	}

	@Override
	protected View getView(int position) {
		// A new Holder and a newly inflated row are made on every call, so each row's holder
		// matches the isTJ value current at that moment.
		Holder holder =new Holder(); 
		View view = mInflater.inflate(R.layout.plan_user_course_adapter_item, null);
		holder.ll_nottj = (LinearLayout) view.findViewById(R.id.ll_nottj);
		holder.ll_istj = (LinearLayout) view.findViewById(R.id.ll_istj);
		holder.tv_coursename = (TextView)view.findViewById(R.id.tv_coursename);
		// Only the views of the visible block are looked up; the other block's Holder fields stay
		// null.
		if(!isTJ){
			holder.ll_nottj.setVisibility(View.VISIBLE);
			holder.ll_istj.setVisibility(View.GONE);
			holder.tv_setclasshour_nottj = (TextView)view.findViewById(R.id.tv_setclasshour_nottj);
			holder.tv_authratio_nottj=(TextView)view.findViewById(R.id.tv_authratio_nottj);
			holder.tv_classhour_nottj=(TextView)view.findViewById(R.id.tv_classhour_nottj);
			holder.tv_answerscore_nottj=(TextView)view.findViewById(R.id.tv_answerscore_nottj);
		}else{
			holder.ll_nottj.setVisibility(View.GONE);
			holder.ll_istj.setVisibility(View.VISIBLE);
			holder.tv_learnduration_istj=(TextView)view.findViewById(R.id.tv_learnduration_istj);
			holder.tv_answerscore_istj=(TextView)view.findViewById(R.id.tv_answerscore_istj);
		}
		
		// These two views are looked up in both modes, and fillView always writes them.
		holder.tv_totallearnrate=(TextView)view.findViewById(R.id.tv_totallearnrate);
		holder.tv_learndurationformat=(TextView)view.findViewById(R.id.tv_learndurationformat);
		
		holder.rl_classtime_statistics=(RelativeLayout)view.findViewById(R.id.rl_classtime_statistics);
		holder.rl_exam_statistics=(RelativeLayout)view.findViewById(R.id.rl_exam_statistics);
		holder.rl_isopensign=(RelativeLayout)view.findViewById(R.id.rl_isopensign);
		holder.rl_needtrainingaudits=(RelativeLayout)view.findViewById(R.id.rl_needtrainingaudits);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final Holder holder, final ElectricityPlanUserCourseModel info, int position) {
		// Rows are numbered from 1, so position 0 shows as "1、" followed by the course name.
		holder.tv_coursename.setText((position+1)+"、"+(info.CourseName));
		if(!isTJ){
			Util.setTextViewGrayTitleBlackContent(holder.tv_setclasshour_nottj, "计划课时：",Util.toFixed2(info.SetClassHour));
			
			// Shows the real value when the viewer is not a student, when the student's progress
			// is exactly 100, or when state is 3. For example, a student at progress 80 with state
			// 0 gets the placeholder text, while the same student with state 3 gets the ratio.
			Util.setTextViewGrayTitleBlackContent(holder.tv_authratio_nottj, "到课率： ",
					(isStudent && info.TotalLearnRate==100 || !isStudent || state==3)
					?(Util.toFixed2(info.AuthRatio)+"%"):("学完显示"));
			
			Util.setTextViewGrayTitleBlackContent(holder.tv_classhour_nottj, "有效课时：",(isStudent && info.TotalLearnRate==100
					|| !isStudent || state==3)
					?(Util.toFixed2((info.ClassHour))):("学完显示"));
			
			Util.setTextViewGrayTitleBlackContent(holder.tv_answerscore_nottj, "课程考试分数：",Util.toFixed2(info.AnswerScore)+"分");
		}else{
			// Divides LearnDuration by 45 and then by 60, that is by 2700, so a LearnDuration of
			// 5400 is shown as 2.
			Util.setTextViewGrayTitleBlackContent(holder.tv_learnduration_istj, "完成课时：",Util.toFixed2(info.LearnDuration/45.0/60.0));
			Util.setTextViewGrayTitleBlackContent(holder.tv_answerscore_istj, "课程考试得分: ",Util.toFixed2(info.AnswerScore)+"分" );
		}
		
		Util.setTextViewGrayTitleBlackContent(holder.tv_totallearnrate, "学习进度:",Util.toFixed2(info.TotalLearnRate)+"%");
		Util.setTextViewGrayTitleBlackContent(holder.tv_learndurationformat, "学习时长: ",info.LearnDurationFormat);
		
		// The listener field is read when the row is clicked, not when it is filled, so a listener
		// set after the rows are built still receives clicks. While the field is null, clicks do
		// nothing.
		holder.rl_classtime_statistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClassHourStatisticsClickListener!=null){
					onClassHourStatisticsClickListener.setOnClickListener(info);
				}
			}
		});
		
		holder.rl_exam_statistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onExamStatisticsClickListener!=null){
					onExamStatisticsClickListener.setOnClickListener(info);
				}
			}
		});
		
		// The net effect is that each extra row is visible exactly when its own flag is true. Both
		// are hidden when both flags are false.
		if(!flag_isopensign && !flag_needtrainingaudits){
			holder.rl_isopensign.setVisibility(View.GONE);
			holder.rl_needtrainingaudits.setVisibility(View.GONE);
		}else{
			if(flag_isopensign){
				holder.rl_isopensign.setVisibility(View.VISIBLE);	
			}else{
				holder.rl_isopensign.setVisibility(View.GONE);
			}
			
			if(flag_needtrainingaudits){
				holder.rl_needtrainingaudits.setVisibility(View.VISIBLE);
			}else{
				holder.rl_needtrainingaudits.setVisibility(View.GONE);
			}	
		}
		
		
		// Hands only the course id to the callback, unlike the statistics rows, which pass the
		// whole model.
		holder.rl_isopensign.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(onisopensignClickListener!=null){
					onisopensignClickListener.onClickListener(info.CourseId);
				}
			}
		});
		
		// The callback gets no argument, so the receiver cannot tell which course row was tapped.
		holder.rl_needtrainingaudits.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(onneedtrainingauditsClickListener!=null){
					onneedtrainingauditsClickListener.onClickListener();
				}
			}
			
		});
	} 

	/**
	 * Each stays null until its setter is called, and the click handlers check for null before
	 * calling it.
	 */
	OnClassHourStatisticsClickListener onClassHourStatisticsClickListener;
	OnExamStatisticsClickListener onExamStatisticsClickListener;
	OnisopensignClickListener onisopensignClickListener;
	OnneedtrainingauditsClickListener onneedtrainingauditsClickListener;

	public void setOnClassHourStatisticsClickListener(OnClassHourStatisticsClickListener onClassHourStatisticsClickListener) {
		this.onClassHourStatisticsClickListener=onClassHourStatisticsClickListener;
	}
	
	public void setOnExamStatisticsClickListener(OnExamStatisticsClickListener onExamStatisticsClickListener) {
		this.onExamStatisticsClickListener=onExamStatisticsClickListener;
	}
	
	public void setOnisopensignClickListener(OnisopensignClickListener onisopensignClickListener){
		this.onisopensignClickListener = onisopensignClickListener;
	}
	
	public void setOnneedtrainingauditsClickListener(OnneedtrainingauditsClickListener onneedtrainingauditsClickListener){
		this.onneedtrainingauditsClickListener = onneedtrainingauditsClickListener;
	}
	
	public static interface OnClassHourStatisticsClickListener{
		public void setOnClickListener(ElectricityPlanUserCourseModel info);
	}
	
	public static interface OnExamStatisticsClickListener{
		public void setOnClickListener(ElectricityPlanUserCourseModel info);
	}
	
	public static interface OnisopensignClickListener{
		public void onClickListener(int courseId);
	}
	
	public static interface OnneedtrainingauditsClickListener{
		public void onClickListener();
	}
	
	public void setTJ(boolean isTJ){
		this.isTJ = isTJ;
	}
	
	public void setIsStudent(boolean isStudent){
		this.isStudent =isStudent;
	}
	
	boolean flag_isopensign = false;
	/**
	 * Defaults to true, so the training-audit row is shown until setMoreItemFlags says otherwise.
	 */
	boolean flag_needtrainingaudits =true;
	/**
	 * Changes are read only when fillView next runs, so rows already filled keep their old
	 * visibility until they are bound again.
	 */
	public void setMoreItemFlags(boolean flag_isopensign,boolean flag_needtrainingaudits){
		this.flag_isopensign = flag_isopensign;
		this.flag_needtrainingaudits =flag_needtrainingaudits; 
	}
	
	public void setState(int state){
		this.state = state;
	}
	

}
