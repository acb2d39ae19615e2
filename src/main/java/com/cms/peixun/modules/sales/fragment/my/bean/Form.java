/*
 * Mutable holder of filter and paging values with defaults (page 1, size 10, isvalid 1); it has no
 * behavior, and both salesmoney bounds start at zero.
 */
package com.cms.peixun.modules.sales.fragment.my.bean;

public class Form {
    public int datatype = 0;
    public int isvalid = 1;
    public String isbalance = "";
    public String starttime = "";
    public String endtime = "";
    public int page = 1;
    public int size = 10;
    public String departid = "";
    public long dataid = 0;
    public int teacherUserId = 0;
    public int buyUserId = 0;
    public int beginsalesmoney;
    public int endsalesmoney;
    public int salesUserId = 0;
}
