/*
 * Sales summary for one user: direct invite count, team sales, own sales, and money split into
 * withdrawable and non-withdrawable amounts.
 */
package com.cms.peixun.bean.ke;

public class SalesInviteUserModel {
	public int UserId;
	public int Money;
	public int sex;
	public String realname;
	public String avatar;
	/**受直接邀请人数*/
	public int InviteUserNumber;
	/**团队业绩*/
	public int InviteUserMoney;
	public int SalesMoney;
	/**可提现金额*/
	public int BalanceMoney;
	/**不可提现金额*/
	public int NotBalanceMoney;
}
