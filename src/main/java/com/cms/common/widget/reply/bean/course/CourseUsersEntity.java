/*
 * Describes one addressed user of a course reply; convertReply reads only the first entry's
 * UserName.
 */
package com.cms.common.widget.reply.bean.course;

public class CourseUsersEntity {
    public long CourseId;
    public String UserName;
    public String RealName;
    public int UserId;
    public int Sex;
    public String DepartName;
    public String Avatar;
    public String CreateTime;
    public String UpdateTime;
    public int RootId;
    public int DepartId;
}
