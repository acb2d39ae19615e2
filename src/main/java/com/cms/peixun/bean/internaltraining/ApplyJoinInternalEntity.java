/*
 * Flat holder for one row of an internal training application list, with applicant, sharer and
 * auditor names and ids plus state, type and timestamps.
 */
package com.cms.peixun.bean.internaltraining;

/**
 * 企业内训 申请列表
 */
public class ApplyJoinInternalEntity {
    public int  ApplyId;
    public int  RootId;
    public String RealName;
    public String  MobilePhone;
    public String  ApplyRealName;

    public int ApplyUserId;
    public int State;
    public String DepartName;
    /**
     * ApplyType and State are plain ints with no range enforced here.
     */
    public int ApplyType;
    public String CreateTime;

    public String AuditTime;
    public String AuditName;
    public int ShareUserId;
    public int  AuditUserId;
    public String ShareName;

}
