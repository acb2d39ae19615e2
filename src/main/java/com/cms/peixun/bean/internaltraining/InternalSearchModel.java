/*
 * Search result holder for an internal training entry, combining company and display fields, fee
 * settings, counts and three user lists. It has no logic.
 */
package com.cms.peixun.bean.internaltraining;

import com.cms.peixun.bean.user.UserBaseEntity;

import java.util.List;

public class InternalSearchModel {
    public String FirstLetter;
    public int DepartsCount;
    public String BannerImg;
    public String CreateTime;
    public String ExpiredTime;

    public String PinYin;
    public int CreateUserId;
    public String SloganImage;
    public int PlanNum;
    public int InterTrainTechnicalServiceFee;

    /**
     * TechnicalServiceFee is a double, while the InterTrain fee and scale fields are ints.
     */
    public double TechnicalServiceFee;
    public int City;
    public String SmallName;
    public int ChildCount;
    public int StudyDepartId;

    public int InterTrainChargingStandard;
    public int TechnicalServiceFeeScale;
    public int Sort;
    public int UseFor;
    public int Industry;

    /**
     * Unlike the list fields in the harvest beans, these three lists have no initialiser and stay
     * null until assigned, so callers must check for null before iterating.
     */
    public List<UserBaseEntity> LeadersList ;
    public List<UserBaseEntity> AdminList ;
    public List<UserBaseEntity> HeadmastersList ;
    public int Province;
    public int RootId;

    public String CompanyName;
    public int AuditionClassTotalMinutes;
    /**
     * TotalHour and TotalMoney are doubles, so fractional values survive.
     */
    public double TotalHour;
    public double TotalMoney;
    public int StudentNum;

}
