/*
 * Plain holder of public fields for an assistant invitation with no logic. The IsRequire flags are
 * ints here, while TeacherAssistantModel declares the same names as booleans.
 */
package com.cms.peixun.bean.export_assistant;

public class InviteAssistantModel {
    public int AssistantUserId;
    public String DeadLineTime;
    public int IsRequireIdCard;
    public int IsRequireProfiles;
    public String Require;

    /**
     * The five double fields hold percentages for course, public class, live, meeting and consult,
     * and each starts at 0.0 until assigned.
     */
    public double CoursePercent;
    public double PublicClassPercent;
    public double LivePercent;
    public double MeetingPercent;
    public double ConsultPercent;
}
