/*
 * Serializable scoring summary for a plan answer sheet. It holds the time limit and start time,
 * the full and per-question scores for single, multiple and judge questions, and the total score.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;

public class ElectricityPlanQuestionResultModel implements Serializable {

    public int AnswerLimitTime;//答题限时
    public String AnswerStartTime;//: 开始答题时间

    public double SingleFullScore;
    public double SingleEachQuestionScore;
    public double MultipleFullScore;
    public double MultipleEachQuestionScore;
    public double JudgeFullScore;
    public double JudgeEachQuestionScore;
    public double AnswerScore;//: 总分

}
