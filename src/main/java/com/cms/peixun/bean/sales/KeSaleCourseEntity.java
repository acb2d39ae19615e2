/*
 * Holds one course sale record with invite, poster, teacher, price and rating fields as public
 * mutable values and no behaviour.
 */
package com.cms.peixun.bean.sales;

public class KeSaleCourseEntity {
    public int InviteType;
    public int InviteId;
    public int PosterId;
    public String Share;
    public String ImgUrl;
    public int Price;
    public String StartTime;
    public int State;
    public int CourseId;
    public String TeacherRealName;
    public int CourseType;
    public String CourseName;
    public String CreateTime;
    public int TeacherUserId;
    public int RootId;
    public int BuyUserCount;
    public int UserId;
    /**
     * AvgScore is the only double here. IsLiveing and IsLive are separate flags that nothing here
     * keeps in step.
     */
    public double AvgScore;
    public boolean IsLiveing;
    public boolean IsLive;
}
