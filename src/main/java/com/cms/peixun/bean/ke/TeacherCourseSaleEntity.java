package com.cms.peixun.bean.ke;

/**
 * 教师个人课程销售缓存表
 *
 */
public class TeacherCourseSaleEntity {
	public long _rowId;
	/**售卖时间*/
	public String CreateTime;
	/**购买人*/
	public String RealName;
	/**销售人*/
	public String SaleRealName;
	/**购买人ID*/
	public int BuyUserId;
	/**课程ID*/
	public int CourseId;
	/**
	 * SalesUserId pairs with SaleRealName in the way BuyUserId pairs with RealName.
	 */
	public int SalesUserId;
	/**老师获得金额*/
	public int TeacherMoney;
	/**销售佣金金额*/
	public int CommissionMoney;
	/**技术支持费*/
	public int TechnicalMoney;
	/**平台佣金*/
	public int LibraryMoney;
	/**教师汇总金额*/
	public int SaleMoney;
	/**打赏相关金额*/
	public int CompanyMoney;
}
