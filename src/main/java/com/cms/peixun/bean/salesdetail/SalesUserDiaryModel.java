/*
 * Holds one user's sales summary: order count, sale amount and its splits, settled and unsettled
 * amounts, a time range and display details such as avatar and sex, as public fields ready for
 * Java serialization.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;

public class SalesUserDiaryModel implements Serializable{

    public String avatar;
    //如果是经纪人的汇总，realname是管理员姓名
    public String realname;
    public int userid;
    public int salenums;
    public int salemoney;
    public int percentmoney;
    public int assistantmoney;
    public int teachermoney;
    public int balancemoney;
    public int notbalancemoney;
    public String updatetime;
    public String begintime;
    public String endtime;
    public long rowid;
    public int technicalservicemoney;
    public int sex;
}
