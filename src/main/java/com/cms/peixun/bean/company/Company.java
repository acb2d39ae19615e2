package com.cms.peixun.bean.company;

public class Company {
	public int RootId;
	public String CompanyName;
	public String SmallName;
	public String UpdateTime;
	public String CompanyNo;//公司编号，搜索使用
	public int CompanyType;//公司类型
	public int Active;//出于激活状态的账号数
	public int Normal;//未激活账号数
	public int Admin;//管理员个数
	public int LimitUser;
	public int SeaApplyType;//加入技术汇申请方式（加入共享库），0不允许加入 1可以加入 2需要审核
	public String BannerImg;//公司横幅图
	/**
	 * An unset value is 0, so a new instance reads as a trial user.
	 */
	public int UseFor;//0试用用户  1正式用户
	public int MsgCount;//聊天到期不能聊天的提示 没投入第一版
	public boolean IsExperience;//是否允许考试
	public int IsExperiencePhone;//是否云课界面显示分公司
	/**
	 * This is an int here but a String in CompanyLogin, so moving it between the two needs a
	 * conversion.
	 */
	public int ExpiredTime;//到期时间
	/**
	 * An unset value is 0, so a new instance reads as the standard version.
	 */
	public int XinHuaCompanyType;//版本类型  0:标准版本  私有化标识：1010
	public boolean IsJinXi;
	public boolean IsNewTrainingOrganization;//是否是新版本训练营

}
