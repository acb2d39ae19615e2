package com.cms.peixun.bean.expert;

/**
 * 申请成为助手班级
 */
public class ApplyAssistantModel {

    public int TeacherUserId;//助手班级用户id

    public String IdCardFront;//身份证正面

    public String IdCardBehind;//身份证背面

    public String Profiles;//专业介绍

    /**
     * Percentages are doubles with no range check here, and their scale is not fixed.
     */
    public double LivePercent;//直播分成比例

    public double ConsultPercent;//咨询分成比例

    public double MeetingPercent;//会议分成比例

    public double PublicClassPercent;//公开课分成比例

    public double CoursePercent;//培训分成比例

}
