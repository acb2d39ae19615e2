/*
 * Holds one listed course with price, grade, buyer count, three percentages, teacher details and
 * sales totals as public mutable fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 收录课程 Model
 */
public class SalesInviteCourseModel {
    public long   _rowid;//DB dateId;
    public int    RootId;
    public int    UserId;
    public int    CourseId;
    public int    Price;//金额
    public String ImgUrl;//课程图片
    public String CreateTime;
    public String CourseName;
    public int    Grade;
    public int    BuyUserCount;
    /**
     * Percent1 to Percent3 are ints here but doubles in SalesInviteRecommendCourseModel. Copying
     * from that model into this one needs a cast and drops the fraction, so 12.5 becomes 12.
     */
    public int    Percent1;
    public int    Percent2;
    public int    Percent3;
    public int    TeacherUserId;
    public String TeacherAvatar;
    public String TeacherRealName;
    public short  TeacherSex;
    public int    SaleMoney;
    public int    SaleNum;
}
