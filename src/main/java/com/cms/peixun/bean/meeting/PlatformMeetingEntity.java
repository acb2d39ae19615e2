/*
 * Serializable holder of a platform meeting's stored settings and totals, all as public fields
 * with no methods. It carries ids, title and type, audit and delete state, schedule times as
 * strings, location and industry ids, money amounts and percentages as ints, and a set of feature
 * switches.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class PlatformMeetingEntity implements Serializable{

	public int RootId;

	/**
	 * PlatformMeetingId and Id are both long; nothing in this class ties one to the other.
	 */
	public long PlatformMeetingId;

	public long Id;

	public String Title;

	public int TypeId;

	public String TypeName;
	public int IsAudit;

	public String AuditTime;

	public String AttachmentsList;

	public int LeaderClubId;

	public String DelReason;

	public String Contents;

	public String ImgUrl;

	public String PosterContents;

	public String MeetSchedule;

	public int AuditUserId;

	public boolean IsDel;

	public int CityId;

	/**
	 * Times are kept as plain strings with no format enforced here, so any parsing happens in the
	 * code that reads them.
	 */
	public String StartTime;

	public String EndTime;

	public String JoinEndTime;

	public String OnlineRefundEndTime;

	public int ProvinceId;

	public String ProvinceName;

	public int IndustryId;

	public int FoodTotalMoney;

	public int Money;

	public int AnchorUserId;

	public String CreateDate;

	public int Status;

	public int IsDirect;

	public int AuthorPercent;

	public int ComapnyPercent;

	public int MeetingType;

	public int Client;

	public int GratuityMoney;

	/**
	 * IsCharge and the other Is-prefixed ints hold flags as numbers rather than booleans; this
	 * class does not fix their allowed values.
	 */
	public int IsCharge;

	public int ChargeAmount;

	public boolean IsSuspend;

	public String SuspendReason;

	public int IsSpeak;

	public int NeedConfirm;

	public int IsExtend;

	public int RedPoolPercent;

	public int AuthorTotalMoney;

	public int MeetingFormat;

	public String MeetDataAttIds;

	public String MobileAttIds;

	public String MobileContent;

	public int GratuityTotalNumber;

	public boolean HavePermission;

	public int UserRoleId;

	public int GratuityTotalMoney;

	public int SaleTotalMoney;

	public int StayTotalMoney;

	public int CashOutTotalMoney;

	public int AllowSpeakOutOfTime;

	public int ReplyPercent;
	public boolean IsLianMai;
	public int LianMaiNum;

	public boolean IsVod;

	public boolean IsVideoMeeting;
	public boolean IsOpenRedPacket;
	public String UpString;
	public boolean IsBalance;

	public int RedPacketId;
}
