/*
 * Holds one comment on an exchange reply, linked by ReplyId, with author details, texts and
 * attachment id strings. Attachments is a separate list that stays null until set, so nothing here
 * derives it from AttachmentIds.
 */
package com.cms.peixun.bean.exchange;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.List;

public class ExchangeCommentsEntity {
    public int UserId;
    public int RootId;
    public long ReplyId;
    public long CommentId;
    public String CommentContent;
    public String CreateTime;
    public String UpdateTime;
    public boolean IsDelete;
    public int Sex;
    public int Client;
    public String Avatar;
    public String Contents;
    public String AttachmentIds;
    public String MobileAttIds;
    public String UserName;
    public String DepartName;
    public String RealName;
    public String RoleName;
    public String MobileContents;
    public List<AttachmentNewModel> Attachments;
    public String CreateDate;
}
