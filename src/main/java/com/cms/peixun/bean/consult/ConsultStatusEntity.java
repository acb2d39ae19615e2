/*
 * Holds the state of one consult booking: ids, title, booked day and time range, price, type,
 * unit, progress and deadline. It also has boolean flags for the score and comment buttons.
 * Several values appear twice, as an int and as a lower-case string (Status/status,
 * ConsultType/consulttype, Unit/unit). Java treats each pair as distinct fields, and nothing here
 * keeps a pair in step.
 */
package com.cms.peixun.bean.consult;

/**
 * Describe：咨询师信息状态
 */
public class ConsultStatusEntity {

    public int StatusId;

    public int RootId;

    public int ConsultId;

    public int Status;

    /**
     * Distinct from the int Status above because Java names are case-sensitive.
     */
    public String status;

    public String Title;

    public String CreateTime;

    public String UpdateTime;

    public String BespeakDay;

    public int BespeakId;

    public int TeacherUserId;

    public int StartTime;

    public int EndTime;

    public int Price;

    public String timetext;

    public int UserId;

    public boolean IsAppraise;

    public boolean IsScroe;

    public int ConsultType;

    public String consulttype;
    public double Finishs;
    public int Unit;//单位
    public String unit;//单位

    /**
     * 汇总 "3次, ￥88"
     */

    public int Number;

    public int Money;

    /**
     * 是否显示评分按钮
     */
    public boolean isshowscroe;
    /**
     * Each Ok-suffixed flag is a separate boolean from its base flag and defaults to false.
     */
    public boolean isshowscroeok;

    /**
     * 是否显示评论按钮
     */
    public boolean isappraise;

    public boolean isappraiseok;

    /**
     * 是否评论过
     */
    public boolean isappraise2ok;

    /**
     * 版本2,，用户任然用
     */
    public boolean IsCanCheckin;//可以上传签到图

    /**
     * 版本2，用户任然用
     */
    public boolean IsCheckin;//有了签到记录

    /**
     * 时间 在 第几 小时 第几 天
     */
    public String time;

    public String Deadline;
}
