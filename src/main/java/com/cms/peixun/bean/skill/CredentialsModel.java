/*
 * Describes one credential record: its id, name, value, file path, check status and time, and a
 * requirement flag.
 */
package com.cms.peixun.bean.skill;

/**
 * 证件model
 */

public class CredentialsModel {

    public String CheckTime;
    public int CheckUserId;
    public String CreateTime;
    public int CredentialsId;
    public String CredentialsName;
    public String CredentialsPath;
    public String CredentialsValue;
    public int CuserCredentiadsId;
    /**
     * IsCheck and IsNeed are ints, unlike the boolean isNoSubmit, so they are compared as numbers
     * rather than tested as flags.
     */
    public int IsCheck;
    public int IsNeed;
    public int RootId;
    public String certificatePhotoPath;
    public boolean isNoSubmit;

}
