package com.cms.peixun.bean.examination;

/**
 * 电子考试信息
 */
public class ElectricityExamInfoModel extends ElectricityExamModel {

    public String CurTime;  //当前时间

    public int ExamId;  //考试id

    /**
     * DepartId is a String here, unlike the int ids elsewhere.
     */
    public String DepartId; //部门id

    public String DepartName; // 部门名称

    public double answerScore; //答案分数

    public int answerState; //答案状态

    public int UserId;  //用户id

    public int UserNums;    //用户数量

    public int QCount;

    public int PlanMode;

    /**
     * Text state, separate from the inherited numeric ExamStatus.
     */
    public String ExamState;  //考试状态
}
