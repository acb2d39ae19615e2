/*
 * Extends ElectricityPlanModel with one plan's id, check times and states, budget, counts, hours
 * and money totals. It also holds two status codes, each paired with display text.
 */
package com.cms.peixun.bean.plan;

public class ElectricityPlanInfoModel extends ElectricityPlanModel {
    public int PlanId;
    public String AdminCheckTime;
    public int AdminStatus;
    public int Budget;
    public int CheckStatus;
    public String CheckTime;
    public double ClassHour;
    public String DepartName;
    public int FaceCount;
    public int FinishUserNums;
    public boolean IsNoLearn;
    public int UserNums;
    public int UserId;
    public double TotalHour;
    public double TotalMoney;
    /**
     * 状态 1：报名中  2：考试中  3：考试结束
     */
    public int status;
    /**
     * statusText and stateText are separate fields, so setting status or state does not fill them.
     */
    public String statusText;

    /**
     * 学习状态 0 待审核   1 审核中   2 审核成功   3 审核失败
     */
    public int state;
    public String stateText;

    public double TechnicalServiceFee;//： 科目技术服务费(单位：分)


}
