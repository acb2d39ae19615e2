/*
 * Holds venue session settings: a money amount, a limit number kept as text, an int board mode, an
 * address with double coordinates, two deadline strings and the board option content. The fields
 * are public and also have getters and setters.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

/**
 * The class name starts with a lowercase letter, so every reference must spell it underLineInfo
 * exactly.
 */
public class underLineInfo implements Serializable {

    public int underLineMoney;
    /**
     * Stored as a String rather than a number, so the text must be parsed before any numeric
     * comparison.
     */
    public String limitNumber; /*不限人数，限制人数*/
    /**
     * Stored as an int code so it can hold three choices, whereas UnderLineModel holds its board
     * setting as a boolean.
     */
    public int isBoard;/*   无/选填/必填 */
    public String address;/* 地址*/
    public double latitude;
    public double longitude;
    public String joinAndConfirmEndTime;/* 报名及确认截止时间*/
    public String refundEndTime;/* 退款截止时间*/
    public String underLineBoard;/*   选项内容*/

    /**
     * Because the fields are public too, direct field access and these accessors read and write
     * the same value.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsBoard() {
        return isBoard;
    }

    public void setIsBoard(int isBoard) {
        this.isBoard = isBoard;
    }

    public String getJoinAndConfirmEndTime() {
        return joinAndConfirmEndTime;
    }

    public void setJoinAndConfirmEndTime(String joinAndConfirmEndTime) {
        this.joinAndConfirmEndTime = joinAndConfirmEndTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(String limitNumber) {
        this.limitNumber = limitNumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRefundEndTime() {
        return refundEndTime;
    }

    public void setRefundEndTime(String refundEndTime) {
        this.refundEndTime = refundEndTime;
    }

    public String getUnderLineBoard() {
        return underLineBoard;
    }

    public void setUnderLineBoard(String underLineBoard) {
        this.underLineBoard = underLineBoard;
    }

    public int getUnderLineMoney() {
        return underLineMoney;
    }

    public void setUnderLineMoney(int underLineMoney) {
        this.underLineMoney = underLineMoney;
    }
}
