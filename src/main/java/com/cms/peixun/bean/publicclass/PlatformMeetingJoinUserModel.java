/*
 * Holds a meeting participant's name and mobile phone number.
 */
package com.cms.peixun.bean.publicclass;

/**
 * 与会方
 */
public class PlatformMeetingJoinUserModel {

    public String MobilePhone;
    public String RealName;

}
