/*
 * Plain data holder for one lecture comment, carrying author details, content, flags, timestamps
 * and attachments as public fields with no behaviour.
 */
package com.cms.peixun.bean.lecture;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.List;

public class LectureCommentJsonNew {
    public long CommentId;
    public int Client;
    public int UserId;
    public String UserName;
    public String DeptName;
    public String RoleName;
    public String Avatar;
    public int Sex;
    public String CommentContent;
    public boolean IsDel;
    /**
     * Times are kept as strings; nothing here parses or checks their format.
     */
    public String CreateTime;
    public String UpdateTime;
    public boolean IsNew;

    /**
     * 相关附件
     **/
    public List<AttachmentNewModel> Attachments;
}
