/*
 * Dialog showing an exam's details and, for students, the start, retake or view-answers buttons
 * that match the exam state and their score. The exam model travels as a JSON string in the
 * arguments and is parsed back in onCreate, so getInstance must be used to create it. onCreateView
 * fills the fields and picks which buttons are visible, and onClick forwards button taps to the
 * listener, which decides what each action does. Only the close icon dismisses the dialog itself.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.examination.ElectricityExamInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.examination.activity.ExamStatisticsActivity;

public class DialogExamAnswerBox extends DialogFragment implements View.OnClickListener{

    ElectricityExamInfoModel examInfo=null;
    boolean isStudent=false;
    OnItemClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Style is set and arguments parsed before super.onCreate, so examInfo and isStudent are
        // ready when onCreateView runs.
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);

        Bundle arguments = getArguments();
        String examInfoStr = arguments.getString("examInfo");
        // examInfo stays null when the argument is empty; onCreateView reads its fields without a
        // check.
        if(!TextUtils.isEmpty(examInfoStr)){
            examInfo = JSON.parseObject(examInfoStr,ElectricityExamInfoModel.class);
        }
        isStudent = arguments.getBoolean("isStudent");

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exam_answerbox,container);
        ImageView iv_bindCloseBoxTap = view.findViewById(R.id.iv_bindCloseBoxTap);//关闭按钮
        iv_bindCloseBoxTap.setOnClickListener(this);

        TextView tv_title = view.findViewById(R.id.tv_title);//考试名称
        TextView tv_time = view.findViewById(R.id.tv_time);//考试时间
        TextView tv_duration = view.findViewById(R.id.tv_duration);//考试时长
        TextView tv_examscore = view.findViewById(R.id.tv_examscore);//达标值
        TextView tv_issetauth = view.findViewById(R.id.tv_issetauth);//是否设置学员查询权限
        TextView tv_ismakeupexam = view.findViewById(R.id.tv_ismakeupexam);//是否有补考机会
        TextView tv_contents = view.findViewById(R.id.tv_contents);//考试说明
        TextView tv_expand = view.findViewById(R.id.tv_expand);//展开与收起
        TextView tv_answerState = view.findViewById(R.id.tv_answerState);//答题状态

        LinearLayout ll_student_button = view.findViewById(R.id.ll_student_button);//学员按钮区域
        LinearLayout ll_not_student_button = view.findViewById(R.id.ll_not_student_button);//非学员按钮区域
        Button btn_bindSeeTap = view.findViewById(R.id.btn_bindSeeTap);//查看按钮

        RelativeLayout rl_bindAnswerTap = view.findViewById(R.id.rl_bindAnswerTap);//开始考试或重新考试布局
        RelativeLayout rl_bindSeeAnswerTap = view.findViewById(R.id.rl_bindSeeAnswerTap);//查看考题布局
        Button btn_bindAnswerTap = view.findViewById(R.id.btn_bindAnswerTap);//开始考试或重新考试
        Button btn_bindSeeAnswerTap = view.findViewById(R.id.btn_bindSeeAnswerTap);//查看考题

        //考试设置按钮设置点击事件
        btn_bindAnswerTap.setOnClickListener(this);
        btn_bindSeeAnswerTap.setOnClickListener(this);
        btn_bindSeeTap.setOnClickListener(this);

        tv_title.setText(examInfo.Title);
        tv_time.setText(examInfo.BeginTime+"至"+examInfo.EndTime);
        tv_duration.setText(examInfo.Duration+"分钟");
        tv_examscore.setText(examInfo.ExamScore+"达标值");
        tv_issetauth.setText(examInfo.IsSetAuth?"已开启":"未开启");
        // A make-up chance is shown only when retakes are enabled and the score is below the pass
        // mark, e.g. IsMakeUpExam true, answerScore 45 and ExamScore 60 shows it.
        tv_ismakeupexam.setText((examInfo.IsMakeUpExam && examInfo.answerScore<examInfo.ExamScore?"有":"无")+"补考机会");
        tv_contents.setText(examInfo.Contents);
        //说明较长时显示展开按钮
        if(examInfo.Contents.length()>50){
            tv_expand.setVisibility(View.VISIBLE);
        }
        else {
            tv_expand.setVisibility(View.GONE);
        }

        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpand starts false, so the first tap raises the line limit to 100 and the
                // next one drops it back to 2.
                isExpand = !isExpand;
                if(isExpand){
                    tv_contents.setMaxLines(100);
                }
                else {
                    tv_contents.setMaxLines(2);
                }
            }
        });

        // Students see the answer/view buttons below; other users see only the view button area.
        if(this.isStudent){
            ll_student_button.setVisibility(View.VISIBLE);
            ll_not_student_button.setVisibility(View.GONE);

            //更新考试状态的按钮
            if(examInfo.ExamState.equals("进行中")){
                // answerState 0 means no answer yet, so only the start button is shown.
                if(examInfo.answerState==0){
                    tv_answerState.setText("您还未答题");
                    rl_bindAnswerTap.setVisibility(View.VISIBLE);
                    rl_bindSeeAnswerTap.setVisibility(View.GONE);
                    btn_bindAnswerTap.setText("开始答题");
                }
                else {
                    tv_answerState.setText("我当前得分为 "+Util.toFixed2(examInfo.answerScore)+"分");
                    // The same rule as the make-up label: a retake is offered next to view answers
                    // only while the score is below the pass mark.
                    if(examInfo.IsMakeUpExam && examInfo.answerScore<examInfo.ExamScore){
                        rl_bindAnswerTap.setVisibility(View.VISIBLE);
                        rl_bindSeeAnswerTap.setVisibility(View.VISIBLE);
                        btn_bindAnswerTap.setText("重新答题");
                        btn_bindSeeAnswerTap.setText("查看考题");
                    }
                    else {
                        rl_bindAnswerTap.setVisibility(View.GONE);
                        rl_bindSeeAnswerTap.setVisibility(View.VISIBLE);
                        btn_bindSeeAnswerTap.setText("查看考题");
                    }
                }
            }
            else if(examInfo.ExamState.equals("已结束")&&examInfo.answerState==1){
                tv_answerState.setText("我当前得分为 "+Util.toFixed2(examInfo.answerScore)+"分");
                btn_bindAnswerTap.setVisibility(View.GONE);
                btn_bindSeeAnswerTap.setText("查看考题");
            }
                else {
                // Any other state, such as not started or finished without an answer, hides both
                // buttons.
                btn_bindAnswerTap.setVisibility(View.GONE);
                btn_bindSeeAnswerTap.setVisibility(View.GONE);
            }
        }
        else {
            ll_student_button.setVisibility(View.GONE);
            ll_not_student_button.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Belongs to each dialog instance and starts collapsed; it is not saved across recreation.
     */
    boolean isExpand=false;//展开或者收起

    public interface OnItemClickListener{
        void onbindAnswerTap();
        void onbindSeeAnswerTap();
        void onbindSeeTap();
    }

    /**
     * The exam model is serialized to JSON for the arguments while the listener is kept only in a
     * field.
     */
    public static DialogExamAnswerBox getInstance(ElectricityExamInfoModel examInfo,boolean isStudent,OnItemClickListener onItemClickListener){
        DialogExamAnswerBox dialogExamAnswerBox = new DialogExamAnswerBox();
        Bundle bundle = new Bundle();
        bundle.putString("examInfo",JSON.toJSONString(examInfo));
        bundle.putBoolean("isStudent",isStudent);
        dialogExamAnswerBox.setArguments(bundle);
        dialogExamAnswerBox.onItemClickListener = onItemClickListener;
        return dialogExamAnswerBox;
    }

    /**
     * Opens the exam statistics screen with the exam id and whether students may view results as
     * extras.
     */
    private void bindSeeTap(){
        //查看事件处理
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExamStatisticsActivity.class);
        intent.putExtra("examid",examInfo.ExamId);
        intent.putExtra("issetauth",examInfo.IsSetAuth);//是否设置了学员查看权限
        startActivity(intent);
    }

    /**
     * The three action buttons only call the listener and leave the dialog open; the close icon is
     * the one action that dismisses it here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_bindCloseBoxTap:
                dismiss();
                break;
            case R.id.btn_bindAnswerTap:
                if(null != onItemClickListener){
                    onItemClickListener.onbindAnswerTap();
                }
                break;
            case R.id.btn_bindSeeAnswerTap:
                if(null != onItemClickListener){
                    onItemClickListener.onbindSeeAnswerTap();
                }
                break;
            case R.id.btn_bindSeeTap:
                if(null != onItemClickListener){
                    onItemClickListener.onbindSeeTap();
                }
                break;
            default:
                break;
        }
    }
}
