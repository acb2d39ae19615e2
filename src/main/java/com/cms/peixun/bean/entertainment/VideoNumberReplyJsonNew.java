/*
 * Holds one reply under a video post, identified by a long ReplyId and linked to its post through
 * VideoNumberId. The replier's details, reply texts, flags and tip counts are public fields with
 * no methods.
 */
package com.cms.peixun.bean.entertainment;

public class VideoNumberReplyJsonNew {

    public long ReplyId;
    public int VideoNumberId;
    public int Client;
    public  int UserId;
    public  String UserName;
    public String Avatar;
    public  int Sex;
    public  int  BaseNo;
    public  String BaseTime;
    public String ReplyContent;
    public String SysContent;
    public String RefContent;
    public  String RoleName;
    public String DeptName;
    public  String UpdateTime;
    public  String ReplyTime;
    public  int GlobalNo;
    public  long BaseId;
    public boolean IsDel;
    public boolean IsNew;
    public boolean IsTop;
    public String SelfReplyContent;
    public boolean IsEnshrined;
    public int GratuityNumber;
    public int GratuityMoney;
    public boolean Agreement;

}
