/*
 * Result holder for one harvest reply, carrying numbering, quoting, author and role details. It
 * owns three lists initialised to empty: attachments, comments, and RefReply. RefReply holds more
 * instances of this same class, so a reply can nest the replies it refers to, and a consumer
 * walking it recursively must stop at empty lists.
 */
package com.cms.peixun.bean.harvest;

import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.consult.ConsultCommentsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 摘编回复 实体返回实体
 */
public class HarvestRepliesEntity {
    public int ReplyId;
    public int RootId;
    /**
     * ReplyNo, GlobalNo, BaseNo and ReplyGlobalNo are separate int counters, and each defaults to
     * 0 when absent.
     */
    public int ReplyNo;
    public int GlobalNo;
    public String Contents;

    public String SysContent;
    public int HarvestId;
    public int UserId;
    public String CreateTime;
    public int BaseNo;
    public String ReplyTime;
    public int BaseId;
    public int ReplyGlobalNo;
    public String ReplyContent;
    public String RefIds;
    public String RefContent;
    public int TopFromId;
    public int DepartId;
    public String SystemContents;
    public String Avatar;
    public int Sex;
    public String MobileAttIds;
    public String MobileContents;
    public int Client;
    public String DepartName;
    public String RealName;
    public String AttachmentIds;
    public int RoleId;
    public String UserName;
    public String RoleName;
    public String UpdateTime;
    /**
     * IsDelete is false unless the data sets it.
     */
    public boolean IsDelete;


    /**
     * 附件
     */
    public List<AttachmentNewModel> Attachments = new ArrayList<>();

    /**
     * Comments starts empty, so iterating it on a new instance does nothing rather than failing.
     */
    public List<ConsultCommentsEntity> Comments = new ArrayList<ConsultCommentsEntity>();
    /**
     * RefReply is of the enclosing type itself, which allows arbitrarily deep nesting of
     * referenced replies.
     */
    public List<HarvestRepliesEntity> RefReply = new ArrayList<HarvestRepliesEntity>();
}
