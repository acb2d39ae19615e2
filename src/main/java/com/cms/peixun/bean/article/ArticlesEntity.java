/*
 * Holds one article with its content, author and role display data, transfer fields, counters and
 * flags for the current user. It also holds attachments, comments and praising users as nested
 * lists. Attachments, CommentList and PraiseUserList link it to AttachmentEntityNew,
 * ArticleCommentEntity and UserEntity. There is no behaviour and nothing here derives one field
 * from another.
 */
package com.cms.peixun.bean.article;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.user.UserEntity;

import java.util.List;

/**
 * 描述：文章列表对象
 */
public class ArticlesEntity {

    public long ArticleId;
    private long m_ArticleId;

    public int UserId;
    private int m_UserId;

    public int RootId;

    public String Title;
    private String m_Title;

    public int TransId;
    private int m_TransId;

    public boolean IsNew;
    public boolean IsDel;
    private boolean m_IsDel;
    /**
     * The Attachments string sits beside the typed Attachment list and the AttachmentHtml string;
     * nothing here keeps them in step, so code that changes one must update the others itself.
     */
    public String Attachments;
    public List<AttachmentEntityNew> Attachment;
    public String AttachmentHtml;
    public String Contents;
    private String m_Contents;
    public String CreateDate;
    private String m_CreateDate;
    public String CreateDateStr;
    private String m_CreateDateStr;
    public int TransCount;//转移筛选状态初始为0,没转移为1
    private int m_TransCount;
    public String TransTitle;
    public int TransUser;
    public String TransUserName;
    public int CollectCount;//收藏数
    private int m_CollectCount;
    public int PraiseCount;//赞数
    private int m_PraiseCount;
    public int GratuityTotalMoney;//赏金文章赏金总额
    private int m_GratuityTotalMoney;
    public int GratuityTotalNumber;//赏金文章赏金总人数
    private int m_GratuityTotalNumber;
    public boolean IsPraise;//当前用户是否已赞
    public boolean IsCollect;
    public String AttachmentsList;
    public String Avatar;
    public String RealName;
    public String UserName;
    public String UpdateTime;
    private String m_UpdateTime;
    /**
     * Each element can carry its own ChildCommentsList, so this list is the top level of a comment
     * tree; it is null until assigned.
     */
    public List<ArticleCommentEntity> CommentList;
    public List<UserEntity> PraiseUserList;
    public String RoleName;
    public int RoleId;
    public int Sex;
    public String MobileContent;
    public int Client;

    public int CommentNums;
    /**
     * CommentNums and CommentCount are separate ints with no link in this class; setting one
     * leaves the other unchanged.
     */
    public int CommentCount;
    private int m_CommentCount;
    public String Experience;
    private String m_Experience;
    public boolean Agreement;
}
