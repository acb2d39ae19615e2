/*
 * One purchase record of a course, holding the buyer, the course, the money split into total,
 * teacher and company amounts, and an expiry date string.
 */
package com.cms.peixun.bean.ke;

public class KeBuyRecordEntity {
	public String ExpiryDate;
	public int Sex;
	public String Avatar;
	public String RealName;
	public int UserId;
	public String UserName;
	public String DepartName;
	public String CreateTime;
	public int RootId;
	public int CourseId;
	public String CourseName;
	public int Money;
	public int TeacherMoney;
	public int RecordId;
	public String ImgUrl;
	public int TeacherUserId;
	public int CompanyMoney;
	public boolean IsLive;
	public String Identifier;
}
