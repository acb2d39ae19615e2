package com.cms.peixun.bean.chat;

/**
 * 描述：消息记录表 避免多次和服务器进行数据交换
 */
public class MessageRecordEntity {

    public long RecordId;//数据ID
    public long MessageId;//消息ID
    public int RootId;//所属公司编码
    public int UserId;//所属用户
    public int RecordType;//消息类别
    /**
     * An unset count is 0, which reads the same as no unread messages.
     */
    public int UnReadCount;//未读条数
    public String GroupName;//组名
    public String GrouopAvatar;//组头像
    public int SendId;//发送人ID
    /**
     * Held as text, so sorting records by it orders by characters, not by time.
     */
    public String SendTime;//发送时间
    public String MessageText;//消息内容
    public String RealName;//真实姓名
    public String Name;//用户名
    public String Avatar;//用户头像
    public int Sex;//性别
}
