package com.cms.peixun.bean.company;

public class CompanyLogin {
	public int RootId;//机构唯一编码
	public int UserId;//用户唯一编码
	public String RealName;//用户姓名
	public int CreateUserId;//机构创建人用户ID
	public int DepartId;//所处部门ID
	public int RoleId;//当前角色ID
	/**
	 * An int cannot be null, so an "empty" value arrives as 0.
	 */
	public int JoinByUser;//此处暂时返回为空
	public int LimitUser;//此人数范围根据应用类型不能超过此数字
	public int MsgCount;//临近过期还剩几天时间  接口不提示
	public boolean IsActive;//是否已经激活
	public String CompanyDescription;//机构名字描述
	public int CompanyType;//机构类型
	public String CompanyName;//机构名称
	public String SmallName;//机构索引名称
	/**
	 * This is text here but an int in Company, so the two cannot be assigned to each other
	 * directly.
	 */
	public String ExpiredTime;//过期时间
	public String CreateTime;
	public int Sort;
	public boolean CreateRoleId;
	public String UpdateTime;
	public int UpdateUser;
	public String Description;
	public boolean Disabled;
	public String Avatar;
	public String WebSite;
	public String IndustryName;
	public String CityName;
	public int Normal;
	public String CreateCompanyUserName;
	public String ProvinceName;

	public int UseFor;//0试用用户  1正式用户
	public int OrganizationType;//机构类型 暂时测试用
	public String JoinTime;
	public int ThemeId;//主题
	public int DefaultRootId;//默认机构
	public int LimitDepart;//此机构拥有部门数

	public String CompanyNo;//企业唯一编码
	public boolean IsExpired;//是否过期
	public String BannerImg;//底图
	public String Slogan;//口号
	public boolean IsExperience;//是否允许考试
	/**
	 * Sex is a short here but an int in the other beans. Widening to int is implicit, while
	 * storing an int here needs a cast.
	 */
	public short Sex;//性别
	public String FixPhone;//固定电话

	public boolean IsLeaveOffice;//是否开启离职日志
	public String SloganImage;//口号图片
	public boolean IsJX;
	/**
	 * An unset value is 0, which the comment maps to no application.
	 */
	public int ApplyType;//0. 无  1.已申请 2.通过

	public String ExtensionNumber;//分机号

	public boolean IsLeaveAllOffice;// 是否开启总管Log
	public String LeaveOfficeAttachmentId;// 离职交接附件Id

	public boolean IsNewTrainingOrganization;// 是否是新版本课程机构
	public boolean IsShowInOrg;// 是否是可以在界面上显示
}
