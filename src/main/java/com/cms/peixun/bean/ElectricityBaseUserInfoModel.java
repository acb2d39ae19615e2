/*
 * Public-field profile of a user with identity, contact, expert, department and enterprise
 * details, plus relationship and role flags such as IsFriend, IsTeacher and IsManager. All flags
 * are booleans defaulting to false. It is not Serializable, unlike UserInfo, which holds several
 * of the same flags as strings.
 */
package com.cms.peixun.bean;

public class ElectricityBaseUserInfoModel {

    public String UserName;

    public int UserId;

    public String FirstLetter;

    public String PinYin;

    /**
     * 真实姓名
     */
    public String RealName;

    /**
     * 手机号码
     */
    public String MobilePhone;

    /**
     * 头像
     */
    public String Avatar;

    /**
     * 学历
     */
    public String Education;

    /**
     * 擅长领域
     */
    public String Field;

    /**
     * 行业
     */
    public String Trade;

    public String ExpertGrade;

    public int ExpertType;

    public int Sex;

    public String DepartName;

    public boolean IsEnterpriseAdmin;

    public int EnterpriseDepartId;

    public int EnterpriseId;

    public int DepartId;

    public int RoleId;

    public String RoleName;

    public String Duties;

    public String organizaname;

    public boolean IsWorker;

    public String EnterpriseName;

    public boolean IsFriend;

    public boolean IsGuest;

    public boolean IsHaveCard;

    public boolean IsKnow;

    public boolean IsMain;

    public boolean IsTeacher;

    public boolean IsPlatformHost;

    //本企业系统讲师
    public boolean IsDepartClassTeacher;

    //是否是我管理的学员
    public boolean IsManager;

    public boolean IsPlanAdmin;

    /**
     * Sort is a String here, not an int as in the department classes, so ordering it as text puts
     * "10" before "9".
     */
    public String Sort;

    public String Address;

    public boolean IsOpenClassSponsor;

    /**
     * Int flag; UserInfo documents 1 as shown and 0 as hidden for its field of the same name.
     */
    public int MobilePhoneIsPublic;

    // 是否是vip用户
    public boolean isvip;
}
