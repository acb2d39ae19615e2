/*
 * Holds one post in a public-class discussion with its author, content, attachments, timestamps,
 * like and gift counts and flags, the replies it refers to and its comments. Entries nest:
 * RefReply holds replies of this same type, while Comments holds comment objects.
 */
package com.cms.peixun.bean.publicclass;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 公开课评论(新)
 */
public class PublicClassReplyJsonNew {
    /**
     * Starts RefReply as an empty list, so callers can add to it or iterate it without a null
     * check; Attachments and Comments stay null until set.
     */
    public PublicClassReplyJsonNew() {
        this.RefReply = new ArrayList<>();
    }

    /**
     * 讨论Id
     */
    public long ReplyId;
    /**
     * ReplyGlobalNo and GlobalNo are two separate sequence numbers; ReplyNo below is a third.
     */
    public int ReplyGlobalNo;
    public int GlobalNo;
    /**
     * 公开课Id
     */
    public int PublicClassId;
    public int UserId;
    /**
     * 讨论内容
     */
    public String ReplyContent;
    /**
     * 是否置顶
     */
    public boolean IsTop;
    /**
     * 讨论展开文件
     */
    public List<AttachmentNewModel> Attachments;
    /**
     * 讨论时间
     */
    public String ReplyTime;
    /**
     * 标记位
     */
    public boolean IsNew;
    /**
     * Deletion flag, apart from IsNew above.
     */
    public boolean IsDel;
    public String UpdateTime;
    public String Avatar;

    public int ReplyNo;
    /**
     * Base父Id
     */
    public long BaseId;
    /**
     * Base父No
     */
    public int BaseNo;
    /**
     * Base父时间
     */
    public String BaseTime;
    /**
     * 回复赞数
     */
    public int GratuityNumber;
    /**
     * 是否赞
     */
    public boolean Agreement;
    /**
     * 礼物数
     */
    public int GratuityMoney;
    /**
     * 属性划分（3为评论，其他为回复）
     */
    public int Client;
    /**
     * 类型是否为收藏
     */
    public boolean IsEnshrined;
    /**
     * 参考回复
     */
    public List<PublicClassReplyJsonNew> RefReply;
    /**
     * 自身
     */
    public String SelfReplyContent;
    /**
     * 参考内容
     */
    public String RefContent;
    /**
     * 系统内容
     */
    public String SysContent;
    /**
     * 部门名称
     */
    public String DeptName;
    /**
     * 角色名称
     */
    public String RoleName;
    /**
     * 用户名称
     */
    public String UserName;
    /**
     * 性别
     */
    public int Sex;
    /**
     * 评论列表
     */
    public List<PublicClassCommentJsonNew> Comments;
}
