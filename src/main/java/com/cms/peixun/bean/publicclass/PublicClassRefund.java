/*
 * Records one refund request for a public-class purchase, linked by sale record id, with the
 * reason, audit text, amount, state and the requester's name, avatar and sex.
 */
package com.cms.peixun.bean.publicclass;

/**
 * 公开课退款
 */
public class PublicClassRefund {
    public long PublicClassId;
    public int RootId;
    /**
     * 购买记录Id
     */
    public int SaleRecordId;
    public int UserId;
    public String CreateTime;
    public int Type;//退款状态（1,在线或线下）
    public String Reason;//退款理由
    public String AuditReason;//审核内容
    public int State;//-1未退款，0申请中，1已拒绝，2已退款
    public String RealName;
    public String Avatar;//头像
    public int RefundId;//退款Id
    public int RefundMoney;//退款金额
    public int Sex;//性别
}
