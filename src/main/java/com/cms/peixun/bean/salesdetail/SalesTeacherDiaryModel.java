/*
 * Adds one teacher's name, id and avatar, plus order, buyer and time fields, to the inherited
 * sales totals so a single object carries both the figures and the person they belong to.
 */
package com.cms.peixun.bean.salesdetail;

/**
 *  多个的总销售总汇总的bean
 */

public class SalesTeacherDiaryModel extends SalesDiaryGatherModel {

    public String avatar;
    //老师名字
    public String realname;
    //老师id
    public int userid;


    public int BuyUserId;
    public String CompanyName;
    public String CreateTime;
    public int OrderId;
    public long RowId;
    public String UpdateTime;
}
