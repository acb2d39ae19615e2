/*
 * Records one sale of a public class: who sold and who bought, the money split into stay, food,
 * sale and teacher amounts, and the group-buy flag. It also holds the welfare items bought, both
 * flat and grouped by date, and the ids of the users joining.
 */
package com.cms.peixun.bean.publicclass;

import java.util.List;

/**
 * 售卖记录
 */
public class PublicClassSaleRecord {
    public long _rowId;
    public long PublicClassId;
    public int RootId;
    /**
     * 0报名，售卖 1公告购卖记录
     */
    public int Type;

    /**
     * 购买ID
     */
    public int SaleRecordId;
    /**
     * 售出者Id
     */
    public int SalesDetailsOrderId;
    /**
     * Kept apart from BuyUserId and the seller id.
     */
    public int UserId;
    /**
     * 创建时间
     */
    public String CreateTime;
    /**
     * 买家名称
     */
    public String BuyRealName;
    public int BuyUserId;
    /**
     * 钱
     */
    public int Money;

    public boolean IsGroupBuy;

    /**
     * 讲师费用
     */
    public int TeacherMoney;

    /**
     * 福利List
     */
    public List<PublicClassBoard> BoardList;
    /**
     * 福利展开List
     */
    public List<PublicClassBoardShow> BoardListShow;
    /**
     * 住宿
     */
    public int StayMoney;
    /**
     * 餐饮费
     */
    public int FoodMoney;
    /**
     * 售卖费用
     */
    public int SaleMoney;
    /**
     * 参与人名单
     */
    public String JoinUserIds;


}
