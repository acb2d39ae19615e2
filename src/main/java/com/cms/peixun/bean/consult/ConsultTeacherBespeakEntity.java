/*
 * Records one booked time slot of a teacher: booking, config and user ids, the slot config id
 * string, the day, start and end times, and deletion fields.
 */
package com.cms.peixun.bean.consult;

/**
 * Describe：：老师已被预约的时段
 */
public class ConsultTeacherBespeakEntity {

    public int BespeakId;

    public int RootId;

    /**
     * 咨询配置ID
     */
    public int ConfigId;

    /**
     * 用户ID
     */
    public int UserId;

    /**
     * 老师用户ID
     */
    public int TeacherUserId;

    /**
     * 老师配置ID
     */
    public int TeacherConfigId;

    /**
     * 老师被预约的时间段数据ID
     */
    public String SlotConfigIds;

    /**
     * 预约日 yyyy-MM-dd
     */
    public String BespeakDay;

    /**
     * 开始时间
     */
    public int StartTime;

    /**
     * 结束时间
     */
    public int EndTime;

    /**
     * Defaults to false, so a newly built instance counts as not deleted until set.
     */
    public boolean IsDel;

    public String DelDemo;

    public String CreateTime;

}
