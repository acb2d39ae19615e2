package com.cms.peixun.bean.salesdetail;

/**
 * One share of a sale (saleUsers[] of a sales diary entry): who gets it, in which role, how much
 * (money in fen) and which percentage.
 */
public class SalesDetailsModel {
    public int userid;
    public String realname;
    public int orderid;
    public int ordertypeid;
    public String ordertypename;
    public int money;
    public int percents;
    public String createtime;
}
