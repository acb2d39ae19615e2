/*
 * Holds one reply in an exchange thread, keyed by a long ReplyId and linked by ExchangeId. Author
 * details, content, reference ids, tip counts and delete and top flags are public fields with no
 * methods.
 */
package com.cms.peixun.bean.exchange;

public class ExchangeRepliesEntity {
    public long ExchangeId;
    public String Contents;
    public int GlobalNo;
    public int UserId;
    public int RootId;
    public long TopFromId;
    public String CreateDate;
    public String RefIds;
    public String AttachmentIds;
    public boolean IsTop;
    public int GratuityNumber;
    public int GratuityMoney;
    public long ReplyIdHis;
    public long ReplyId;
    public int Client;
    public int Sex;
    public String Avatar;
    public String MobileContent;
    public String SystemContent;
    public String MobileAttIds;
    public String UserName;
    public String DepartName;
    public String RealName;
    public String RoleName;
    public boolean IsDelete;
    public String UpdateTime;
}
