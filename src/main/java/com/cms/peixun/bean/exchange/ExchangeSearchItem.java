/*
 * Holds one exchange in a search result list. It carries the creator, new message count, joined
 * users and departments, red packet and tip totals, and the latest reply and comment.
 */
package com.cms.peixun.bean.exchange;

public class ExchangeSearchItem {
    public long ExchangeId;
    public int RootId;
    public String Title;
    public String UpdateTime;
    public int CreateUserId;
    public String CreateUserName;
    public String CreateDate;
    public String CreateAvatar;
    public int CreateSex;
    public int NewMsg;
    public int LastReplyId;
    public int LastCommentId;
    public int IsHaveTag;
    public int ReplyType;
    public int JoinUserId;
    public String JoinUserName;
    public int JoinDepartId;
    public String JoinDepartName;
    public int JoinDepartCount;
    public int JoinUserCount;
    public int GratuityNums;
    public int GrabMoney;
    public int GrabNumber;
    public boolean IsOpenRedPacket;
    /**
     * Both this and LastComment stay null until set.
     */
    public ExchangeRepliesEntity LastReply;
    public ExchangeCommentsEntity LastComment;
}
