/*
 * Holds the summary figures shown for a sales detail range: a sale amount, several money subtotals
 * and a begin and end time as strings. Its fields are package-private and are read and written
 * through plain getters and setters that copy values without checks.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;

public class SalesDetailHeader implements Serializable {
    /**
     * These fields have no access modifier, so code outside this package must use the accessors
     * below.
     */
    int salemoney;
    String endtime;
    String begintime;
    int assistantmoney;
    int percentmoney;
    int balancemoney;
    int notbalancemoney;

    public int getSalemoney() {
        return salemoney;
    }

    /**
     * Setters store any int, including zero or negatives, and nothing here keeps the subtotals
     * consistent with salemoney.
     */
    public void setSalemoney(int salemoney) {
        this.salemoney = salemoney;
    }

    public String getEndtime() {
        return endtime;
    }

    /**
     * The time values are stored as given, so any date format is set by whoever fills them.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public int getAssistantmoney() {
        return assistantmoney;
    }

    public void setAssistantmoney(int assistantmoney) {
        this.assistantmoney = assistantmoney;
    }

    public int getPercentmoney() {
        return percentmoney;
    }

    public void setPercentmoney(int percentmoney) {
        this.percentmoney = percentmoney;
    }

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
}
