/*
 * Holds one user's learning results for a plan course: study time, class hours, authentication,
 * and single, multiple and judge question counts and weights. Each achieved value is paired with
 * its Set required one, followed by the answer grade and the overall learn and auth rates.
 */
package com.cms.peixun.bean.plan;

/**
 * Description:
 * 计划课程得分
 */
public class PlanCourseLearnModel {
    public long _rowId;
    public int UserId;
    public int Sex;
    public String Avator;
    public String RealName;
    public int LearnDuration;
    public String LearnDurationFormat;
    public int SetDuration;
    public double ClassHour;
    public double SetClassHour;
    public double AuthRatio;
    public double AuthInterval;
    public int SetAuthInterval;
    public int SingleQuestionNumber;
    public double SingleQuestionWeight;
    public int SetSingleQuestionNumber;
    public int MultipleQuestionNumber;
    public double MultipleQuestionWeight;
    public int SetMultipleQuestionNumber;
    public int JudgeQuestionNumber;
    public double JudgeQuestionWeight;
    public int SetJudgeQuestionNumber;
    public double AnswerGrade;
    public double TotalLearnRate;
    public double TotalAuthRatio;
    public int QuestionSetType;
}
