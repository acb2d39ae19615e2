/*
 * Holds the full record of a public class. To the offline-session fields it inherits, it adds the
 * class identity, status, category and format, the creator and the teacher, the content texts, the
 * refund and join deadlines, and the money totals and buyer count. Every money value is a whole
 * int, like the inherited Money.
 */
package com.cms.peixun.bean.publicclass;

/**
 * 公开课程
 */
public class PublicClassEntity extends PublicClassUnderLineEntity {
    /**
     * Class id as an int; the sale, refund and class-user records hold the same id as a long.
     */
    public int PublicClassId;
    /**
     * 创建人真实姓名(课程讲师)
     */
    public String UserName;
    /**
     * 创建人ID(课程讲师)
     */
    public int UserId;
    /**
     * 公开课类型
     */
    public int AuxiliaryTypeId;
    /**
     * 公开课类型
     */
    public String AuxiliaryTypeName;
    /**
     * 公开课状态（0草稿，1已发布，3报名成功，4已取消）
     */
    public int PublicClassStatus;
    /**
     * 主要类别（0企业内训，1公开课，2派遣讲师，3企业通告）
     */
    public int MainTypeId;
    /**
     * 主要类别
     */
    public String MainTypeName;
    /**
     * 上课方式（0线下，1线上，2荔枝APP，3识蓝精灵
     */
    public int ClassFormat;
    public String ImgUrl;
    /**
     * 简要信息
     */
    public String Contents;
    /**
     * 讲师简介
     */
    public String TeacherContents;
    public String Share;
    public String PosterContents;
    /**
     * The teacher fields stand apart from UserId and UserName, which hold the creator.
     */
    public int TeacherUserId;
    /**
     * Teacher and company money are kept apart from the stay, food, author, sale and refund totals
     * below.
     */
    public int TeacherMoney;
    public int CompanyMoney;
    public String TeacherRealName;
    /**
     * 讲师头像
     */
    public String TeacherAvatar;
    public int TeacherSex;
    public String CreateTime;
    public boolean IsDel;
    /**
     * RootId also appears on sale, refund and class-user records.
     */
    public int RootId;
    public String LearnMaterials;
    public String Attachment;
    /**
     * 费用是否结算（0未结算，1已结算）
     */
    public boolean IsBalance;
    public String CourseName;
    public String ClassSchedule;
    /**
     * 在线退款截止日期 yyyy/MM/dd HH:mm
     */
    public String OnlineRefundEndTime;
    /**
     * 报名及确认截止日期 yyyy/MM/dd HH:mm
     */
    public String JoinEndTime;
    /**
     * 住宿费
     */
    public int StayTotalMoney;
    /**
     * 餐饮费
     */
    public int FoodTotalMoney;
    /**
     * 讲师费
     */
    public int AuthorTotalMoney;
    /**
     * 售卖金额
     */
    public int SaleTotalMoney;
    /**
     * 退款金额
     */
    public int CashOutTotalMoney;
    /**
     * 已购人数
     */
    public int BuyUserCount;

    /**
     * 售价
     */
    public int Price;
}
