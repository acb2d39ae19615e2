/*
 * Public-field holder for one comment on a meeting reply, carrying the author's user details, the
 * content, an attachment list and delete and new flags; it is the element type of
 * PlatformMeetingReplyJsonNew.Comments.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;

import java.util.List;

public class PlatformMeetingCommentJsonNew {

	public int UserId;

	public String DeptName;

	public String RoleName;

	public String UserName;

	public int Sex;

	public String Avatar;

	public int Client;

	public String CreateTime;

	public String UpdateTime;

	public long CommentId;

	public String CommentContent;

	public List<AttachmentEntityNew> Attachments;

	public boolean IsDelete;

	public boolean IsNew;
}
