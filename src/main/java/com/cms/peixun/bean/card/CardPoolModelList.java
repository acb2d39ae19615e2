/*
 * Extends CardEntity with card-pool fields: ids, exchange and ask flags, reward totals, a share
 * link, an image link and two tag lists.
 */
package com.cms.peixun.bean.card;

import com.cms.peixun.bean.tag.TagsEntity;

import java.util.List;

/**
 * Describe：名片库
 */
public class CardPoolModelList extends CardEntity {

    public int CardPoolId;

    public int HaveId;

    public int HaveCardState;

    public int IsExchanged;

    public int IsAskOk;

    public int IsExchange;
    /**
     * 此字段没用
     */
    public int IsEnshrine;

    public int MyUserId;

    /**
     * 新增  自己是否打开过
     */
    public boolean IsKnow;

    public String ShareUrl;

    /**
     * These four redeclare CardEntity fields and hide them, so a value set through a
     * CardEntity-typed reference is not seen through this type, and the reverse.
     */
    public String CardAvatar;
    public String CardFront;
    public String CardBehind;
    public String CardVideo;

    public int GratuityMoney;
    public int GratuityNumber;
    public String Imgurl;
    public List<TagsEntity> MyTags;
    public List<TagsEntity> OtherTags;

}
