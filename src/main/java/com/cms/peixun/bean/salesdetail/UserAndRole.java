/*
 * Pairs a user id and name with a role string and an ordertypeid; SalesDiaryModel keeps a list of
 * these.
 */
package com.cms.peixun.bean.salesdetail;

public class UserAndRole {
    public int userid;
    public String role;
    public String realname;
    public int ordertypeid;
    public int sex;
}
