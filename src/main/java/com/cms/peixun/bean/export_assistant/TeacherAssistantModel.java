/*
 * Data holder for a teacher-assistant pairing, mixing the invitation terms (percentages, deadline,
 * requirement flags) with the reply state and identity fields. It has no methods, so every field
 * keeps its Java default until it is assigned.
 */
package com.cms.peixun.bean.export_assistant;

public class TeacherAssistantModel {
    public int RootId;
    public int InviteId;
    public int TeacherUserId;
    public String RealName;
    public String MobilePhone;
    public double  CoursePercent;
    public double PublicClassPercent;
    public double  LivePercent;
    public double MeetingPercent;
    public int State;
    public String  UpdateTime;
    public String Reason;
    public int Sex;
    public String  BannerImg;
    /**
     * Here IsRequireProfiles and IsRequireIdCard are booleans, whereas InviteAssistantModel
     * carries the same names as ints.
     */
    public boolean IsRequireProfiles;
    public String DeadLineTime;
    public String CreateTime;
    public boolean IsRequireIdCard;
    public double ConsultPercent;
    public String Require;
    public String Avatar;
    public String Profiles;
    public String IdCardFront;
    public String IdCardBehind;
    public String CompanyName;
    public int TeacherPercentId;
    public int ApplyId;
    public boolean IsValid;
    public int AssistantUserId;
    /**
     * The five Reject percentage doubles sit alongside the five plain percentage fields above, and
     * the two sets are stored independently of each other.
     */
    public double RejectConsultPercent;
    public double RejectCoursePercent;
    public double RejectLivePercent;
    public double RejectMeetingPercent;
    public double RejectPublicClassPercent;

}
