/*
 * Public-field record for a department, carrying tree links (RootId, ParentId, LeftValue,
 * RightValue), counts, leader and enterprise details, with nothing validated or derived. Unlike
 * ClassDepartShow it is not Serializable, and RowId is a long.
 */
package com.cms.peixun.bean;

public class DepartEntity {

    public long RowId;

    public int DepartId;

    public int RootId;

    public int ParentId;

    public String DepartName;

    public String Remark;

    /**
     * LeftValue and RightValue are stored as given; no code here keeps them ordered or consistent
     * with ParentId.
     */
    public int LeftValue;

    public int RightValue;

    public int EnterpriseId;

    public boolean Disabled;

    public boolean IsInternalPatrol;

    public String AssistantId;

    public String CreateTime;

    public String UpdateTime;

    public int CreateUserId;

    public String CreateUserName;

    public int TotalChild;

    public int TotalUser;

    public int studentNum;//学生个数

    public int SchedulerCount;

    public int TotalPlan;

    public String LeaderUserName;

    public int LeaderUserCount;

    public String LeaderUserNames;

    public boolean EnterpriseIsDel;

    public int IcoId;

    public String IcoPath;

    public String CompanyNo;

    public String HeaderId;

    public boolean IsDel;

    public boolean Recruiting;

    public boolean IsCanDel;

    public int Sort;

    public String Address;

    public String Fax;

    public String Tel;

    public String IndustryText;

    public String Logo;

    public int LeaderUserId;

    public int IndustryId;

    public boolean isweike;
}
