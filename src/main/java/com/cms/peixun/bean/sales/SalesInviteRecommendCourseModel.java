/*
 * Holds one recommended course with price, teacher details, grade, buyer and teaching counts,
 * three percentages and a relevance marker as public mutable fields.
 */
package com.cms.peixun.bean.sales;

public class SalesInviteRecommendCourseModel{
    public long   _rowid;//DB dateId;
    public int    RootId;
    public int    TeacherUserId;
    public int    CourseId;
    public int    Price;//金额
    public String ImgUrl;//课程图片
    public String CreateTime;
    public String CourseName;
    public String TeacherRealName;//教师名称
    public String TeacherAvatar;
    public short  TeacherSex;
    public int    Grade;
    public int    BuyUserCount;
    public int    Num;  //教学次数
    /**
     * These percentages are doubles, unlike the int ones in SalesInviteCourseModel.
     */
    public double Percent1;
    public double Percent2;
    public double Percent3;
    public int Correlation;//是否与搜索关联，1：表示推荐，0：表示无数据查到后获取的其它课程
}
