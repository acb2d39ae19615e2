/*
 * Describes one friend request from UserId to ToUserId with its State and times, plus avatar,
 * name, department and enterprise fields for display.
 */
package com.cms.peixun.bean.user;

public class DoctorFriendsApplyModel {

    public String CreateTime;
    public int FriendApplyId;
    public int RootId;
    /**
     * State is an int whose values are not defined in this class.
     */
    public int State;
    public int ToUserId;
    public String UpdateTime;
    public int UserId;

    public String avatar;
    public String departname;
    public String enterprisename;
    public String realname;
    //1:男 2:女
    public int sex;
}
