/*
 * Holds an offline session: time, capacity, price, address, coordinates, deadlines and welfare
 * items, both as a flat list and grouped by date for display.
 */
package com.cms.peixun.bean.publicclass;

import java.util.List;

public class PublicClassUnderLineEntity {
    public int UnderLineId;
    public String StartTime;
    /**
     * 最大人数
     */
    public int LimitNumber;
    /**
     * 讲课时间
     */
    public String EndTime;
    /**
     * 售价
     */
    public int Money;
    /**
     * 地址
     */
    public String Address;
    /**
     * 退款截止时间
     */
    public String RefundEndTime;
    /**
     * 福利
     */
    public List<PublicClassBoard> BoardList;
    public List<PublicClassBoardShow> BoardListShow;
    /**
     * Welfare flag, kept beside the two welfare lists.
     */
    public boolean IsBoard;

    /**
     * 经度
     */
    public double Longitude;
    /**
     * 纬度
     */
    public double Latitude;

    public String JoinAndConfirmEndTime;
}
