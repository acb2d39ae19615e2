/*
 * Plain record of one course demand entry with its author, status, attachment id string and
 * communication count.
 */
package com.cms.peixun.bean.ke;

public class CourseDemandInfoEndity {
	public int DemandId;
	public int UserId;
	public String Contents;
	public String CompanyName;
	public String Title;
	public String CreateTime;
	public int Status;
	public int RootId;
	public String AttachmentIds;
	/** 沟通次数 */
	public int CommunicationNum;
}
