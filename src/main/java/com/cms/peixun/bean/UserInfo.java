/*
 * Serializable public-field profile of a user, overlapping ElectricityBaseUserInfoModel. It has no
 * serialVersionUID, so field changes alter its computed version.
 */
package com.cms.peixun.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public int UserId;

    public String UserName;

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

    /**
     * Package-private, unlike its neighbours, so code outside com.cms.peixun.bean cannot read or
     * set it directly.
     */
    int DepartId;

    public int EnterpriseDepartId;

    public int EnterpriseId;

    public int RoleId;

    public String Duties;

    public boolean IsOpenClassSponsor;

    public String RoleName;

    public String DepartName;

    public String EnterpriseName;

    /**
     * IsFriend, IsHaveCard, IsKnow, IsManager and IsTeacher are Strings here, null until set,
     * where the base model uses booleans.
     */
    public String IsFriend;

    public String IsHaveCard;

    public String IsKnow;

    public String IsManager;

    public String IsTeacher;

    public boolean IsPlatformHost;

    //本企业系统讲师
    public boolean IsDepartClassTeacher;

    public boolean IsMain;

    public boolean IsGuest;

    public boolean IsEnterpriseAdmin;

    public boolean IsPlanAdmin;

    public boolean IsWorker;

    public String PinYin;

    public String Birthday;

    public String Address;


    public String description;

    public String hometown;

    public String School;

    public String fixphone;

    /**
     * These lower-case fields are separate from MobilePhone and others of similar name, since Java
     * names are case-sensitive; both may hold values.
     */
    public String mobilephone;

    public String email;

    public String extnumber;

    // 1代表显示 0代表不显示
    public int MobilePhoneIsPublic;
}
