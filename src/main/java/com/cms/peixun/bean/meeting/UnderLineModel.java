/*
 * Public-field form of venue session settings, with float coordinates, a boolean board flag and an
 * int limit number.
 */
package com.cms.peixun.bean.meeting;

public class UnderLineModel {
    public int UnderLineMoney;
    public int LimitNumber;
    public boolean IsBoard;
    public String Address;
    public float Latitude;
    public float Longitude;
    public String JoinAndConfirmEndTime;
    public String RefundEndTime;
    public String UnderLineBoard;
}
