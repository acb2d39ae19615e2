/*
 * Holds one invite search result for a meeting, covering teacher contact details, price and
 * settlement amounts, inviter counts and display flags, as public mutable fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 新版邀约搜索结果 Model 面授课程
 */
public class SalesClubMeetingInviteSearchModel {
    /**
     * IsDirect, IsHaveTag, IsHaveLive and IsCharge are ints, while IsVideoMeeting and
     * IsOpenRedPacket are booleans. Callers must test the int flags against zero and read the
     * boolean ones directly.
     */
    public int IsDirect;
    public int TypeId;
    public int InviteType;
    public int InviteId;
    public String ImgUrl;
    public String Share;
    public String Avatar;
    public String Title;
    public int UserId;//教师ID
    public String RealName;//教师真实姓名
    public String MobilePhone;
    public int Sex;
    public String CreateTime;
    public int InviteUserId1;
    public int Price;
    public int Money;
    public String StartTime;
    public int IsHaveTag;
    public int IsHaveLive;
    public int IsCharge;
    public boolean IsVideoMeeting;
    public int MeetingType;
    public int InviteUserMoney;
    public int InviteUserNumber;
    public int PosterId;
    public int BalanceMoney;
    public int NotBalanceMoney;
    public String StateName;
    public int CreateUserId;
    public int SalesMoney;
    public String TypeName;
    public int MeetingFormat;
    /**
     * DataId is a long, while the other ids here are int.
     */
    public long DataId;
    public String CreateUserName;
    public String EndTime;
    public boolean IsOpenRedPacket;//是否可抢红包
}
