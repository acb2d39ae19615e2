/*
 * Compact teacher card for display, with level, expertise, title and video fields plus a count of
 * represented students.
 */
package com.cms.peixun.bean.ke;

public class KeTeacherModel {
	public String username;
	public int UserId;
	public String avatar;
	/**课程等级*/
	public String ExpertGrade;
	/**级别*/
	public int ExpertType;
	/**级别名称*/
	public String ExpertName;
	/**服务方向*/
	public String ServiceDirection;
	public String Introduction;
	/**职称值*/
	public String Trade;
	/**老师等级*/
	public int TeacherGrade;
	/**职称*/
	public String Field;
	/**代表学员数*/
	public int PlanOrderCount;
	public String Position;
	/**老师视频*/
	public String VideoUrl;
}
