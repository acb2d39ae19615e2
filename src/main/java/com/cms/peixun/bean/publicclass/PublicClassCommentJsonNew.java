/*
 * Holds one comment in a public-class discussion: the author's identity, role, department and
 * avatar, the text, client, creation and update times, new and deleted flags, and attached files.
 * These objects fill a reply's Comments list, and the Plus subclass extends them with parent
 * links.
 */
package com.cms.peixun.bean.publicclass;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;

import java.util.List;

public class PublicClassCommentJsonNew {

    /**
     * 讨论Id
     */
    public long CommentId;
    /**
     * 用户姓名
     */
    public String UserName;
    /**
     * 讨论内容
     */
    public String CommentContent;
    /**
     * 用户Id
     */
    public int UserId;
    /**
     * 角色名称
     */
    public String RoleName;
    /**
     * 是否属于新增内容
     */
    public boolean IsNew;
    public int Client;
    /**
     * 回复时间
     */
    public String CreateTime;
    /**
     * 回复更新内容
     */
    public String UpdateTime;

    public boolean IsDel;
    /**
     * 讨论附件
     */
    public List<AttachmentEntityNew> Attachments;
    public String Avatar;
    public String DeptName;
    public int Sex;
}
