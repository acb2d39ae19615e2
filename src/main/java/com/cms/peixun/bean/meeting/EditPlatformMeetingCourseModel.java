/*
 * Public-field holder for one course entry in a platform meeting; each int defaults to 0 until
 * set.
 */
package com.cms.peixun.bean.meeting;

public class EditPlatformMeetingCourseModel {

	/**
	 * 目录ID
	 */
	public int CatalogId;
	/**
	 * 会议课程ID
	 */
	public int CourseId;
	/**
	 * 课程数据类型
	 */
	public int DataType;
	/**
	 * 加入后是否默认已报名、1是,0否
	 */
	public int IsPlanOrder;
	/**
	 * 金额
	 */
	public int Money;
	/**
	 * 排序
	 */
	public int Sort;
  
	
	
	
}
