/*
 * Describes a tag with its ids, name, type and display name, plus one int per category, such as
 * research, discussion, meetings and consultation.
 */
package com.cms.peixun.bean.tag;

/**
 * 标签
 */

public class TagsEntity {

    /**
     * Id, RowId and TagId are three separate long ids, and nothing here ties them together.
     */
    public long Id;

    public long RowId;
    public String TagName;
    public long TagId;
    /**
     * IsMy is an int, not a boolean.
     */
    public int IsMy;
    //标签类型 如果为空，默认为自定义标签
    // 1：系统默认标签:研究、论坛、会议、课题、学术交流、共享、专家会诊
    //2：自定义标签
    public int TagType;
    // 列表上显示的类型名称，比如系统默认标签：系统，自定义标签:自定义
    public String TypeName;

    //课题
    public int Research;
    //论坛
    public int Discuss;
    public int ClubMeeting;
    //平台会议
    public int PlatformMeeting;
    //专家会诊
    public int Consultation;
    //会诊
    public int Consult;
    //学术交流(Meeting的子类型)
    public int Exchange;
    //教育交流(Meeting的子类型)
    public int ExchangeMeeting;
    public int AskHelp;
    public int AskFor;
    public int Subject;
    public int Notify;
    public int Task;

    /**
     * UpdateTime is kept as a string.
     */
    public String UpdateTime;
}
