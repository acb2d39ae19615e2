/*
 * Summary of one course as shown in a list, carrying price, teacher, timing, live-room and
 * copy-source fields, plus a cached latest catalog entry. It is the base that the detailed course
 * view extends, so any field added here also appears in every detailed course object.
 */
package com.cms.peixun.bean.ke;

public class CouresListModel {
	public int CourseId;
	public String CourseName;
	public int Price;
	public String DeptName;
	public int IscanSelectfornaire;
	public String UnderCarriageReason;
	/**课程类型（1-云课程2-直播课）*/
	public int CourseType;
	/**购买人数*/
	public int BuyUserCount;
	/**课程权限类型（1：收费，2：邀请码，3：域）*/
	public int Property;
	public String TeacherRealName;
	public String ImgUrl;
	/**课程开始时间*/
	public String StartTime;
	/**课程结束时间*/
	public String EndTime;
	public String CreateTime;
	/**是否下架*/
	public boolean IsUnderCarriage;
	public int TeacherUserId;
	/**后台用*/
	public String DelReason;
	/**是否邀请(0-自己购买、学习，1-邀请人购买，自己学习)*/
	public boolean isInvite;
	/**课程年份*/
	public String time;
	/**课程章节*/
	public String section;
	/**
	 * This is kept as a separate int beside Price, and nothing in this class ties the two values
	 * together.
	 */
	public int CoursePrice;
	/**课程是否有管理员*/
	public boolean hasmanager;
	public boolean issupportdiscount;
	public int IsHf;
	/**
	 * This is independent of the lowercase isbuy declared in the subclass, so a caller must know
	 * which of the two was filled.
	 */
	public boolean IsBuy;
	/**是否在学习计划中*/
	public boolean IsInPlan;
	public String BadgeText;
	public double AvgScore;
	public boolean IsLianMai;
	public String TeacherAvatar;
	public int TeacherSex;
	public int LookNum;
	public int LianMaiNum;
	public int PlatManagerFree;
	public boolean IsRecommend;
	public boolean IsLiveing;
	public int AdvanceEnterLiveTime;
	public boolean IsCopy;
	public int LibraryCourseId;
	public int LibraryCourseSource;
	public boolean IsTransCoded;
	/**直播课程是否可以进入，业务添加字段,是否可以显示进入按钮 根据正在直播、开课、下课 判断 本身无法设置修改*/
	public boolean IsCanEnter;
	public boolean IsDel;
	/**直播课程延迟下课时间（当前时间+延迟时间<=直播结束时间，则可进入直播室）*/
	public int DelayOutLiveTime;
	/** 最新目录播放状态时间本地接口缓存 */
	public LiveCatalogEntity CatalogInfo;
}
