/*
 * Holds one business card: front, back, image and video media, contact details, region codes and
 * names, owner and request ids, and praise data. PraiseList holds LeaderPraiseEntity items beside
 * the separate PraiseCount int, and nothing here derives one from the other. CardPoolModelList
 * extends this class and redeclares some of its fields.
 */
package com.cms.peixun.bean.card;

import com.cms.peixun.bean.leader.LeaderPraiseEntity;

import java.util.List;

/**
 * Describe：名片实体
 */
public class CardEntity {

    public int CardId;

    /**
     * CardPoolModelList declares its own CardAvatar, CardFront, CardBehind and CardVideo, which
     * hide these; code typed as CardEntity reads these fields even when the object is a
     * CardPoolModelList.
     */
    public String CardFront;

    public String CardBehind;

    public String CardImages;

    public String CardVideo;

    public int Format;

    public int Type;

    public int IndustryId;

    public String IndustryText;

    public int IsOpen;

    public int Sheng;

    public int Shi;

    public String CityName;

    public String ProvinceName;

    public int UserId;

    public int State;

    public int RequestId;

    public int RequestUserId;

    public int RequestedUserId;

    public int RootId;

    public String Reason;
    /**
     * 暂不用
     */
    public int ZanNum;

    public int IsDel;

    public String CreateTime;

    public String UpdateTime;

    public long RowId;

    public String RealName;

    public String RupdateTime;

    public String Avatar;
    /**
     * 电话
     */
    public String MobilePhone;
    /**
     * 固定电话
     */
    public String Tel;
    /**
     * 传真
     */
    public String Fax;
    /**
     * 邮箱
     */
    public String Email;
    /**
     * 公司名字
     */
    public String UnitName;
    /**
     * 二维码
     */
    public String Url;
    /**
     * 地址
     */
    public String Address;
    /**
     * 头次
     */
    public String Title;
    /**
     * 备注
     */
    public String Remark;

    public int Sex;

    public String ComRealName;

    public String DepartName;

    public String CardAvatar;

    /**
     * 扩展  点赞人数
     */
    public int PraiseCount;
    /**
     * Null until assigned; a caller that reads PraiseCount must not assume it equals this list's
     * size unless it set both.
     */
    public List<LeaderPraiseEntity> PraiseList;
    /**
     * 名片模板ID
     */
    public int Background;
}
