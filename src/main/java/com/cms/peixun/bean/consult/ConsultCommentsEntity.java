/*
 * Holds one comment under a consult reply, with author, role and department details. It carries
 * desktop and mobile content with their attachment id strings, and a list of attachment models.
 */
package com.cms.peixun.bean.consult;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：咨询楼层实体
 */
public class ConsultCommentsEntity {

    public int CommentId;

    public int RootId;

    public int UserId;

    public int ConsultId;

    public int ReplyId;

    public String Avatar;

    public int Client;

    public String RealName;

    public String UserName;

    public int Sex;

    public String CommentTime;

    public String CreateTime;

    public String RoleName;

    public int GlobalNo;

    public int DepartId;

    public int RoleId;

    public String Contents;

    public String AttachmentIds;

    public String MobileContents;

    public String MobileAttIds;

    /**
     * Starts as an empty ArrayList, so callers can add or iterate without a null check unless
     * something assigns null; nothing here fills it from AttachmentIds.
     */
    public List<AttachmentNewModel> Attachments = new ArrayList<>();

    public int ReplyGlobalNo;

    public String DepartName;

    public String UpdateTime;

    public boolean IsDelete;
}
