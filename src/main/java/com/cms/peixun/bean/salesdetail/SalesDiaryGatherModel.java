/*
 * Collects sales totals across many records: order count, sale amount, role-based splits, settled
 * and unsettled amounts, a technical service fee and a time range. Each value is a public field
 * that also has a getter and setter, so callers may use either route and both see the same value.
 * SalesTeacherDiaryModel extends it to attach one teacher's identity to these totals.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;

/**
 *  多个的总销售总汇总的bean
 */

public class SalesDiaryGatherModel implements Serializable{

    //经纪人订单数
    public int salenums;
    //总销售额
    public int salemoney;
    //总不平摊额
    public int percentmoney;
    //总助理之间算比例额
    public int assistantmoney;
    //总讲师之间算比例额
    public int teachermoney;
    //总结算额
    public int balancemoney;
    //总未结算额
    public int notbalancemoney;
    //时间范围
    public String begintime;
    /**
     * endtime pairs with begintime under the time-range note above, and both stay unparsed
     * strings.
     */
    public String endtime;
    //技术服务费
    public int technicalservicemoney;

    /**
     * The accessors read and write the public fields directly with no copying, so a change made
     * through either route is visible through the other.
     */
    public int getSalenums() {
        return salenums;
    }

    /**
     * No validation is done, so a zero or negative count is stored as given.
     */
    public void setSalenums(int salenums) {
        this.salenums = salenums;
    }

    public int getSalemoney() {
        return salemoney;
    }

    public void setSalemoney(int salemoney) {
        this.salemoney = salemoney;
    }

    public int getPercentmoney() {
        return percentmoney;
    }

    public void setPercentmoney(int percentmoney) {
        this.percentmoney = percentmoney;
    }

    public int getAssistantmoney() {
        return assistantmoney;
    }

    public void setAssistantmoney(int assistantmoney) {
        this.assistantmoney = assistantmoney;
    }

    public int getTeachermoney() {
        return teachermoney;
    }

    public void setTeachermoney(int teachermoney) {
        this.teachermoney = teachermoney;
    }

    /**
     * balancemoney and notbalancemoney are stored independently, and nothing here derives one from
     * the other or from salemoney.
     */
    public int getBalancemoney() {
        return balancemoney;
    }

    public void setBalancemoney(int balancemoney) {
        this.balancemoney = balancemoney;
    }

    public int getNotbalancemoney() {
        return notbalancemoney;
    }

    public void setNotbalancemoney(int notbalancemoney) {
        this.notbalancemoney = notbalancemoney;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * The fee is an int like the other amounts and, with its accessors, is inherited by
     * SalesTeacherDiaryModel.
     */
    public int getTechnicalservicemoney() {
        return technicalservicemoney;
    }

    public void setTechnicalservicemoney(int technicalservicemoney) {
        this.technicalservicemoney = technicalservicemoney;
    }
}
