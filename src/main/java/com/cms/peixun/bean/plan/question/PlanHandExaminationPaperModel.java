/*
 * Holds a submitted answer sheet: course and catalog, start time, type, and one question-answer
 * pair for each answered question.
 */
package com.cms.peixun.bean.plan.question;

import java.util.List;

public class PlanHandExaminationPaperModel {
    /**
     * Type : 1
     * AnswerStartTime: "2018-08-23 00:00"
     * AnswerQuestionList : [{"AnswerSolution":"B","QuestionId":10}]
     */

    public int CatalogId;
    public String AnswerStartTime;
    public int Type;
    public int CourseId;
    public List<PlanAnswerQuestionModel> AnswerQuestionList;


}
