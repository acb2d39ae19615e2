/*
 * Full teacher profile with contact details, audit and deletion flags, grades, region codes with
 * their names, money totals and a recommendation flag.
 */
package com.cms.peixun.bean.ke;

public class KeTeacherInfoModel {
	public String MobilePhone;
	public String Position;
	public String Email;
	public boolean IsDel;
	/**职称*/
	public String Trade;
	public int UserId;
	/**教师等级*/
	public int TeacherGrade;
	public String Field;
	public String RealName;
	public String FixPhone;
	/**课程数量*/
	public int CourseNum;
	public int CollectionNums;
	public int Grade;
	public String Introduction;
	public int Sex;
	public String Avatar;
	/**
	 * City and Province are int codes, while CityName and ProvinceName carry readable names
	 * separately, and nothing here derives one from the other.
	 */
	public int City;
	public String CreateTime;
	public boolean IsAudit;
	/**责任单位*/
	public String DepartName;
	public String Description;
	public int TeacherMoney;
	/**级别*/
	public int ExpertType;
	public int Province;
	/**业务专长*/
	public String ServiceDirection;
	/**连麦显示昵称*/
	public String UserName;
	public String RoleName;
	public int Money;
	public String CityName;
	public int CompanyMoney;
	/**教师介绍视频*/
	public String VideoUrl;
	/**手机号码隐私*/
	public short MobilePhoneIsPublic;
	/**
	 * These are array forms next to the single-string Trade and Field fields. Nothing in this
	 * class keeps the arrays and strings in step.
	 */
	public String[] Trades;
	public String[] Fields;
	public String ProvinceName;
	/**行业*/
	public String ExpertGrade;
	public boolean IsRecommend;
}
