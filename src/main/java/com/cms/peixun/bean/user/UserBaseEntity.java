/*
 * Holds the basic profile of one user: names, PinYin and JP forms, avatar, sex, role, department
 * and a disabled flag.
 */
package com.cms.peixun.bean.user;

public class UserBaseEntity {
    public String UserName;
    public String RealName;
    public int Sex;
    public String Avatar;
    public int UserId;
    public String PinYin;
    public String JP;
    public boolean Disabled;
    public String RoleName;
    public String DepartName;
}
