/*
 * Adds follow and teacher details, such as FollowId, TeacherId, expertise and location codes, to
 * the user fields inherited from GraduallyUsersEntity.
 */
package com.cms.peixun.bean.user;

/**
 * 关注老师的model
 */

public class FollowUserModel extends GraduallyUsersEntity {
    public int City;
    public String CurrentAddress;
    public int ExpertType;
    public String Field;
    public int FollowId;
    public String FollowText;
    public int Grade;
    public String Hometown;
    /**
     * IsTeacher is a boolean here, while UserInfo keeps its IsTeacher as a string.
     */
    public boolean IsTeacher;
    public String Position;
    public int Province;
    public int TeacherId;
    public String Trade;
}
