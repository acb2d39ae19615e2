/*
 * Data holder for one chat message with public fields. Its identity rests only on MessageId, so
 * equality and hashing ignore the text, sender, receiver and time fields.
 */
package com.cms.bean.chat;

import java.util.Objects;

public class MessagesEntity {
	/**
	 * 唯一编号
	 */
	public long MessageId;
	public String Avatar;
	public String Message;
	public String MessageText;
	public String AttachmentId;
	/**
	 * 接收用户
	 */
	public int ToUser;
	public int FromUser;
	public String RealName;
	public int Sex;
	public int RootId;
	/**
	 * 消息类型
	 */
	public int IsReceive;
	/**
	 * 是否是群消息
	 */
	public boolean IsGroupMsg;
	/**
	 * 是否已收藏
	 */
	public boolean IsCollect;

	public int UserId;
	public int SendId;
	public int ReceiveSex;
	public String SendTime;
	public String ReceiveTime;
	public String ReceiveRealName;
	public String ReceiveAvatar;

	/**
	 * Two messages are equal when they have the same class and the same MessageId, even if their
	 * text or times differ. hashCode hashes that same single field, so hash-based sets keep one
	 * entry per id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MessagesEntity that = (MessagesEntity) o;
		return MessageId == that.MessageId;
	}

	@Override
	public int hashCode() {

		return Objects.hash(MessageId);
	}
}
