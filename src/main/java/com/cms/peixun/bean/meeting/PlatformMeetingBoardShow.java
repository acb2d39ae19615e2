/*
 * Groups PlatformMeetingBoard entries under one date string.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatformMeetingBoardShow implements Serializable {
	String DateString;
	ArrayList<PlatformMeetingBoard> BoardList;
	public boolean isactive;

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public List<PlatformMeetingBoard> getBoardList() {
		return BoardList;
	}

	/**
	 * Takes an ArrayList although the getter returns List; the reference is stored as given, so
	 * later changes by the caller show through.
	 */
	public void setBoardList(ArrayList<PlatformMeetingBoard> boardList) {
		this.BoardList = boardList;
	}

}
