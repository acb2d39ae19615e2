/*
 * Holds teacher and invite texts, one attachment string, three percentages, an assistant id and
 * further rates as public mutable fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 邀约教师升级 或编辑时需用到佣金比例
 */
public class SalesTeacherPercent {
    public String TeacherContents;
    public String ToSalesInviteContents;
    public String ToSalesInviteAttachment;
    public double Percent1;//面授课
    public double Percent2;
    public double Percent3;
    public int AssistantUserId;
    /**
     * These rate doubles have no range or sum enforced here.
     */
    public double AssistantPercent;
    public double TechnologyPercent;
    public double SystemPercent;
}
