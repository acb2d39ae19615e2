/*
 * Holds one reply floor in a consult thread with author, role, numbering and content fields.
 * Nested lists carry its attachments and ConsultCommentsEntity comments. RefReply holds further
 * replies of this same type, so replies can nest. All three lists start empty.
 */
package com.cms.peixun.bean.consult;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：楼层回复对象
 */
public class ConsultRepliesEntity {
    public int ReplyId;

    public int RootId;

    public int UserId;

    public int ConsultId;

    public String Avatar;

    public int Client;

    public String RealName;

    public String UserName;

    public int Sex;

    public String CreateTime;

    public int BaseNo;

    public int DepartId;

    public int RoleId;

    public String RoleName;

    public int GlobalNo;

    public String ReplyContent;

    public String Contents;

    public String SystemContents; // 系统生成内容，用于显示编辑消息"通过审核"等

    public String AttachmentIds;

    public String MobileContents;

    public String MobileAttIds;

    public String UpdateTime;

    public String DepartName;

    public String RefContent;

    public String RefIds;

    public String ReplyTime;

    public int TopFromId;

    public int ReplyNo;

    /**
     * SysContent and SystemContents have the same description but are separate fields; setting one
     * leaves the other unchanged.
     */
    public String SysContent;// 系统生成内容，用于显示编辑消息"通过审核"等

    public int ReplyGlobalNo;// 显示 [n]

    public boolean IsDelete;

    public List<AttachmentNewModel> Attachments = new ArrayList<>();

    public List<ConsultCommentsEntity> Comments = new ArrayList<>();

    /**
     * Elements are the same type and carry their own RefReply lists, so code walking references
     * recursively should stop at empty lists.
     */
    public List<ConsultRepliesEntity> RefReply = new ArrayList<>();

}
