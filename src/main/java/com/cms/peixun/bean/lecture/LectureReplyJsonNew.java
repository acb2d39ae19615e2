/*
 * Plain data holder for one lecture reply, holding author details, content, counters, flags and
 * nested lists of comments, attachments and quoted replies. Only RefReply gets a default value;
 * Comments and Attachments start as null until assigned.
 */
package com.cms.peixun.bean.lecture;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

public class LectureReplyJsonNew {
    public long ReplyId;
    public long BaseId;
    public int ReplyNo;
    public int GlobalNo;
    public int ReplyGlobalNo;
    public int UserId;

    public String UserName;
    public String Avatar;
    public int Sex;
    public int Client;
    public int BaseNo;
    public String ReplyContent;
    public String BaseTime;
    public String ReplyTime;
    public String DeptName;
    public String RoleName;
    public boolean IsDel;
    public String UpdateTime;


    /**
     * 点赞数*
     */
    public int GratuityNumber;

    /**
     * 打赏金额*
     */
    public int GratuityMoney;

    /**
     * 是否同意
     */
    public boolean Agreement;

    /**
     * 是否已收藏*
     */
    public boolean IsEnshrined;

    /**
     * 直播编号*
     */
    public int LectureId;


    /**
     * 全部评论（包括附件）*
     */
    public List<LectureCommentJsonNew> Comments;

    /**
     * 相关附件
     */
    public List<AttachmentNewModel> Attachments;

    public String RefContent;



    /**
     引用*/
    public List<LectureReplyJsonNew> RefReply;

    {
        // The instance initializer runs for every constructor, so each new object starts with its
        // own empty, mutable list instead of null; code that assigns the field later can still
        // replace it or set it to null.
        RefReply = new ArrayList<>();
    }

    public String SelfReplyContent;

    public String SysContent;

    public boolean IsNew;

    public boolean IsTop;
}
