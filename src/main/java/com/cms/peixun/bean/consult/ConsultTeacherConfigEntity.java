package com.cms.peixun.bean.consult;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：老师信息实体
 */
public class ConsultTeacherConfigEntity {

    /**
     * BespeakMinute is a boxed Integer and may be null, and unboxing a null into an int throws
     * NullPointerException. StartTime, EndTime and the money fields are text here, unlike the int
     * times in the slot and booking beans.
     */
    public int RootId;

    public int ConfigId;

    public int UserId;

    public int TeacherConfigId;

    public String UserRealName;

    /**
     * 老师真实姓名
     */
    public String RealName;

    /**
     * 老师头像地址
     */
    public String Avatar;

    public int Sex;

    public String CreateTime;

    public String DelTime;

    /**
     * 预约时段单位 w
     */
    public int Manner;

    /**
     * 一次预约时间 min
     */
    public Integer BespeakMinute;

    /**
     * 每次预约时间段费用 D
     */
    public String SlotMoney;

    /**
     * 一天咨询开始时间 s
     */
    public String StartTime;

    /**
     * 一天咨询结束时间 d
     */
    public String EndTime;

    /**
     * 是否可用
     */
    public boolean IsEnable;

    /**
     * 回复时间	单位  分钟
     */
    public int ReplyMinute;

    /**
     * 文字权益 条
     */
    public String WordMoney;

    /**
     * 语音权益 分钟
     */
    public String AudioMoney;

    /**
     * 视频权益 分钟
     */
    public String VideoMoney;

    /**
     * 老师可供预约的时间段
     */
    public List<ConsultTeacherSlotConfigEntity> TeacherSlots = new ArrayList<ConsultTeacherSlotConfigEntity>();
}
