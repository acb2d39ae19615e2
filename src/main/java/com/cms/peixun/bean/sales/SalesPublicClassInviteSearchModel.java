/*
 * Holds one invite search result for a course, covering teacher details, type ids, price and
 * settlement amounts and inviter counts, as public mutable fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 新版邀约搜索结果 Model 内训课程
 */
public class SalesPublicClassInviteSearchModel {
    /**
     * TeacherUserId and UserId are separate fields; nothing here makes them equal, so each must be
     * set on its own.
     */
    public int TeacherUserId;
    public int InviteUserNumber;
    public int Sex;
    public int MainTypeId;
    public int InviteType;
    public int SalesMoney;
    public int InviteId;
    public int ClassFormat;
    public String RealName;
    public int AuxiliaryTypeId;
    public int InviteUserId1;
    public int Price;
    public int Money;
    public String ImgUrl;
    public String CreateTime;
    public int BuyUserCount;
    public String MobilePhone;
    public String TeacherUserName;
    /**
     * DataId is a long, while every other id here is an int.
     */
    public long DataId;
    public String Avatar;
    public int UserId;
    public int NotBalanceMoney;
    public String Share;
    public String CourseName;
    public int PosterId;
    public int BalanceMoney;
    public int InviteUserMoney;
}
