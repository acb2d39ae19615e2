/*
 * Holds one student row with identity, avatar, data type, creation time and check-in status as
 * public mutable fields.
 */
package com.cms.peixun.bean.sales;

/**
 * 面授课程：为您服务的学员ListModel
 */
public class SalesStudentModel {
    public long RowId;//_rowid
    public int UserId;
    public String UserName;
    public String RealName;
    public String Avatar;
    public int Sex;
    public int DataType;
    public String typename;
    public String CreateTime;
    public String CheckinsTime;
    /**
     * IsCheckins and CheckinsTime are set independently; nothing here keeps the flag and the time
     * consistent.
     */
    public boolean IsCheckins;
}
