/*
 * Describes one sales diary entry: order, buyer, salesperson and teacher ids, money figures,
 * settlement flags, plus lists of role members and sale users. Field names mix capitalised and
 * lowercase spellings, so any mapping by name depends on those exact spellings.
 */
package com.cms.peixun.bean.salesdetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售日记的model
 */

public class SalesDiaryModel {

    public String Address;
    public String BalanceTime;
    public int BuyUserId;
    public String CompanyName;
    public String CreateTime;
    public long DataId;
    public int DataType;
    public boolean IsBalance;
    public boolean IsValid;
    public int Money;
    public int OrderId;
    public int OriginalMoney;
    public double Percents;
    public int RootId;
    public long RowId;
    public int SaleMoney;
    public int SalesUserId;
    public int TeacherUserId;
    public String Title;
    public int assistantmoney;
    public String buyusername;
    //这个才是姓名
    public String realname;
    /**
     * salesrealname is a separate field from realname, which the note above marks as the actual
     * name.
     */
    public String salesrealname;

    public int totalMoney;
    public int totalPercents;
    //角色成员
    public List<UserAndRole> userandrole = new ArrayList<>();
    /**
     * Both lists start empty rather than null, so a new instance can be iterated without a null
     * check.
     */
    public List<SalesDetailsModel> saleUsers = new ArrayList<>();
}
