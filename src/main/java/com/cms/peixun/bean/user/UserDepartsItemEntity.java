/*
 * Links a user to a department and role, with LeftValue, RightValue and Level ints and an IsMain
 * flag.
 */
package com.cms.peixun.bean.user;

public class UserDepartsItemEntity {

    public int LeftValue;
    public int RightValue;
    /**
     * Userid is spelled differently from UserId in the other user classes, so name-based mapping
     * must use this spelling.
     */
    public int Userid;
    public int Level;
    public String RoleName;
    public boolean IsMain;
    public int DepartId;
    public int RoleId;
    public String DepartName;
}
