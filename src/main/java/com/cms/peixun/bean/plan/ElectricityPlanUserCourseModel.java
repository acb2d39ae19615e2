/*
 * Public-field view of one user's course within a plan. It merges purchase and learning data with
 * answered and set question counts and weights for three question types. It also holds sign-in,
 * authentication, recording and patrol intervals paired with their set values, plus the embedded
 * course entity.
 */
package com.cms.peixun.bean.plan;

import com.cms.peixun.bean.KeCourseEntity;

public class ElectricityPlanUserCourseModel {
    public long _rowId;
    public int PlanId;
    public int CourseId;
    public String CourseName;
    public int PlanType;
    public int Money;
    public double ClassHour;
    public double LearnRate;
    /**
     * Score is an int here, while the per-type scores beside it are doubles.
     */
    public int Score;
    public double singlescore;
    public double multiplescore;
    public double judgescore;
    public double AuthRatio;
    public double AuthInterval;
    public String LearnFinishTime;
    public int SetDuration;
    public int module;//: 模块项目产品  0:弹性培训模块,6:线上授课模块,3:刷题模块
    public double MultipleQuestionWeight;
    public double SingleQuestionWeight;
    public double JudgeQuestionWeight;
    public int type;//:1，签到管理课程，0，其他
    public String BuyTime;
    public String LearnTime;
    public int LearnDuration;
    public int QuestionNumber;
    public int SingleQuestionNumber;
    public int MultipleQuestionNumber;
    public int JudgeQuestionNumber;
    public double TotalLearnRate;
    public double TotalAuthRatio;
    public double QuestionWeight;
    public int TotalQuestionNumber;
    public double AnswerScore;
    public int SetSingleQuestionNumber;
    public int SetMultipleQuestionNumber;
    public int SetJudgeQuestionNumber;
    public double SetClassHour;
    public int SetAuthInterval;//认证间隔（秒）
    public int QuestionSetType;


    public String LearnDurationFormat;

    /**
     * Intervals come in pairs of a double value and an int set value, such as SignInterval with
     * SignSetInterval and PatrolInterval with PatrolSetInterval. Only the set side, and the Jg
     * fields, carry a stated unit.
     */
    public double SignInterval;
    public int SignSetInterval;//签到间隔（分钟）

    public double JgAuthInterval;//局认证间隔（分钟）
    public double JgVideoRecord;//局录屏间隔（分钟）
    public int JgSetAuthInterval;//局认证间隔（分钟）
    public int JgSetVideoRecord;//局录屏间隔（分钟）
    public double JgFirstAuthInterval;
    public int JgFirstSetAuthInterval;

    public double PatrolInterval;
    public int PatrolSetInterval;//巡查间隔（分钟）
    public KeCourseEntity Course;// 课程实体
    public double ClassTime;

}
