/*
 * Public-field extended profile of a user and their enterprise: contact, background, enterprise
 * type, industry and attachment ids. It has no logic and is not Serializable.
 */
package com.cms.peixun.bean;

public class ElectricityUserInfoModel {

    public String Education;

    public String FixPhone;

    /**
     * Held as a short here, while the related user models use int.
     */
    public short MobilePhoneIsPublic;


    public String ServiceDirection;

    public String Trade;

    public String Birthday;

    public String CurrentAddress;

    public String Field;

    public String Email;

    public String ExtNumber;

    public String Duties;

    public String Description;

    public String Hometown;


    public String School;

    public String EnterpriseDescribe;

    public int EnterpriseIndustryId;

    public String EnterpriseIndustryName;

    public String EnterpriseName;

    public int EnterpriseTypeId;

    // 附件id组
    public String EnterpriseAttachmentIds;

}
