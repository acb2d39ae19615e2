/*
 * Holds one buyer's sales summary row as public mutable fields with no logic, and is Serializable
 * so the whole row can move as one object.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;

public class SalesBuyUserDiaryModel implements Serializable{

    public int assistantmoney;
    public String avatar;
    public int balancemoney;
    /**
     * begintime and endtime are plain strings, so nothing here checks their format or that one
     * comes before the other.
     */
    public String begintime;
    public String endtime;
    public int notbalancemoney;
    public int percentmoney;
    public String realname;
    public long rowid;
    public int salemoney;
    public int salenums;
    public int sex;
    public int teachermoney;
    public int technicalservicemoney;
    public String updatetime;
    public int userid;
}
