/*
 * Serializable record of one refund for a platform meeting. It holds the sale record and meeting
 * it concerns, the requesting user's name, avatar and sex, the refund amount as an int, an audit
 * state with its reason, and the creation time as a string. The package-private fields are reached
 * only through get/set pairs that store and return values without checks.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class PlatformMeetingRefund implements Serializable {
    int RefundId;
    /**
     * An int, the same type as SaleRecordId in PlatformMeetingSaleRecord, while PlatformMeetingId
     * below is a long, as it is in that class.
     */
    int SaleRecordId;
    int Type;
    long PlatformMeetingId;
    String RealName;
    String Avatar;
    int Sex;
    int State;// 审核状态
    String AuditReason; // 审核原因
    String CreateTime;
    int RootId;
    /**
     * Whole-number amount; no unit or upper bound is enforced here, and the setter accepts zero or
     * negative values as given.
     */
    int RefundMoney;
    /**
     * Declared last, though its accessors sit next to PlatformMeetingId's; field order has no
     * effect on behaviour.
     */
    int UserId;

    public int getRefundId() {
        return RefundId;
    }

    public void setRefundId(int refundId) {
        RefundId = refundId;
    }

    public int getSaleRecordId() {
        return SaleRecordId;
    }

    public void setSaleRecordId(int saleRecordId) {
        SaleRecordId = saleRecordId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public long getPlatformMeetingId() {
        return PlatformMeetingId;
    }

    public void setPlatformMeetingId(long platformMeetingId) {
        PlatformMeetingId = platformMeetingId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getRefundMoney() {
        return RefundMoney;
    }

    public void setRefundMoney(int refundMoney) {
        RefundMoney = refundMoney;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getAuditReason() {
        return AuditReason;
    }

    public void setAuditReason(String auditReason) {
        AuditReason = auditReason;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

}
