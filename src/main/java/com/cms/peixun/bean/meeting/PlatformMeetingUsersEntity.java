/*
 * Plain public-field record of a user attached to a platform meeting, with identity, confirmation,
 * payment and read flags, look time in two string forms and a sort value. It has no methods, so
 * callers set each field directly.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class PlatformMeetingUsersEntity implements Serializable {

    public int UserId;
    public String UserName;
    public String RealName;
    public String Avatar;
    public int Sex;
    public int SaleRecordId;
    public int IsConfirm;
    public boolean IsPay;
    public boolean IsUnderLinePay;
    public boolean IsRead;
    public int UserRoleId;
    public int RootId;
    public boolean MustReply;
    public long PlatformMeetingId;
    public String CreateDate;
    public String LookTime;
    public String LookTimeStr;
    public String UpString;
    public int Sort ;

}
