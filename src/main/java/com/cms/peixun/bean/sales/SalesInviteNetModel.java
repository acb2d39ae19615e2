/*
 * Holds one inviter row with identity, sex, avatar and invite and sales totals as public mutable
 * fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 邀约人网格 Model
 */
public class SalesInviteNetModel {
    public long   _rowid;//DB dateId;
    public int    RootId;
    public int    UserId;
    public String RealName;
    public short  Sex;
    public String Avatar;
    public int    InviteNum;
    public int    SaleNum;
    public int    SaleMoney;
}
