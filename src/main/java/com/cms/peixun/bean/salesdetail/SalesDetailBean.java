/*
 * Carries one sales record with its money figures, buyer, salesperson and teacher ids, settlement
 * flags and two collections of participants. Both collections are created during construction, so
 * a new instance exposes empty lists rather than null.
 */
package com.cms.peixun.bean.salesdetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SalesDetailBean implements Serializable{

    public int assistantmoney;
    public String balancetime;
    public int buyuserid;
    public String buyusername;
    public int buyusersex;
    public String createtime;
    public long dataid;
    public int datatype;
    public int expertsMoney;
    public boolean isbalance;
    public boolean isvalid;
    public int money;
    public int orderid;
    public int originalmoney;
    /**
     * percents is a double while totalPercents is an int, so moving a value between them needs a
     * conversion.
     */
    public double percents;
    public String realname;
    public long rowid;
    public int salemoney;
    public int salesuserid;
    public int sex;
    public int teacheruserid;
    public String title;
    public int totalMoney;
    public int totalPercents;

    //角色成员，以键值对来表示
    public ArrayList<HashMap<String, String>> userandrole;
    /**
     * Created at the field so callers can add to it at once; it holds typed SalesDetailsModel
     * entries, unlike the string maps in userandrole.
     */
    public ArrayList<SalesDetailsModel> saleUsers = new ArrayList<>();


    /**
     * Only the role list is created here, because saleUsers is already set by its field
     * initialiser before this body runs.
     */
    public SalesDetailBean() {
        this.userandrole = new ArrayList<>();
    }
}
