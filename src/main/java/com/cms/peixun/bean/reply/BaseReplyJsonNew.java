/*
 * Holds one reply with its numbering, text variants, flags, author details and nested collections
 * as public mutable fields. Each reply can hold its comments, its attachments, its target users
 * and further replies of the same type.
 */
package com.cms.peixun.bean.reply;

import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版评论回复Json Model
 */
public class BaseReplyJsonNew {
    public long ReplyId;
    public long BaseId;
    public int  BaseNo;
    public int  ReplyNo;
    public String SysContent;
    public String SelfReplyContent;
    public String BaseTime;
    public String ReplyTime;
    public String ReplyContent;

    public int     GlobalNo;
    public int     ReplyGlobalNo;

    public boolean IsEnshrined;
    public boolean IsTop;
    public boolean IsDel;
    public boolean IsNew;
    public int   DataId;

    public int   UserId;
    public String RoleName;
    public int   Sex;
    public String UserName;
    public String DeptName;
    public String Avatar;

    //是否同意 在原回复上显示是否同意，不上传后台，存储於数据库跟删除记录一起
    public boolean Agreement;

    public int   Client; //0iOS，1Android,2PC，3微信

    public int GratuityNumber; //回复打赏数
    public int GratuityMoney; //回复折算数

    public List<BaseCommentJsonNewPlus> Comments;
    /**
     * RefReply is the only list that starts as an empty ArrayList; Comments, Attachments and
     * ToUsers start null. Only RefReply can therefore be appended to without a null check. Because
     * it holds the same type, replies can nest to any depth.
     */
    public List<BaseReplyJsonNew> RefReply = new ArrayList<BaseReplyJsonNew>();
    public List<AttachmentNewModel> Attachments;
    public List<PersonInfo> ToUsers;

    public String RefContent;//这是一个不属于父回复的字段，在父类回复下两个子类传进来时详情的。

}
