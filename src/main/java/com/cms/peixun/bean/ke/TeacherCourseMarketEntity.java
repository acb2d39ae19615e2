package com.cms.peixun.bean.ke;

/**
 * 教师个人课程销售缓存表
 *
 */
public class TeacherCourseMarketEntity {
	public long _rowId;
	/**
	 * 销售状态:0销售中 ，1停售
	 */
	public boolean IsUnderCarriage;
	public int TeacherUserId;
	/**购买数*/
	public int BuyUserCount;
	/**价格*/
	public int CoursePrice;
	/**图片地址*/
	public String ImgUrl;
	/**标题*/
	public String CourseName;
	/**课程ID*/
	public int CourseId;
	/**课程库ID*/
	public int LibraryCourseId;
	/**销售总额*/
	public int SumSaleMoney;
	/**老师可提现金额*/
	public int TeacherBalanceMoney;
	/**老师不提现金额*/
	public int TeacherNoBalanceMoney;
	/**佣金金额*/
	public int CommissionMoney;
}
