/*
 * Serializable holder with public fields only, tying a data id and type to audit, sort and timing
 * values; nothing here checks or converts them.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class ChinaMeetingHot implements Serializable{

	public int Id;
	public String Title;
	public int RootId;
	public long DataId;
	public int UserId;
	public String CreateTime;
	public int Sort;
	public int AuditStatus;
	public String AuditTime;
	public int AuditUserId;
	public String StartTime;
	public String EndTime;
	public String CompanyName;
	public int DataType;
	public int ToRootId;

}
