/*
 * Extends the editable plan-user fields with the plan link and per-user tallies: elective and
 * compulsory counts, scores and money, plus recovery money and time.
 */
package com.cms.peixun.bean.plan;

public class ElectricityPlanUserModel extends EditElectricityPlanUserModel {
    public int PlanUserId;//培训计划用户ID
    public int PlanId;//培训计划ID
    public String UpdateTime;//更新时间
    public int ElectiveNums;
    public double ElectiveScore;//选修课
    public int ElectiveMoney;
    public int RecoveryMoney;
    public String RecoveryTime;
    public int CompulsoryNums;//必修课
    public double CompulsoryScore;
    public int CompulsoryMoney;
}
