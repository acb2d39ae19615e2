/*
 * Holds one user's department, role, contact and display fields; FollowUserModel extends it.
 */
package com.cms.peixun.bean.user;

public class GraduallyUsersEntity {
    public String Avatar;
    public int DepartId;
    public String DepartName;
    public String Email;
    public String FirstLetter;
    public String FixPhone;
    public boolean IsMain;
    public int Level;
    /**
     * MobilePhoneIsPublic is an int here but a short in UserEntity, so copying it into UserEntity
     * needs a narrowing cast.
     */
    public int MobilePhoneIsPublic;

    public int OnLine;
    public String MobilePhone;//手机号码
    public String PinYin;
    public String RealName;
    public int RoleId;
    public String RoleName;
    public long RowId;
    public int Sex;
    /**
     * Sort is a short, as it is in UserEntity.
     */
    public short Sort;
    public int UserId;
    public String UserName;

    public int Normal;

}
