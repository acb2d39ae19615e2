/*
 * Holds the sales summary for a single item, identified by dataid and datatype, with its teacher
 * id, counts, money subtotals and time range as public fields.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;

/**
 * 单个项目销售
 */

public class SalesProjectDiaryModel implements Serializable {

    public int assistantmoney;
    public int balancemoney;
    public String begintime;
    /**
     * dataid and rowid are longs while teacheruserid is an int.
     */
    public long dataid;
    public int datatype;
    public String endtime;
    public int notbalancemoney;
    public int percentmoney;
    public String realname;
    public long rowid;
    public int salemoney;
    public int salenums;
    public int sex;
    public int teachermoney;
    public int teacheruserid;
    public int technicalservicemoney;
    public String title;
    public String updatetime;

}
