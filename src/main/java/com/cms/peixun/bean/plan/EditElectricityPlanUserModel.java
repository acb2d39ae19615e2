/*
 * Public-field input for one user in a plan edit: user id, money, actual and set class hours, and
 * a UUID string.
 */
package com.cms.peixun.bean.plan;

public class EditElectricityPlanUserModel {
    public int UserId;
    public int Money;
    public double ClassHour;
    public double SetClassHour;
    public String UUID;

}
