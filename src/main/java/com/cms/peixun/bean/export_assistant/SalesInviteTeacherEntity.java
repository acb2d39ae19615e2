/*
 * Flat data holder for one teacher invitation record, grouping the assistant, the applicant, the
 * audit and the teacher profile fields as public members with no behaviour. Nothing is validated
 * or initialised here, so strings start null, ints start 0 and booleans start false until a caller
 * or a JSON parser fills them.
 */
package com.cms.peixun.bean.export_assistant;

public class SalesInviteTeacherEntity {
    /**
     * RootId appears across the sibling models in this package as the shared int key alongside the
     * other ids.
     */
    public int  RootId;
    public String AssistantName;
    public String  AssistantRealName;
    public int ApplyUserId;

    public String  ApplyRealName;
    public String CreateTime;
    public int DataSource;
    public String AuditName;
    public String AuditTime;

    public int AuditUserId;
    public int ApplySex;
    public String ApplyAvatar;

    /**
     * Status and State further down are two separate int fields, and setting one does not touch
     * the other.
     */
    public int Status;
    public String DepartName;
    public String Honor;
    public String IdCardFront;
    public String IdCardBehind;

    public int AssistantUserId;
    /**
     * Both booleans default to false when the source data omits them.
     */
    public boolean IsRecommend;
    public boolean IsShowTip;
    public String AssistantMobilePhone;

    public String PositionalTitle;
    public int State;
    public int TeacherExpertType;
    public String OfficeName;

    public int TeacherId;
    public int ExpertType;
    public String  Field;
    public String Trade;
    public String MobilePhone;

    /**
     * Province and City are ints, while Address and the other location-like fields are strings.
     */
    public int Province;
    public String   Education;
    public int City;
    public String  ExpertGrade;
    public String  Address;

    public String Position;
    public String TeacherExpertGrade;
    public String  Attachment;
    public String  VideoUrl;
    public String  Birthday;

    public String  Introduction;


}
