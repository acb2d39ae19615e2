/*
 * Serializable record of one purchase for a platform meeting. It holds the buyer's id and name,
 * the meeting and record ids, several money portions as ints, a group-buy flag, and the creation
 * time in raw and display string form. It also carries the bought boards twice, as a flat list and
 * grouped by date, next to a long _rowId. Accessors only store and return values, so the caller
 * must keep the flat and grouped board lists in step.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class PlatformMeetingSaleRecord implements Serializable {
    String BuyRealName;
    /**
     * AuthorMoney, FoodMoney, SaleMoney and StayMoney are independent ints; this class does not
     * add them up or check that they agree.
     */
    int AuthorMoney;
    int FoodMoney;
    int SaleMoney;
    long PlatformMeetingId;
    int BuyUserId;
    int StayMoney;
    int SaleRecordId;
    int SalesDetailsOrderId;
    /**
     * Holds the joined users' ids in one string; this class defines no separator and no parsing.
     */
    String JoinUserIds;
    int RootId;
    /**
     * Boolean field whose accessors are isGroupBuy and setGroupBuy, so JavaBeans introspection
     * names the property groupBuy.
     */
    boolean IsGroupBuy;
    int Type;
    String CreateTime;
    String CreateTimeStr;
    List<PlatformMeetingBoard> BoardList;
    List<PlatformMeetingBoardShow> BoardListShow;

    /**
     * Accessor pair for _rowId, placed above the field itself; Java allows a method to use a field
     * declared further down the class.
     */
    public long get_rowId() {
        return _rowId;
    }

    public void set_rowId(long _rowId) {
        this._rowId = _rowId;
    }

    long _rowId;

    public int getSaleRecordId() {
        return SaleRecordId;
    }

    public void setSaleRecordId(int saleRecordId) {
        SaleRecordId = saleRecordId;
    }

    public int getSalesDetailsOrderId() {
        return SalesDetailsOrderId;
    }

    public void setSalesDetailsOrderId(int salesDetailsOrderId) {
        SalesDetailsOrderId = salesDetailsOrderId;
    }

    public long getPlatformMeetingId() {
        return PlatformMeetingId;
    }

    public void setPlatformMeetingId(long platformMeetingId) {
        PlatformMeetingId = platformMeetingId;
    }

    public int getBuyUserId() {
        return BuyUserId;
    }

    public void setBuyUserId(int buyUserId) {
        BuyUserId = buyUserId;
    }

    public String getBuyRealName() {
        return BuyRealName;
    }

    public void setBuyRealName(String buyRealName) {
        BuyRealName = buyRealName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public boolean isGroupBuy() {
        return IsGroupBuy;
    }

    public void setGroupBuy(boolean isGroupBuy) {
        IsGroupBuy = isGroupBuy;
    }

    public String getJoinUserIds() {
        return JoinUserIds;
    }

    public void setJoinUserIds(String joinUserIds) {
        JoinUserIds = joinUserIds;
    }

    public int getFoodMoney() {
        return FoodMoney;
    }

    public void setFoodMoney(int foodMoney) {
        FoodMoney = foodMoney;
    }

    public int getStayMoney() {
        return StayMoney;
    }

    public void setStayMoney(int stayMoney) {
        StayMoney = stayMoney;
    }

    public int getSaleMoney() {
        return SaleMoney;
    }

    public void setSaleMoney(int saleMoney) {
        SaleMoney = saleMoney;
    }

    public int getAuthorMoney() {
        return AuthorMoney;
    }

    public void setAuthorMoney(int authorMoney) {
        AuthorMoney = authorMoney;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCreateTimeStr() {
        return CreateTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        CreateTimeStr = createTimeStr;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

    public List<PlatformMeetingBoard> getBoardList() {
        return BoardList;
    }

    public void setBoardList(List<PlatformMeetingBoard> boardList) {
        this.BoardList = boardList;
    }

    public List<PlatformMeetingBoardShow> getBoardListShow() {
        return BoardListShow;
    }

    /**
     * Accepts any List, unlike PlatformMeetingBoardShow.setBoardList, which requires an ArrayList;
     * the reference is stored without copying.
     */
    public void setBoardListShow(List<PlatformMeetingBoardShow> boardListShow) {
        this.BoardListShow = boardListShow;
    }

}
