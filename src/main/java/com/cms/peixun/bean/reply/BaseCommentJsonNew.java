/*
 * Holds one comment, with its author details and attachments, as public mutable fields and no
 * behaviour.
 */
package com.cms.peixun.bean.reply;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.List;

public class BaseCommentJsonNew {
    public long CommentId;
    public String CommentContent;
    public int Client; //0iOS，1Android,2PC，3微信
    public String CreateTime;
    public String UpdateTime;
    public boolean IsDel;

    public int   UserId;
    public String RoleName;
    public int   Sex;
    public String UserName;
    public String DeptName;
    public String Avatar;


    public boolean IsNew;//是否阅读

    /**
     * Attachments is not initialised, so it stays null until assigned and must be null-checked
     * before iterating.
     */
    public List<AttachmentNewModel> Attachments;

}
