/*
 * Holds one student's profile: identity, contact, education and training plan fields, numbered
 * custom fields and visibility flags. Each CustomizeN string is paired with a CustomizeNIsShow
 * flag, and several standard fields follow the same value-plus-IsShow pattern.
 */
package com.cms.peixun.bean.skill;

public class StudentInfo {

    public String Age;
    public String Avatar;
    public String CertificateType;
    public String CreateDate;
    public String Customize10;
    public boolean Customize10IsShow;
    public String Customize11;
    public boolean Customize11IsShow;
    public String Customize12;
    public boolean Customize12IsShow;
    public String Customize13;
    public boolean Customize13IsShow;
    public String Customize14;
    public boolean Customize14IsShow;
    public String Customize15;
    public boolean Customize15IsShow;
    /**
     * Custom fields here run from 5 to 15, each with its own IsShow flag.
     */
    public String Customize5;
    public boolean Customize5IsShow;
    public String Customize6;
    public boolean Customize6IsShow;
    public String Customize7;
    public boolean Customize7IsShow;
    public String Customize8;
    public boolean Customize8IsShow;
    public String Customize9;
    public boolean Customize9IsShow;
    public boolean Disabled;
    /**
     * Duration is a long and DurationStr is a separate string, and nothing here keeps the two in
     * step.
     */
    public long Duration;
    public boolean EducationIsShow;
    public String EmpOrUnEmpRegistNo;
    public boolean EmpOrUnEmpRegistNoIsShow;
    public String Education;
    public int GroupId;
    public String IdCardNo;
    public boolean IsActive;
    //是否是志愿者
    public boolean IsIdentity;
    public boolean IsLeaveOffice;
    public int Num;
    public String PersonnelType;
    public boolean PersonnelTypeIsShow;
    public int PlanNum;
    public String PlanWorkTypeAndLevel;
    /**
     * This IsShow flag is an int while the others are booleans, so it cannot be tested as a plain
     * boolean.
     */
    public int PlanWorkTypeAndLevelIsShow;
    public String RealName;
    public int Sex;
    public int UserId;
    public String UserName;
    public double WorkingYears;
    public boolean WorkingYearsIsShow;
    public int checknum;
    public String DurationStr;
    /**
     * CertificateTypeShow is an int that sits alongside the string CertificateType.
     */
    public int CertificateTypeShow;
    /**
     * AgeNew is an int kept apart from the string Age field.
     */
    public int AgeNew;
}
