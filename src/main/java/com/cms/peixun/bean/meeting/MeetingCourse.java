/*
 * Public-field course entry whose fields start at 0, except datatype, which starts at 1.
 */
package com.cms.peixun.bean.meeting;

public class MeetingCourse {

	/**
	 * 会议课程ID
	 */
	public int courseid=0;


	/**
	 * 课程类型,1-视频,2-图文,3-视频直播
	 */
	public int datatype=1;

	/**
	 * 课程数据ID
	 */
	public  int dataid=0;

	
	public int money=0;
	
	/**
	 * sort
	 */
	public int sort=0;
	
	
	
	
}
