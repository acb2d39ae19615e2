/*
 * Holds one user's record for an electronic exam, with separate scores and counts for radio, check
 * and judge answers beside an overall AnswerScore. Nothing here computes AnswerScore from the
 * parts, so any sum or average must be set by whatever fills it.
 */
package com.cms.peixun.bean.examination;

/**
 * 电子考试
 */
public class ElectricityExamUserEntity {

    public int UserId; //用户id

    public int ExamUserId;//关联试卷用户关系id

    public int RootId;//企业id

    public double RadioAnswerScore; //答案分数

    public double CheckAnswerScore;

    public int RadioAnswerNumber;

    public int CheckAnswerNumber;

    public int ExamId;//考试id


    public int JudgeAnswerNumber;

    public double JudgeAnswerScore;

    public double AnswerScore;  //答案平均分

    public int AnswerState; //答题状态


    public String CreateTime;

    public String UpdateTime;

    public String UserName; //用户名称

    public long _rowId; //关联试卷用户关系id

    public String Avatar;//用户头像

    public String AuthTime;//授权时间

    public String authimgurl;

    public boolean IsNoLearn;//考试计划是否通过

}
