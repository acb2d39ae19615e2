/*
 * Lists exams or training-plan exams as rows, choosing between two row layouts by testType: value
 * 3 shows an exam with its validity period, headcount and a state badge coloured by the state
 * text, while other values show a plan row whose body depends on testType. getView builds a row
 * and keeps its views in a Holder tag, and fillView writes one MyExamEntity into that Holder. For
 * testType 1 and 2 the row also gets nested course or section entries. Their buttons call back
 * through OnGo2QuestionListener with a question type mapped from testType, so the screen that owns
 * the adapter decides what to open.
 */
package com.cms.peixun.modules.examination.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.examination.MyExamEntity;
import com.cms.peixun.common.Util;

public class ExamListAdapter extends BaseAdapter<MyExamEntity,ExamListAdapter.Holder> {


    boolean istest;//是否是练习或考试
    /**
     * Selects both the row layout and what fillView shows: 3 for the exam layout, 0 for a plan row
     * with mode and state badges, 1 for per-course entries and 2 for per-section entries grouped
     * by course; the same value also drives the question type sent to the listener.
     */
    int testType;
    /**
     * May be null, in which case taps on the nested entries do nothing.
     */
    OnGo2QuestionListener onGo2QuestionListener;

    public ExamListAdapter(Context context,boolean istest,int testType,OnGo2QuestionListener onGo2QuestionListener) {
        super(context);
        this.istest=istest;
        this.testType=testType;
        this.onGo2QuestionListener=onGo2QuestionListener;
    }

    /**
     * Only later getView and fillView calls see the new value; since each layout fills different
     * Holder fields, the type at bind time must match the type the row was built with.
     */
    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * Builds a fresh row on each call and picks the layout by testType; only the Holder fields
     * that layout has are set and the rest stay null, which is why fillView branches on the same
     * value.
     */
    @Override
    protected View getView(int position) {
        mInflater.inflate(R.layout.activity_examination_list_item,null,false);
        Holder holder=new Holder();
        View mView=null;
        if(testType==3){
            mView = mInflater.inflate(R.layout.activity_examination_list_item,null,false);
            holder.tv_title = (TextView)mView.findViewById(R.id.tv_title);
            holder.tv_timeAndNum = (TextView)mView.findViewById(R.id.tv_timeAndNum);
            holder.tv_state = (TextView)mView.findViewById(R.id.tv_state);
        }else{
            mView = mInflater.inflate(R.layout.activity_examination_list_item_new,null,false);
            holder.tv_DepartName = (TextView)mView.findViewById(R.id.tv_DepartName);
            holder.tv_title = (TextView)mView.findViewById(R.id.tv_title);
            holder.tv_PlanMode = (TextView)mView.findViewById(R.id.tv_PlanMode);
            holder.tv_state = (TextView)mView.findViewById(R.id.tv_state);
            holder.ll_container=(LinearLayout)mView.findViewById(R.id.ll_container);
        }
        // The Holder rides on the view's tag so the row can be bound later without another
        // findViewById pass.
        mView.setTag(holder);
        return mView;
    }

    /**
     * Branches on testType exactly as getView does, so it only touches the fields the chosen
     * layout filled.
     */
    @Override
    protected void fillView(Holder holder,MyExamEntity info, int position) {
        if(testType==3){
            // The examid is turned into a string before formatting, and the formatted id is
            // wrapped in brackets ahead of the title.
            holder.tv_title.setText("[KS"+ Util.getFormatId(info.examid+"")+"]"+info.Title);
            holder.tv_timeAndNum.setText("考试有效期："+info.BeginTime+"至"+info.EndTime+" | 人数："+info.UserNums+"人");
            // Label, text colour and background all come from ExamState, which must not be null
            // because the lookups call equals on it.
            holder.tv_state.setText(info.ExamState);
            holder.tv_state.setTextColor(getTextColor(info.ExamState));
            holder.tv_state.setBackgroundDrawable(getBgColor(info.ExamState));
        }else{
            holder.tv_DepartName.setText(info.DepartName);
            holder.tv_title.setText("培训班计划："+info.Title);
            // QCount 0 shows the pending label, any other value the finished label; getBgDrawable
            // gives grey only for counts above 0, so a negative count reads finished but keeps the
            // red background.
            holder.tv_state.setText(info.QCount==0?"待考试":"已考完");
            holder.tv_state.setTextColor(mContext.getColor(R.color.white));
            holder.tv_state.setBackgroundDrawable(getBgDrawable(info.QCount));
            holder.tv_PlanMode.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_corn_blue_border));
            // PlanMode false is shown as online and true as offline.
            if(!info.PlanMode){
                holder.tv_PlanMode.setText("线上");
            }else{
                holder.tv_PlanMode.setText("线下");
            }


