/*
 * One search-result row held in public fields. It combines invite ids, counts and money amounts
 * with a user's name, phone, sex and avatar, plus a poster id and image URL. It has no methods.
 */
package com.cms.peixun.bean.meeting;

public class SalesInviteSearchModel {

	public long DataId;
	public int InviteId;
	public int InviteUserId1;
	public int InviteUserNumber;
	public int InviteUserMoney;
	public String Title;
	public int Money;
	public int SalesMoney;
	public int UserId;
	public String RealName;
	public String MobilePhone;
	public String CreateTime;
	public int InviteType;
	public int Sex;
	public int BalanceMoney;
	public int NotBalanceMoney;
	public String Avatar;
	public int PosterId;
	public String ImgUrl;
}
