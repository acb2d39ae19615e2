/*
 * Holds one refund entry for a user. It records who the user is (id, real name, avatar, sex), the
 * refund id, the sale record id and the refund amount. It also holds a state code, a type code,
 * and the creation time and refund end time as strings. Each field has a plain getter and setter
 * with no checks.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class RefundUserBean implements Serializable {

    String Avatar;
    /**
     * Both times are kept as strings, so a caller must parse them before comparing or ordering
     * entries.
     */
    String CreateTime;
    String RealName;
    String RefundEndTime;
    int RefundId;
    int RefundMoney;
    int SaleRecordId;
    int Sex;
    /**
     * State and Type are bare int codes whose values are not defined in this class, so check where
     * they are produced before branching on them.
     */
    int State;
    int Type;
    int UserId;

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getRefundEndTime() {
        return RefundEndTime;
    }

    public void setRefundEndTime(String refundEndTime) {
        RefundEndTime = refundEndTime;
    }

    public int getRefundId() {
        return RefundId;
    }

    public void setRefundId(int refundId) {
        RefundId = refundId;
    }

    public int getRefundMoney() {
        return RefundMoney;
    }

    public void setRefundMoney(int refundMoney) {
        RefundMoney = refundMoney;
    }

    public int getSaleRecordId() {
        return SaleRecordId;
    }

    public void setSaleRecordId(int saleRecordId) {
        SaleRecordId = saleRecordId;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
