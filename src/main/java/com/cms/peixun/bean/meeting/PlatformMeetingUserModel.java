/*
 * Carries one user's reply entry: a user id and name, a reply time kept as a string, a read flag
 * and a sort value, each with a plain getter and setter.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class PlatformMeetingUserModel implements Serializable {

    int UserId;//int	UserId	员工UserId

    String UserName;//string	UserName	员工用户名

    String UserReplyDate;//string	UserReplyDate	回复时间

    boolean IsRead;//bool	IsRead	是否已读

    int Sort;//int	Sort	排序

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserReplyDate() {
        return UserReplyDate;
    }

    public void setUserReplyDate(String userReplyDate) {
        UserReplyDate = userReplyDate;
    }

    /**
     * The accessors follow the boolean bean pattern isRead/setRead, so bean introspection names
     * this property read rather than IsRead.
     */
    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }
}
