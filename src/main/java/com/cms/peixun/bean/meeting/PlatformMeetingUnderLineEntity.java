/*
 * Holds the settings for a session at a physical venue tied to a platform meeting. It stores a
 * money amount and a limit number, an address with latitude and longitude, and two end times, each
 * kept in two string fields. It also holds two board lists and a board flag. Every field except
 * IsBoard is read and written through its own getter and setter, and each setter stores the given
 * value as it is.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatformMeetingUnderLineEntity implements Serializable {

    /**
     * These fields are package-private, so code outside com.cms.peixun.bean.meeting reaches them
     * only through the accessors below. IsBoard is the one exception.
     */
    int UnderLineId;
    long PlatformMeetingId;
    int Money;
    int LimitNumber;
    String Address;
    /**
     * Latitude and Longitude are doubles here, while UnderLineModel keeps its coordinates as
     * floats.
     */
    double Latitude;
    double Longitude;
    /**
     * Each end time has a plain field and a Str field. The two are independent strings with
     * separate setters, so setting one never updates the other.
     */
    String JoinAndConfirmEndTime;
    String JoinAndConfirmEndTimeStr;
    String RefundEndTime;
    String RefundEndTimeStr;
    /**
     * Both lists stay null until a setter is called, so callers must check for null before
     * iterating.
     */
    List<PlatformMeetingBoard> BoardList ;
    /**
     * This field is declared as ArrayList rather than List, so setBoardListShow accepts only an
     * ArrayList.
     */
    ArrayList<PlatformMeetingBoardShow> BoardListShow ;
    /**
     * This field is public and has no getter or setter, unlike the other fields, so it is read and
     * written directly.
     */
    public boolean IsBoard ;

    public int getUnderLineId() {
        return UnderLineId;
    }

    public void setUnderLineId(int underLineId) {
        UnderLineId = underLineId;
    }

    public long getPlatformMeetingId() {
        return PlatformMeetingId;
    }

    public void setPlatformMeetingId(long platformMeetingId) {
        PlatformMeetingId = platformMeetingId;
    }

    public int getMoney() {
        return Money;
    }

    public void setMoney(int money) {
        Money = money;
    }

    public int getLimitNumber() {
        return LimitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        LimitNumber = limitNumber;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getJoinAndConfirmEndTime() {
        return JoinAndConfirmEndTime;
    }

    public void setJoinAndConfirmEndTime(String joinAndConfirmEndTime) {
        JoinAndConfirmEndTime = joinAndConfirmEndTime;
    }

    public String getRefundEndTime() {
        return RefundEndTime;
    }

    public void setRefundEndTime(String refundEndTime) {
        RefundEndTime = refundEndTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result show up in
     * this entity.
     */
    public List<PlatformMeetingBoard> getBoardList() {
        return BoardList;
    }

    public void setBoardList(List<PlatformMeetingBoard> boardList) {
        BoardList = boardList;
    }

    public ArrayList<PlatformMeetingBoardShow> getBoardListShow() {
        return BoardListShow;
    }

    public void setBoardListShow(ArrayList<PlatformMeetingBoardShow> boardListShow) {
        BoardListShow = boardListShow;
    }

    public String getJoinAndConfirmEndTimeStr() {
        return JoinAndConfirmEndTimeStr;
    }

    public void setJoinAndConfirmEndTimeStr(String joinAndConfirmEndTimeStr) {
        JoinAndConfirmEndTimeStr = joinAndConfirmEndTimeStr;
    }

    public String getRefundEndTimeStr() {
        return RefundEndTimeStr;
    }

    public void setRefundEndTimeStr(String refundEndTimeStr) {
        RefundEndTimeStr = refundEndTimeStr;
    }
}
