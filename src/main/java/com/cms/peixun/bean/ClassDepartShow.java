/*
 * Public mutable fields describing one department row, with no logic; unset numbers stay 0 and
 * strings null. It is Serializable without a serialVersionUID, so any field change alters the
 * computed version.
 */
package com.cms.peixun.bean;

import java.io.Serializable;

public class ClassDepartShow implements Serializable {

    public int DepartId;

    public int ParentId;

    public int RootId;

    public int EnterpriseId;

    public boolean CanDel;

    public int ClassRoleId;

    public String DepartName;

    public int TotalUser;

    public int TotalChild;

    public int LeaderUserId;

    public String LeaderUserName;


    public int studentNum;//学生个数

    public String LeaderUserNames;

    public String CreateTime;

    public String UpdateTime;

    public int CreateUserId;

    public String CreateUserName;

    public int LeaderUserCount;

    public int Sort;

    public int TotalPlan;

    public int QualifiedNums;
}
