package com.cms.peixun.bean.consult;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：老师时间显示对象
 */
public class TeacherSlotDayModel {
    /**
     * 标记 是几。2017-03-20 ，第八天
     */
    public int Index;

    /**
     * 标记 2017-03-20
     */
    public String SlotDay;

    /**
     * 标记 03-20 周一
     */
    public String SlotDayStr;

    /**
     * 时间标记集合
     */
    public List<String> slotStrs = new ArrayList<>();

    /**
     * 时间集合
     */
    public List<TeacherSlotsModel> Slots = new ArrayList<>();

    /**
     * 预约时间集合
     */
    public List<ConsultTeacherBespeakEntity> Bespeaks = new ArrayList<>();
}
