/*
 * Lists a learner's training-plan exams or practice banks and starts QuestionActivity straight
 * from row buttons. testType 3 uses a topic layout whose question-bank button opens a paper by
 * exam, bank and paper id. Other values use a plan layout with a source icon, department, title
 * and state button. In practice mode (istest), types 1 and 2 swap the state button for nested
 * course or section entries, each opening its own question set. getView picks the layout and
 * fillView binds by the same testType, from which the question type sent along is also derived.
 */
package com.cms.peixun.modules.examination.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.examination.MyExamEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyExamListAdapter extends BaseAdapter<MyExamEntity,MyExamListAdapter.Holder> {


    /**
     * Switches the labels to the practice-bank text and enables the nested lists; it is also
     * forwarded to QuestionActivity as isTest.
     */
    boolean istest;//是否是练习或考试

    int testType;




    /**
     * Indexed by PlanSource minus one to name the icon image.
     */
    String[] iconList={"xuetuzhi","jiengtisheng","ganbu","suzhi"};



    /**
     * Resource host read from Constants and put in front of the icon paths.
     */
    String http_base;


    public MyExamListAdapter(Context context,boolean istest,int testType) {
        super(context);
        this.istest=istest;
        this.testType=testType;
        http_base = Constants.getResHost(context);
    }

    /**
     * Only rows built after this call pick their layout by it; fillView must see the type the row
     * was built with, since each layout fills different Holder fields.
     */
    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * Type 3 fills only tv_tiku and tv_title; every other type fills all fields except tv_tiku.
     */
    @Override
    protected View getView(int position) {

        Holder holder=new Holder();
        View mView=null;
        if(testType==3){
            mView = mInflater.inflate(R.layout.activity_examination_myexam_zhuanti_list_item,null,false);
            holder.tv_tiku = (TextView)mView.findViewById(R.id.tv_tiku);
            holder.tv_title = (TextView)mView.findViewById(R.id.tv_title);
        }else{
            mView = mInflater.inflate(R.layout.activity_examination_myexam_list_item,null,false);
            holder.tv_DepartName = (TextView)mView.findViewById(R.id.tv_DepartName);
            holder.iv_icon = (ImageView)mView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView)mView.findViewById(R.id.tv_title);
            holder.tv_PlanMode = (TextView)mView.findViewById(R.id.tv_PlanMode);

            holder.tv_state = (TextView)mView.findViewById(R.id.tv_state);
            holder.ll_container=(LinearLayout)mView.findViewById(R.id.ll_container);
        }
        mView.setTag(holder);
        return mView;
    }

    @Override
    protected void fillView(Holder holder,final MyExamEntity info, int position) {
        if(testType==3){
            holder.tv_title.setText(info.Title);
            holder.tv_tiku.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    go2QuestionTestActivity(info);
                }
            });

        }else{
            // The icon URL is the resource host, "/jinxi/", the icon name and ".png"; for
            // PlanSource 2 the name is iconList[1], and outside 1 to 4 the name is empty, so the
            // path ends in "/jinxi/.png".
            ImageLoader.getInstance().displayImage(http_base+"/jinxi/"+getImgUrl(info)+".png", holder.iv_icon);
            holder.tv_DepartName.setText(info.DepartName);
            holder.tv_title.setText("培训班计划："+info.Title);
            // Practice mode always shows the bank label on red; exam mode shows finished on grey
            // when QCount is above 0, otherwise pending on red.
            if(istest){
                holder.tv_state.setText("练习题库");
                holder.tv_state.setBackgroundDrawable(mContext.getDrawable(R.drawable.abc_button_red));
            }else{
                holder.tv_state.setText(info.QCount>0?"已考完":"待考试");
                holder.tv_state.setBackgroundDrawable(info.QCount>0?mContext.getDrawable(R.drawable.abc_button_custom_grey):mContext.getDrawable(R.drawable.abc_button_red));
            }
            holder.tv_state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    go2QuestionActivity(info);
                }
            });
            // Visibility is switched only in practice mode; in exam mode the container and badges
            // keep the visibility they were inflated with.
            if(istest){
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
    }

    /**
     * Maps testType to the question type: 0 gives 3, 1 gives 2, 2 gives 1, and other values keep
     * 1. CatalogId, PlanId and CourseId are taken from the tapped entity itself, whether it is a
     * plan, a course or a section.
     */
    private void go2QuestionActivity(MyExamEntity info){
        Intent mIntent=new Intent();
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
        mIntent.setClass(mContext, QuestionActivity.class);
        mIntent.putExtra("makeQuestionType",makeQuestionType);
        mIntent.putExtra("catalogId",info.CatalogId);
        mIntent.putExtra("planId",info.PlanId);
        mIntent.putExtra("courseid",info.CourseId);

        mIntent.putExtra("isTest",istest);
        mContext.startActivity(mIntent);
    }


    /**
     * Used by type 3 rows: it flags the request as special and passes the exam, bank and paper ids
     * instead of the plan ids.
     */
    private void go2QuestionTestActivity(MyExamEntity info){
        Intent mIntent=new Intent();
        int makeQuestionType =testType;
        mIntent.setClass(mContext, QuestionActivity.class);
        mIntent.putExtra("isSpecial",true);

        mIntent.putExtra("examid",info.examid);
        mIntent.putExtra("bankid",info.bankid);
        mIntent.putExtra("paperid",info.paperid);

        mIntent.putExtra("isTest",istest);
        mContext.startActivity(mIntent);
    }


    /**
     * Rebuilds the container with one practice entry per course; clearing it first keeps a
     * repeated bind from duplicating entries. CourseList must not be null.
     */
    private void addCourseList(LinearLayout ll_container,MyExamEntity planinfo){
        ll_container.removeAllViews();
        for(int i=0;i<planinfo.CourseList.size();i++){
            final MyExamEntity info=planinfo.CourseList.get(i);
            View mView= View.inflate(mContext,R.layout.item_examination_myexam_test,null);
            TextView tv_title=(TextView)mView.findViewById(R.id.tv_title);
            TextView tv_func=(TextView)mView.findViewById(R.id.tv_func);
            tv_title.setText("课程名称："+info.CourseName);
            tv_func.setText("练习题库");
            tv_func.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the course entity, so its own CatalogId, PlanId and CourseId reach
                    // QuestionActivity.
                    go2QuestionActivity(info);
                }
            });
            ll_container.addView(mView);
        }

    }

    /**
     * Nests one entry per section under each course block, and hides the course-level button so
     * only sections open questions. CourseList and each CatalogList must be non-null.
     */
    private void addCourseList2(LinearLayout ll_container,MyExamEntity planinfo){
        ll_container.removeAllViews();
        for(int i=0;i<planinfo.CourseList.size();i++){

            MyExamEntity courseinfo=planinfo.CourseList.get(i);
            View mView= View.inflate(mContext,R.layout.item_examination_myexam_test2,null);
            TextView tv_title=(TextView)mView.findViewById(R.id.tv_title);
            TextView tv_func=(TextView)mView.findViewById(R.id.tv_func);
            tv_func.setVisibility(View.GONE);
            LinearLayout ll_catalog_contrainer=(LinearLayout)mView.findViewById(R.id.ll_catalog_contrainer);


            for(int j=0;j<courseinfo.CatalogList.size();j++){

                final MyExamEntity info=courseinfo.CatalogList.get(j);
                View mView2= View.inflate(mContext,R.layout.item_examination_myexam_test,null);
                TextView tv_title2=(TextView)mView2.findViewById(R.id.tv_title);
                TextView tv_func2=(TextView)mView2.findViewById(R.id.tv_func);
                tv_title2.setText("小节名称："+info.CatalogTitle);
                tv_func2.setText("练习题库");
                tv_func2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
 * Returns an empty name for a null entity or a PlanSource outside 1 to iconList.length, which
 * keeps the index in range; for example, PlanSource 4 picks the last entry and 5 picks none.
 */
private String getImgUrl(MyExamEntity info){
    String url="";

    if(info!=null&&info.PlanSource>0&&info.PlanSource<=iconList.length){
        url=iconList[info.PlanSource-1];
    }

    return url;
}

    /**
     * Which fields are set depends on the layout chosen in getView; tv_tiku exists only on type 3
     * rows, and the rest only on the other types.
     */
    class Holder{
        TextView tv_tiku;
        TextView tv_DepartName,tv_title,tv_PlanMode;
        TextView tv_state;
        ImageView iv_icon;
        LinearLayout ll_container;
    }
}
