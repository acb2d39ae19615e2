/*
 * Carries one department record as public mutable fields with no methods, so values come from
 * whatever code fills it, and nothing here checks or links them. Unset fields keep Java defaults:
 * null strings, zero ints and false flags.
 */
package com.cms.peixun.bean.depart;

public class DepartEntity {
    public String Address;
    public String AssistantId;
    public String CompanyNo;
    public String CreateTime;
    public int CreateUserId;
    public String CreateUserName;
    public int DepartId;
    public String DepartName;
    public boolean IsCanDel;
    public boolean IsDel;
    public boolean IsInternalPatrol;//是否内部巡防员
    /**
     * LeftValue and RightValue are independent ints, and nothing here keeps one below the other.
     */
    public int LeftValue;
    public String UpdateTime;
    public int ParentId;
    public int RootId;
    public boolean Disabled;
    public long RowId;
    public int TotalChild;
    public int TotalUser;
    public String Fax;
    public String Logo;
    public int EnterpriseId;
    public int IcoId;
    public String IcoPath;
    public int Sort;
    public int RightValue;
    public boolean Recruiting;
    public String HeaderId;
    public int IndustryId;
    public String IndustryText;
    public String Remark;
    public boolean IamIn;
    public boolean EnterpriseIsDel;
    public String Tel;
}
