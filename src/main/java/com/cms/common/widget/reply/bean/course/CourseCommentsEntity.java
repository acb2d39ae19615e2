/*
 * Carries one comment on a course reply, parsed by fastjson from each reply's Comments array; the
 * list fragment sends CommentId with delete and edit requests, and uses CommentContent and
 * Attachments to prefill the editor.
 */
package com.cms.common.widget.reply.bean.course;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.List;

public class CourseCommentsEntity {
    public String AttachmentIds;
    public String MobileAttIds;
    public List<AttachmentNewModel> Attachments = null;
    public String MobileContents;
    public long CommentId;

    public long ReplyId;
    public int RootId;
    public int UserId;
    public String UserName;
    public String RealName;
    public int Sex;
    public String Avatar;
    public String DepartName;
    public String RoleName;
    public String CreateTime;
    public String UpdateTime;
    public int Client;
    public String Contents;
    public String CommentContent;
    public boolean IsDel;
}
