/*
 * Holds a user profile for display and editing: account and nickname, contact fields, education,
 * role, department, enterprise fields and many Is flags. Some flags are booleans, while others,
 * such as IsManager and IsTeacher, are strings, so they cannot all be tested the same way. It is
 * Serializable so a whole profile can move as one object.
 */
package com.cms.peixun.bean.user;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String Address;
    public String Birthday;
    //账号
    public String UserName;
    //昵称
    public String RealName;
    public String Avatar;
    public int MobilePhoneIsPublic;
    /**
     * MobilePhone and mobilephone are two distinct fields that differ only in case.
     */
    public String MobilePhone;
    //邮箱
    public String email;
    //职位
    public String Duties;
    //家乡
    public String hometown;
    public String Field;
    //固定电话tel
    public String fixphone;
    //手机号码
    public String mobilephone;
    //教育程度
    public String Education;
    public String School;
    //分机号
    public String extnumber;
    public String description;
    public String IsManager;
    public String IsTeacher;
    public String IsKnow;
    public String IsFriend;
    public String Trade;
    public boolean IsDepartClassTeacher;
    public boolean IsEnterpriseAdmin;
    public boolean IsGuest;//是不是游客
    public String IsHaveCard;//是否制卡
    public boolean IsMain;
    public boolean IsOpenClassSponsor;
    public boolean IsPlanAdmin;
    public boolean IsPlatformHost;
    public String RoleName;
    public String DepartName;
    public boolean IsWorker;
    public int UserId;
    public int RoleId;
    public String PinYin;
    /**
     * DepartId has no modifier, so only code in this package can read it, unlike the public
     * EnterpriseDepartId.
     */
    int DepartId;
    public int EnterpriseDepartId;//这个用于修改企业部门
    public int Sex;
    public String ExpertGrade;
    public int ExpertType;
    public int EnterpriseId;//企业的
    public String EnterpriseName;//企业的

}
