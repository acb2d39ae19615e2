/*
 * Minimal plan summary: plan id, title, root id, and begin and end times as strings.
 */
package com.cms.peixun.bean.plan;

public class ElectricityPlanInfoShortModel {
    public int PlanId;
    public String Title;
    public int RootId;
    public String BeginTime;
    public String EndTime;
}
