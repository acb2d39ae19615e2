/*
 * Data holder for one user's membership in a chat group, with department, role and message-id
 * fields. It has no behaviour and compares by identity.
 */
package com.cms.bean.chat;

public class MessagesGroupUsersEntity {
	public int Id;
	public int GroupID;
	public int UserId;
	public String GroupName;
	public String UserName;
	public String RealName;
	public String Avatar;
	public int Sex;
	public int DepartId;
	public String DepartName;
	public int RoleId;
	public String RoleName;
	public boolean IsLeaveOffice;
	public String Addtime;
	public String UpdateTime;
	public int Deleted;
	public int MinMessageId;
	public int LastMessageId;
	public int RootId;
}
