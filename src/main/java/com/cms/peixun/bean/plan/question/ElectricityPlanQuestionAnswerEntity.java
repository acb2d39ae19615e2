/*
 * Extends a plan question-bank entry with one user's answer: plan, catalog and course titles,
 * submitted solution, correctness, practice flag and log detail id.
 */
package com.cms.peixun.bean.plan.question;

import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

/**
 * Description:
 * 培训计划——答题情况
 */
public class ElectricityPlanQuestionAnswerEntity extends ElectricityPlanQuestionBankEntity {
    /**
     * 试卷名称
     */
    public String PlanTitle;
    public String CatalogTitle;
    public String CourseName;
    public int UserId;
    public String AnswerSolution;
    public boolean IsCorrect;
    public boolean IsPractise;
    public int LogDetailId;
}
