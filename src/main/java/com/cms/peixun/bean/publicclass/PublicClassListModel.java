/*
 * Holds the summary of a public class shown in a list: image, name, start time, status, format,
 * money and price, buyer count, purchase flag and teacher.
 */
package com.cms.peixun.bean.publicclass;

public class PublicClassListModel {
    public String ImgUrl;

    public String CourseName;
    public String StartTimeStr;
    public int PublicClassId;
    public int PublicClassStatus;
    /*
        上课方式（0线下，1线上，2荔枝APP，3识蓝精灵
    */
    public int ClassFormat;

    public int Money;//售价

    public int BuyUserCount;

    public boolean IsBuy;
    //讲师信息
    public int TeacherUserId;
    public String TeacherAvatar;//讲师头像
    public String TeacherRealName;//讲师真实姓名
    public int TeacherSex;//讲师性别（0女，1男）
    public int Price;//售价
}
