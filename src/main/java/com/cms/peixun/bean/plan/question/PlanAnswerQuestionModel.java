/*
 * Pairs one question id with the answer the user submitted.
 */
package com.cms.peixun.bean.plan.question;

public class PlanAnswerQuestionModel {
    /**
     * 题目
     */
    public int QuestionId;
    /**
     * 答案
     */
    public String AnswerSolution;
}