            // Type 0 shows the mode and state badges with no nested list; any other type hides
            // both badges and shows the container, which this method fills only for types 1 and 2.
            if(testType==0){//培训班计划
                holder.ll_container.setVisibility(View.GONE);
                holder.tv_PlanMode.setVisibility(View.VISIBLE);
                holder.tv_state.setVisibility(View.VISIBLE);
            }else{//培训班考试
                holder.ll_container.setVisibility(View.VISIBLE);
                holder.tv_PlanMode.setVisibility(View.GONE);
                holder.tv_state.setVisibility(View.GONE);
                //课程章节列表
                if(testType==1){//章节
                    addCourseList(holder.ll_container,info);
                }else if(testType==2){//小节
                    addCourseList2(holder.ll_container,info);
                }

            }
        }
    }

    /**
     * Rebuilds the container with one entry per course in CourseList; removeAllViews comes first
     * so binding the same row again does not stack duplicates. CourseList must be non-null, and an
     * empty list leaves the container empty.
     */
    private void addCourseList(LinearLayout ll_container,MyExamEntity planinfo){
        ll_container.removeAllViews();
        for(int i=0;i<planinfo.CourseList.size();i++){
            MyExamEntity info=planinfo.CourseList.get(i);
            View mView= View.inflate(mContext,R.layout.item_examination_myexam_test,null);
            TextView tv_title=(TextView)mView.findViewById(R.id.tv_title);
            TextView tv_func=(TextView)mView.findViewById(R.id.tv_func);
            tv_title.setText("课程名称："+info.CourseName);
            // Each course carries its own status: QCount 0 shows pending on red, anything else the
            // taken label on grey.
            tv_func.setText(info.QCount==0?"待考试":"已考试");
            tv_func.setBackgroundColor(info.QCount==0?mContext.getColor(R.color.red):mContext.getColor(R.color.grey));
            tv_func.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course entry, not the plan, is passed on, so the listener receives the
                    // course that was tapped.
                    go2QuestionActivity(info);
                }
            });
            ll_container.addView(mView);
        }
    }

    /**
     * Builds two levels: each course in CourseList gets a block, and inside it one entry per
     * section in that course's CatalogList, each with its own status and tap handler. Both lists
     * must be non-null.
     */
    private void addCourseList2(LinearLayout ll_container,MyExamEntity planinfo){
        ll_container.removeAllViews();
        for(int i=0;i<planinfo.CourseList.size();i++){

            MyExamEntity courseinfo=planinfo.CourseList.get(i);
            View mView= View.inflate(mContext,R.layout.item_examination_myexam_test2,null);
            TextView tv_title=(TextView)mView.findViewById(R.id.tv_title);
            TextView tv_func=(TextView)mView.findViewById(R.id.tv_func);
            // The course-level button is hidden because in this mode only sections are tappable.
            tv_func.setVisibility(View.GONE);
            LinearLayout ll_catalog_contrainer=(LinearLayout)mView.findViewById(R.id.ll_catalog_contrainer);
            for(int j=0;j<courseinfo.CatalogList.size();j++){
                MyExamEntity info=courseinfo.CatalogList.get(j);
                View mView2= View.inflate(mContext,R.layout.item_examination_myexam_test,null);
                TextView tv_title2=(TextView)mView2.findViewById(R.id.tv_title);
                TextView tv_func2=(TextView)mView2.findViewById(R.id.tv_func);
                tv_title2.setText("小节名称："+info.CatalogTitle);
                tv_func2.setText(info.QCount==0?"待考试":"已考试");
                tv_func2.setBackgroundColor(info.QCount==0?mContext.getColor(R.color.red):mContext.getColor(R.color.grey));
                tv_func2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the section entry, so the listener sees the tapped section rather
                        // than its course.
                        go2QuestionActivity(info);
                    }
                });
                ll_catalog_contrainer.addView(mView2);
            }

            tv_title.setText("课程名称："+courseinfo.CourseName);
            ll_container.addView(mView);
        }
    }


    /**
     * Maps testType to the question type handed to the listener: 0 gives 3, 1 gives 2, 2 gives 1,
     * and any other value, 3 included, keeps the default 1. For example, a section tap in type 2
     * sends 1 together with the section entity.
     */
    private void go2QuestionActivity(MyExamEntity info){
        int makeQuestionType =1;
        if(testType==0){//培训班计划
            makeQuestionType=3;
        }else{//培训班考试
            if(testType==1){//章节
                makeQuestionType=2;
            }else if(testType==2){//小节
                makeQuestionType=1;
            }
        }

        if(onGo2QuestionListener!=null){
            onGo2QuestionListener.onItemClick(makeQuestionType,info);
        }
    }



    /**
     * Maps the four known state texts to colours; an unknown state falls back to the first state's
     * colour, and a null state throws.
     */
    private int getTextColor(String state){
        int colorid = mContext.getColor(R.color.exam_state_text_0);
        if(state.equals("创建中")){
            colorid = mContext.getColor(R.color.exam_state_text_0);
        }else if(state.equals("进行中")){
            colorid = mContext.getColor(R.color.exam_state_text_1);
        }else if(state.equals("已结束")){
            colorid = mContext.getColor(R.color.exam_state_text_2);
        }else if(state.equals("未开始")){
            colorid = mContext.getColor(R.color.exam_state_text_3);
        }
        return colorid;
    }

    /**
     * Same mapping as getTextColor but to background shapes, with the first shape as the fallback.
     */
    private Drawable getBgColor(String state){
        Drawable colorid = mContext.getDrawable(R.drawable.shape_corn_exam_bg0);
        if(state.equals("创建中")){
            colorid = mContext.getDrawable(R.drawable.shape_corn_exam_bg0);
        }else if(state.equals("进行中")){
            colorid = mContext.getDrawable(R.drawable.shape_corn_exam_bg1);
        }else if(state.equals("已结束")){
            colorid = mContext.getDrawable(R.drawable.shape_corn_exam_bg2);
        }else if(state.equals("未开始")){
            colorid = mContext.getDrawable(R.drawable.shape_corn_exam_bg3);
        }
        return colorid;
    }

    /**
     * Red for a count of 0 or below, grey for any count above 0.
     */
    private int getBgColor(int num){
        int colorid = mContext.getColor(R.color.red);
        if(num==0){
            colorid = mContext.getColor(R.color.red);
        }else if(num>0){
            colorid = mContext.getColor(R.color.grey);
        }
        return colorid;
    }

    /**
     * Same rule as the int colour lookup but returns button drawables: red unless the count is
     * above 0.
     */
    private Drawable getBgDrawable(int num){
        Drawable colorid = mContext.getDrawable(R.drawable.abc_button_red);
        if(num==0){
            colorid = mContext.getDrawable(R.drawable.abc_button_red);
        }else if(num>0){
            colorid = mContext.getDrawable(R.drawable.abc_button_custom_grey);
        }
        return colorid;
    }

    /**
     * Only the fields of the layout chosen in getView are set: the exam layout leaves
     * tv_DepartName, tv_PlanMode and ll_container null, and the plan layout leaves tv_timeAndNum
     * null.
     */
    class Holder{
        TextView tv_DepartName;
        TextView tv_title;
        TextView tv_PlanMode;
        TextView tv_timeAndNum;

        TextView tv_state;

        LinearLayout ll_container;
    }

    /**
     * The first argument is the question type mapped in go2QuestionActivity, not the adapter's
     * testType, and the second is the tapped course or section.
     */
    public interface OnGo2QuestionListener{
        void onItemClick(int testType,MyExamEntity planinfo);
    }
}
