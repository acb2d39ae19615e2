/*
 * Public-field record of one meeting type with its sort order and delete flag.
 */
package com.cms.peixun.bean.meeting;

public class PlatformMeetingTypeInfo {

	public int RootId;

	public int TypeId;

	public String TypeName;

	public int Sort;

	public boolean IsDelete;

	public String UpdateTime;
}
