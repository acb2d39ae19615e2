/*
 * Holds one article comment and, through ChildCommentsList, the comments beneath it, so a thread
 * is a tree built from this same type. Author display data and the To-prefixed target fields sit
 * beside the content and dates, all as plain public fields.
 */
package com.cms.peixun.bean.article;

import java.util.List;

/**
 * 描述：文章评论对象
 */
public class ArticleCommentEntity {

    public int CommentId;
    private int m_CommentId;

    public int UserId;
    private int m_UserId;

    public int RootId;

    public int ArticleId;
    private int m_ArticleId;

    public String CommentContent;
    private String m_CommentContent;

    public String CreateDate;
    private String m_CreateDate;

    public String CreateDateStr;
    private String m_CreateDateStr;

    public String UpdateTime;
    private String m_UpdateTime;

    public boolean IsNew;
    public boolean IsDel;
    public String Avatar;
    public String RealName;
    public String UserName;
    public int Sex;
    public int ToCommentId;//评论ID
    public int ToUserId;//评论人的UserID
    public String ToUserName;//通知评论人的姓名
    public int Client;//客户端类型
    /**
     * Null until assigned, so a caller walking the tree must check it at each level before
     * iterating; an empty leaf may hold either null or an empty list.
     */
    public List<ArticleCommentEntity> ChildCommentsList;
}
