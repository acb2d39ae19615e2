/*
 * Public-field holder for one meeting in search or list results, with no methods and no
 * Serializable marker. It holds ids, title, image, location and type, creator and audit details,
 * state labels, join and reward counts, money, tags and a set of flags.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.tag.TagInfo;

import java.util.List;

public class PlatformMeetingSearchItem {
	public int RootId;

	public long PlatformMeetingId;
	public String Title;

	public String ImgUrl;
	public String CreateDate;
	public String CityName;
	public String ProvinceName;
	public int TypeId;
	public String TypeName;

	public int CreateUserId;
	public String CreateUserName;
	public String CreateAvatar;
	public int CreateSex;

	public boolean IsOpenRedPacket;

	public int UserRoleId;
	public String StartTime;
	public String EndTime;
	public String UpdateTime;
	public String StateName;
	public String StateNameNoHtml;
	public String DelReason;
	public String SuspendReason;

	/**
	 * IsAudit is an int while IsOpenRedPacket, IsSuspend and IsDel are booleans; code reading
	 * these fields must follow the declared type of each.
	 */
	public int IsAudit;
	public String AuditTime;
	public int AuditUserId;
	public String AuditRealName;
	/**
	 * 海报地址
	 */
	public String PosterContents;

	/**
	 * 详情地址
	 */
	public String MobileContent;
	/**
	 * Stored as one string; no list format for the ids is defined here.
	 */
	public String MobileAttIds;

	/**
	 * 带佣金的会议
	 */
	public boolean IsBalance;

	public int IsDirect;

	public int IsExtend;

	public int IsHaveLive;

	public int IsHaveTag;

	public int Client;

	/** 悬赏值 **/
	public int GrabMoney;

	public int GrabNumber;

	/** 应征的ID **/
	public int JoinUserId;

	/** 应征的名称 **/
	public String JoinUserName;

	/** 应征人数 **/
	public int JoinUserCount;

	/** 被打赏次数 **/
	public int GratuityNums;

	public int CanNotEnter;

	/** 会议金额 **/
	public int Money;

	/** 会议格式 **/
	public int MeetingFormat;

	/**
	 * Not initialized, so it stays null until something assigns it.
	 */
	public List<TagInfo> TagList;

	/** 会议类型 **/
	public int MeetingType;
	/** 是否暂停 **/
	public boolean IsSuspend;
	/** 是否被删除 **/
	public boolean IsDel;

	/** 新回复 */
	public int NewMsg;

	public int NeedConfirm;

	/**
	 * 主持人的Id
	 */
	public int AnchorUserId;

	/**
	 * 是否收费
	 */
	public int IsCharge;

	public int ChargeAmount;

	public int AllowSpeakOutOfTime;

	public boolean HavePermission;

	public boolean IsVideoMeeting;
}
