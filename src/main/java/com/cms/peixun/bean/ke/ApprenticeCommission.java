/*
 * Plain data holder for one commission earning row, pairing the earning user with the user who was
 * directly invited.
 */
package com.cms.peixun.bean.ke;

public class ApprenticeCommission {
	/**收益明细数据库id*/
	public int RowId;
	/**用户id*/
	public int UserId;
	public String UserName;
	public int Sex;
	public String Avatar;
	/**金额*/
	public int Money;
	public String CreateTime;
	/**受直接邀请人id*/
	public int InviteUserId;
	public String InviteUserName;
}
