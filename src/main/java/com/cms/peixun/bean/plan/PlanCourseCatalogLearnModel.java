/*
 * Holds a user's results for one course catalog in a plan, pairing each achieved value (class
 * hours, question count and weight) with its Set required counterpart.
 */
package com.cms.peixun.bean.plan;

/**
 * Description:
 * 计划课程目录得分
 */
public class PlanCourseCatalogLearnModel {
    public int CatalogId;
    public String CatalogTitle;
    public double ClassHour;
    public double SetClassHour;
    public double QuestionNumber;
    public double QuestionWeight;
    public int SetQuestionNumber;
    public double SetQuestionWeight;
    public double AnswerGrade;
    public double LearnRate;
    public double AuthRatio;
    public double AuthInterval;
}
