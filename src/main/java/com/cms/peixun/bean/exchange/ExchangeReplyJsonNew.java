/*
 * Holds one exchange reply shaped for display, with author details, texts, flags and tip counts.
 * Quoted replies nest in RefReply as the same type, and comments and attachments hang off it as
 * lists.
 */
package com.cms.peixun.bean.exchange;

import com.cms.peixun.bean.attachment.AttachmentNewModel;

import java.util.ArrayList;
import java.util.List;

public class ExchangeReplyJsonNew {

    public long ReplyId;
    public long ExchangeId;
    public int Client;
    public int UserId;
    public String UserName;
    public String Avatar;
    public int Sex;
    public int BaseNo;
    public String BaseTime;
    public long BaseId;
    public String ReplyContent;
    public String SysContent;
    public String RefContent;
    public String RoleName;
    public String DeptName;
    public String UpdateTime;
    public String ReplyTime;
    public int GlobalNo;
    public int ReplyNo;
    public boolean IsDelete;
    public boolean IsNew;
    public boolean IsTop;
    public boolean IsEnshrined;
    public int GratuityNumber;
    public int GratuityMoney;
    public boolean Agreement;
    /**
     * Only RefReply starts as an empty list; Comments and Attachments stay null until set, so
     * readers must check those two for null.
     */
    public List<ExchangeReplyJsonNew> RefReply = new ArrayList<>();
    public List<ExchangeCommentsEntity> Comments;
    public String CommentContent;
    public List<AttachmentNewModel> Attachments;
    public int ReplyGlobalNo;
    public int RootId;
}
