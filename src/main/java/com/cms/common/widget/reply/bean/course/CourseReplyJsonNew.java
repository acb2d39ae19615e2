/*
 * Models one course reply as fastjson parses it from ReplyData or OtherReply in the list response.
 * convertReply fills some fields on the client afterwards: it copies BaseNo into ReplyNo and
 * GlobalNo into ReplyGlobalNo, sets ToUserName from the first ToUsers entry, and resolves the ids
 * in RefContent into RefReply.
 */
package com.cms.common.widget.reply.bean.course;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

public class CourseReplyJsonNew {
    public List<AttachmentNewModel> Attachments;
    public  boolean Agreement;
    public    int GratuityNumber;
    public   int GratuityMoney;

    public String SelfReplyContent;
    public  boolean IsEnshrined;
    public   int GlobalNo;
    public long BaseId;
    public   String BaseTime;
    public   int BaseNo;
    public  String RefContent;
    public  int CourseId;

    public String ToUserName;
    public  int ReplyNo;
    public  int ReplyGlobalNo;
    public String DeptName;
    public String SysContent;

    /**
     * Starts as an empty list so convertReply can append quoted replies without a null check.
     */
    public List<CourseReplyJsonNew> RefReply = new ArrayList<>();
    public List<CourseCommentsEntity> Comments;
    public List<CourseUsersEntity> ToUsers;
    public long ReplyId;
    public String ReplyTime;
    public String ReplyContent;
    public boolean IsNew;
    public String UpdateTime;
    public int Client;
    public boolean IsDel;
    public  String UserName;
    public  int UserId;
    public String RoleName;
    public String Avatar;
    public int Sex;
    public boolean IsTop;
}
