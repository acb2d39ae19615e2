/*
 * Public-field holder for one reply in a meeting discussion, with author details, content, reward
 * counts and numbering fields, plus nested comments and referenced replies.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;

import java.util.ArrayList;
import java.util.List;

public class PlatformMeetingReplyJsonNew {

	public int UserId;

	public String DeptName;

	public String RoleName;

	public boolean IsEnshrined;

	public String UserName;

	public boolean Agreement;

	public long ReplyId;

	public String ReplyContent;

	public String RefContent;

	public List<AttachmentEntityNew> Attachments;

	public int Client;
	public String BaseTime;
	public long PlatformMeetingId;

	/**
	 * Comments and RefReply start as empty ArrayLists, so items can be added to a new reply
	 * without a null check; because they are public, either may still be reassigned, including to
	 * null.
	 */
	public List<PlatformMeetingCommentJsonNew> Comments = new ArrayList<>();

	public List<PlatformMeetingReplyJsonNew> RefReply = new ArrayList<>();

	public int RootId;

	public int GlobalNo;

	public int Sex;

	public String Avatar;

	public int GratuityMoney;

	public int GratuityNumber;

	public boolean IsDelete;

	public boolean IsTop;

	public String UpdateTime;

	public int ReplyNo;

	public boolean IsNew;

	public int ReplyGlobalNo;
	public long BaseId;

	public String ReplyTime;
	public String SelfReplyContent;
	public String SysContent;
	public int BaseNo;
}
