/*
 * Describes one catalog item of a public class as shown to a user. It gives the course and catalog
 * it belongs to and its media: type, file, URL, duration and transcoding state. It also carries
 * the live start and end times, the user's learning record and purchase flag, the teacher's name,
 * avatar and sex, and the price for paid courses.
 */
package com.cms.peixun.bean.publicclass;

public class PublicClassArrangeModel {
    public boolean CanConvertDemand;//是否可以一键转需

    public String ImgUrl;

    public String CourseName;
    public int CourseId;
    public int DataType;
    public int TransCodeIng;//转码状态 1转码中
    public int Type; // 类型（1语音，2视频，3直播）
    public int Duration;//该文件的播放时长
    public int Property;
    public String FileId;
    public String StartTime;//直播开始时间

    public String VideoUrl;

    public int AppPlatform;
    /**
     * 课程记录数
     */
    public int LearnDuration;
    public boolean Finished;
    public String EndTime;//直播结束时间
    public String LearnTime;
    /**
     * 目录Id
     */
    public int CatalogId;
    /**
     * 直播目录
     */
    public String CatalogTitle;
    //课程类别
    public int CourseType;
    public int TeacherUserId;
    /**
     * 是否点播直播（1:是）
     */
    public int IsLiving;

    /**
     * 上架状态（1已购买）
     */
    public boolean IsBuy;
    /**
     * 是否是回放
     */
    public String VodTaskId;

    public String TeacherRealName;
    public String TeacherAvatar;
    public int TeacherSex;

    public int PublicClassId;
    public int state;
    //付费课程价格
    public int Money;
}
