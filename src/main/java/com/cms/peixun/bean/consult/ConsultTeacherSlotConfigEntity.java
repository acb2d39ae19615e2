/*
 * Describes one day and start-end time range a teacher offers for booking, linked to config,
 * teacher-config and set ids, with a sort value.
 */
package com.cms.peixun.bean.consult;

/**
 * Describe：老师可供预约的时间相关
 */
public class ConsultTeacherSlotConfigEntity {

    public int RootId;

    public int SlotConfigId;

    public int ConfigId;

    public int TeacherConfigId;

    public int TeacherSetId;

    /**
     * 可预约日 yyyy-MM-dd
     */
    public String SlotDay;

    /**
     * 开始时间
     */
    public int StartTime;

    /**
     * 结束时间
     */
    public int EndTime;

    public int Sort;

    public int UserId;

    public String CreateTime;

}
