package com.cms.peixun.bean.announcement;

/**
 * 描述：通知已读用户实体
 */
public class SystemAnnouncementViewUsersEntity {

    /**
     * ViewTime is held as text, so sorting by it orders by characters, not by time.
     */
    public long AnnouncementId;//公告ID
    public int Sex;//性别（2：女、1:男、0:不显示）
    public String RealName;//用户真实姓名
    public String UserName;//用户登录名
    public boolean IsDel;//是否删除
    public String ViewTime;//查阅时间
    public String Avatar;//用户头像
    public int ViewUserId;//查阅用户ID

}
