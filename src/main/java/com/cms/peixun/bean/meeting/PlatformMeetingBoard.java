/*
 * Plain serializable record for one board line of a platform meeting, read and written only
 * through its get/set pairs: an id, an order id, the owning meeting id, a type, a name, a
 * whole-number Money and several time strings. Instances are grouped by date in
 * PlatformMeetingBoardShow and listed on PlatformMeetingSaleRecord.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class PlatformMeetingBoard implements Serializable {
	int BoardId;
	int BoardOrderId;
	long PlatformMeetingId;
	int Type;
	String Date;
	String DateString;
	String Name;
	int Money;
	String CreateTime;
	/**
	 * Public and without a getter or setter, unlike the other fields, so code reads and writes it
	 * directly; it starts false.
	 */
	public boolean isselect;

	int RootId;

	public int getBoardId() {
		return BoardId;
	}

	public void setBoardId(int boardId) {
		BoardId = boardId;
	}

	public int getBoardOrderId() {
		return BoardOrderId;
	}

	public void setBoardOrderId(int boardOrderId) {
		BoardOrderId = boardOrderId;
	}

	public long getPlatformMeetingId() {
		return PlatformMeetingId;
	}

	public void setPlatformMeetingId(long platformMeetingId) {
		PlatformMeetingId = platformMeetingId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getMoney() {
		return Money;
	}

	public void setMoney(int money) {
		Money = money;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getRootId() {
		return RootId;
	}

	public void setRootId(int rootId) {
		RootId = rootId;
	}

}
