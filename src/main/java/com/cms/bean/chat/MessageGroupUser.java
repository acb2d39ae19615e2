/*
 * Plain data holder that ties a user to a chat group, with public fields and no behaviour.
 */
package com.cms.bean.chat;

public class MessageGroupUser {
	public int Deleted;
	public int GroupId;
	public int UserId;
	public String GroupUserIds;
	public String CreateTime;
	public String UpdateTime;
	public String RealName;
	public int Sex;
	public String Avatar;
	public int RootId;
	public int MaxId;
}
