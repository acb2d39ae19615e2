/*
 * Holds one red packet record: its counters, money amounts, percentages, time strings and owner
 * ids, exposed through getter and setter pairs. Callers fill it through the setters and read it
 * back through the getters. The class has no validation, defaults or derived values, so every
 * number it returns is exactly what was last set. Its fields are package-private, so other code in
 * this package can read or write them directly without going through the accessors.
 */
package com.cms.peixun.bean.red_packet;

import java.io.Serializable;

/**
 * Serializable needs no custom hooks here because every field is a primitive or a String, so
 * default serialization carries the whole object.
 */
public class RedPacketEntity implements Serializable {
    /**
     * Unset fields stay at the Java defaults of 0, false or null, so an int that was never set
     * cannot be told apart from a real zero.
     */
    int RedPacketId;
    int RedPacketTypeId;
    int RedPacketPercent;
    int RedPacketMaxMoney;
    int RedPacketMoney;
    int RedPacketNumber;
    int GrabWinNumber;
    int CarryoverMoney;
    int GratuityMoney;
    /**
     * CanGrabNumber and CanGrabRedPacketCount are separate fields that no code here links; each
     * must be set on its own.
     */
    int CanGrabNumber;
    int GrabNumber;
    boolean IsGrabRedPacket;
    /**
     * The time fields are kept as plain Strings with no parsing or format check, so comparing or
     * ordering them is up to the caller.
     */
    String GrabStareTime;
    String GrabEndTime;
    int GrabMoney;
    String CreateTime;
    int UserId;
    int RootId;
    int CanGrabRedPacketCount;
    int CompletePercent; //福包升级进度条

    int GratuityNum; //获取打赏折算数
    int AllGratuityNum; //可获取打赏折算数

    public int getRedPacketId() {
        return RedPacketId;
    }

    /**
     * Like every setter here, this assigns the value unchanged, with no range check: negative
     * counts or a percent above 100 are stored as given.
     */
    public void setRedPacketId(int redPacketId) {
        RedPacketId = redPacketId;
    }

    public int getRedPacketTypeId() {
        return RedPacketTypeId;
    }

    public void setRedPacketTypeId(int redPacketTypeId) {
        RedPacketTypeId = redPacketTypeId;
    }

    public int getRedPacketPercent() {
        return RedPacketPercent;
    }

    public void setRedPacketPercent(int redPacketPercent) {
        RedPacketPercent = redPacketPercent;
    }

    public int getRedPacketMaxMoney() {
        return RedPacketMaxMoney;
    }

    public void setRedPacketMaxMoney(int redPacketMaxMoney) {
        RedPacketMaxMoney = redPacketMaxMoney;
    }

    public int getRedPacketMoney() {
        return RedPacketMoney;
    }

    public void setRedPacketMoney(int redPacketMoney) {
        RedPacketMoney = redPacketMoney;
    }

    public int getRedPacketNumber() {
        return RedPacketNumber;
    }

    public void setRedPacketNumber(int redPacketNumber) {
        RedPacketNumber = redPacketNumber;
    }

    public int getGrabWinNumber() {
        return GrabWinNumber;
    }

    public void setGrabWinNumber(int grabWinNumber) {
        GrabWinNumber = grabWinNumber;
    }

    public int getCarryoverMoney() {
        return CarryoverMoney;
    }

    public void setCarryoverMoney(int carryoverMoney) {
        CarryoverMoney = carryoverMoney;
    }

    public int getGratuityMoney() {
        return GratuityMoney;
    }

    public void setGratuityMoney(int gratuityMoney) {
        GratuityMoney = gratuityMoney;
    }

    public int getCanGrabNumber() {
        return CanGrabNumber;
    }

    public void setCanGrabNumber(int canGrabNumber) {
        CanGrabNumber = canGrabNumber;
    }

    public int getGrabNumber() {
        return GrabNumber;
    }

    public void setGrabNumber(int grabNumber) {
        GrabNumber = grabNumber;
    }

    /**
     * The accessor names drop the "Is" prefix of the field, so under JavaBeans naming the property
     * is grabRedPacket while the field is IsGrabRedPacket. Tools that read fields and tools that
     * read properties therefore see different names.
     */
    public boolean isGrabRedPacket() {
        return IsGrabRedPacket;
    }

    public void setGrabRedPacket(boolean grabRedPacket) {
        IsGrabRedPacket = grabRedPacket;
    }

    /**
     * The getter keeps the field's spelling GrabStare; renaming only one of the two breaks the
     * match between property and field names.
     */
    public String getGrabStareTime() {
        return GrabStareTime;
    }

    public void setGrabStareTime(String grabStareTime) {
        GrabStareTime = grabStareTime;
    }

    public String getGrabEndTime() {
        return GrabEndTime;
    }

    public void setGrabEndTime(String grabEndTime) {
        GrabEndTime = grabEndTime;
    }

    public int getGrabMoney() {
        return GrabMoney;
    }

    public void setGrabMoney(int grabMoney) {
        GrabMoney = grabMoney;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

    public int getCanGrabRedPacketCount() {
        return CanGrabRedPacketCount;
    }

    public void setCanGrabRedPacketCount(int canGrabRedPacketCount) {
        CanGrabRedPacketCount = canGrabRedPacketCount;
    }

    /**
     * Because CompletePercent is an int, whoever computes the progress must round it before
     * calling the setter, for example 2 of 3 steps becomes 66.
     */
    public int getCompletePercent() {
        return CompletePercent;
    }

    public void setCompletePercent(int completePercent) {
        CompletePercent = completePercent;
    }

    public int getGratuityNum() {
        return GratuityNum;
    }

    public void setGratuityNum(int gratuityNum) {
        GratuityNum = gratuityNum;
    }

    public int getAllGratuityNum() {
        return AllGratuityNum;
    }

    public void setAllGratuityNum(int allGratuityNum) {
        AllGratuityNum = allGratuityNum;
    }

}
