/*
 * Public-field record of one user's learning in one course of a plan. It covers purchase and learn
 * times, money, class hours, duration and progress. For single, multiple and judge questions it
 * keeps the set counts and weights beside the answered counts, weights and scores.
 */
package com.cms.peixun.bean.plan;

public class ElectricityPlanLearnEntity {
    public long _rowId;
    public int PlanLearnId;
    public int UserId;
    public int PlanId;
    public int CourseId;
    public int RootId;
    public int PlanType;
    public String BuyTime;
    public int Money;
    public double ClassHour;
    public double SetClassHour;
    /**
     * Three class-hour values sit side by side: ClassHour, SetClassHour and SetClassHourNew.
     * Nothing in this class derives one from another.
     */
    public double SetClassHourNew;
    public String LearnTime;
    public double Score;

    public int SetSingleQuestionNumber;/*   设置单选题数*/
    public int SetMultipleQuestionNumber;/*设置多选题数*/
    public int SetJudgeQuestionNumber;/*设置判断题数 */
    public int TotalQuestionNumber;/*总题数 */
    public int LearnDuration;
    public int SingleQuestionNumber;/*已答单选题数*/
    public int MultipleQuestionNumber;/*   已答多选题数*/
    public int JudgeQuestionNumber;/*   判断题数*/
    public double LearnRate;/*进度*/
    public String LearnFinishTime;
    public double SingleQuestionWeight;/* 单选答题权重*/
    public double MultipleQuestionWeight;/*多选答题权重*/
    public double JudgeQuestionWeight;/*判断答题权重*/

    public int QuestionNumber;/*答题总数*/
    public double QuestionWeight;/*总的答题权重 */

    public double SetSingleQuestionWeight;/*设置单选题题目权重*/
    public double SetMultipleQuestionWeight;/*设置多选题题目权重*/
    public double SetJudgeQuestionWeight;/*设置判断题题目权重*/

    /**
     * Unlike the other fields, these names start with a lowercase letter, so any name-based
     * mapping must use this exact spelling.
     */
    public double singlescore;/* 单选答题分数*/
    public double multiplescore;/* 多选答题分数*/
    public double judgescore;/*判断答题分数*/
    public double AnswerScore;/*答题总分数*/

    /**
     * AuthInterval and AuthRatio are doubles here, while SetDuration next to them is an int.
     */
    public double AuthInterval;
    public double AuthRatio;
    public int SetDuration;
    public String UpdateTime;


}
