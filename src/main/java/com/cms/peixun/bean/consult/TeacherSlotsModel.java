package com.cms.peixun.bean.consult;

/**
 * A consultation time slot of a teacher's day (SlotList[].Slots[] of the server). StartTime and
 * EndTime are minutes of the day. The lower-case fields are filled on the client when the slots
 * are offered for choosing.
 */
public class TeacherSlotsModel {
    public int SlotConfigId;
    public int TeacherSetId;
    public int Sort;
    public int StartTime;
    public int EndTime;
    public String StartTimeStr;
    public String EndTimeStr;

    /** "day index-slot index" */
    public String id;
    /** "yyyy-MM-dd日HH:mm至HH:mm" */
    public String name;
    /** day of the slot, yyyy-MM-dd */
    public String bespekday;
    public int slots;
    public int setid;
    public int sort;
    public boolean checked;
}
