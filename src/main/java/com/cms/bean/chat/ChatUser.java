/*
 * Plain data holder for one chat user; its public fields are read and written directly, with no
 * logic.
 */
package com.cms.bean.chat;

public class ChatUser {

	public int DepartId;
	public String DepartName;
	public String RealName;
	public String Avatar;
	public boolean IsLeaveOffice;
	public int UserId;
	public int Sex;
	public int RoleId;
	public String RoleName;

}
