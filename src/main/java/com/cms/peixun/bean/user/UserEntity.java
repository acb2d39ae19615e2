/*
 * Holds a full user account record: login and creation times, location codes, department and role,
 * contact fields, flags for activity, office leave and visibility, a money amount and a password
 * field. All members are public fields with no logic, so any consistency between them rests with
 * the code that fills them.
 */
package com.cms.peixun.bean.user;

public class UserEntity {
    public String LoginTime;
    public String Address;
    public int City;
    public int Level;
    public int County;
    public String CreateDate;
    public int CreateUserId;
    public int DefaultRootId;
    public int DepartId;
    public String DepartName;
    public String Description;
    public boolean Disabled;
    public String Email;
    public String ExtensionNumber;
    public String FamilyRelation;
    public String FirstLetter;
    public String FixPhone;
    public boolean IsActive;
    /**
     * IsLeaveAllOffice and IsLeaveOffice are separate flags, and nothing here makes one imply the
     * other.
     */
    public boolean IsLeaveAllOffice;
    public boolean IsLeaveOffice;
    public boolean IsOnline;
    public boolean IsShowInOrg;
    public int JoinByUser;
    public String JoinTime;
    public String LeaveOfficeAttachmentId;
    public String MobilePhone;//手机号码
    public String ModifyDate;
    public int ModifyUserId;
    public int Money;
    public boolean PassWordModed;
    public String Password;
    public String PinYin;
    public int Province;
    public String RealName;
    public int RoleId;
    public String RoleName;
    public int RootId;
    public int Sex;
    public int UseFor;
    public int UserId;
    public String UserName;
    public String Avatar;
    public int ThemeId;
    /**
     * MobilePhoneIsPublic and Sort are shorts, whereas GraduallyUsersEntity holds
     * MobilePhoneIsPublic as an int.
     */
    public short MobilePhoneIsPublic;
    public short Sort;
    public int Normal;
}
