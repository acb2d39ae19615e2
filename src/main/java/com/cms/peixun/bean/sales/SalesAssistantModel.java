/*
 * Holds one assistant record with its dates, state, requirement flags, ids, commission rates and
 * assistant profile fields, as public mutable values.
 */
package com.cms.peixun.bean.sales;

/**
 * 培训师邀约助理 Model
 */
public class SalesAssistantModel {
    public int AssistantUserId;
    public String CreateTime;
    public String UpdateTime;
    public String DeadLineTime;
    public int State;
    public String Reason;
    public String Require;
    public String Profiles;
    public String IdCardFront;
    public String IdCardBehind;
    public boolean IsCanAppoint;
    public boolean IsSysAppoint;
    public boolean IsValid;
    public boolean IsExpire;
    public boolean IsRequireProfiles;
    public boolean IsRequireIdCard;
    public int TeacherPercentId;
    public int InviteId;
    public int TeacherUserId;
    public int ApplyId;
    /**
     * The rate fields are doubles with no range enforced here; the code that fills them decides
     * whether a value is a fraction or a percentage.
     */
    public double PublicClassPercent;
    public double LivePercent;
    public double MeetingPercent;
    public double CoursePercent;
    public double ConsultPercent;
    public double RejectCoursePercent;
    public double RejectLivePercent;
    public double RejectMeetingPercent;
    public double RejectConsultPercent;

    //助理Info
    public String avatar;
    public int sex;
    public String realname;
}
