package com.cms.peixun.bean.consult;

/**
 * Describe：用户咨询配置文件
 */
public class ConsultConfigEntity {

    /**
     * All settings here are int and default to 0. By contrast, BespeakMinute in
     * ConsultTeacherConfigEntity is an Integer and may be null.
     */
    public int ConfigId;

    public int RootId;

    public int UserId;

    /**
     * 预约时段单位 w
     */
    public int Slots;

    /**
     * 次数
     */
    public int Spaces;

    /**
     * 一次预约时间 min
     */
    public int BespeakMinute;

    /**
     * 一天咨询开始时间 s
     */
    public int StartTime;

    /**
     * 一天咨询结束时间 d
     */
    public int EndTime;

    /**
     * 文字权益 条
     */
    public int Words;

    /**
     * 语音权益 分钟
     */
    public int Audios;

    /**
     * 视频权益 分钟
     */
    public int Videos;

    public String CreateTime;

}
