/*
 * Adds to plan info whether the user must authenticate and the plan's state.
 */
package com.cms.peixun.bean.plan;

public class ElectricityUserPlanInfoModel extends ElectricityPlanInfoModel {
    public boolean IsNeedAuth;
    public int State;//0未开始，1进行中,2已结束
}
