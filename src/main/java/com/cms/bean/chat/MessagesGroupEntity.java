/*
 * Data holder for one chat group record with public fields and no behaviour. Equality is
 * inherited, so instances compare by identity.
 */
package com.cms.bean.chat;

public class MessagesGroupEntity {
	public int GroupId;
	public int FormId;
	public String GroupName;
	public int ParentId;
	public int GroupType;
	public int CreateUser;
	public String CreateTime;
	public String UpdateTime;
	public int Deleted;
	public int UserCount;
	public String RealName;
	public String Avatar;
	public int Sex;
	public int UserNums;
	public int RootId;

	/**
	 * 是否修改聊天组名称
	 */
	public boolean IsChangeName;
}
