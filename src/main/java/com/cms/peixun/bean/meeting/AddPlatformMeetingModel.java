/*
 * Plain holder of the values used to add a platform meeting. It has no methods and no constructor,
 * so callers set and read its public fields directly, and each field keeps the Java default (0,
 * false or null) until assigned. Two lists and one nested UnderLineModel hang off it.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.ke.EditCatalogModel;

import java.util.List;

public class AddPlatformMeetingModel {

	public int LeaderClubId;
	public long Id;
	public String Title;
	public int TypeId;
	public String ImgAtt;
	public String ImgUrl;
	public boolean IsOpenRedPacket;
	/**
	 * Percent is held as a String while RedPacketPercent is an int; the two are not linked, so
	 * setting one leaves the other unchanged.
	 */
	public String Percent;
	public String Content;
	public String PosterContents;
	public String AttIds;
	/**
	 * Both lists stay null until a caller assigns them, because nothing in this class creates
	 * them.
	 */
	public List<EditCatalogModel> CatalogList;
	public List<EditPlatformMeetingCourseModel> PartMeetings;
	public String JoinUserIds;
	public String JoinLeaderUserIds;
	public String JoinEndTime;
	public String MeetSchedule;
	public String SmsRemindUserIds;
	public boolean SmsRemindRiskTaker;
	public String MAttIds;
	public String MContents;
	public String MStartTime;
	public String MEndTime;
	public String OnlineRefundEndTime; //在线退限制时间
	public int GrabStartDay; // 维权截止时间
	public String GrabStareTime; //开营时间提醒
	public String TeamsPercents;
	public String MeetDataAttIds;
	public int MeetingType;
	public int MeetingFormat;
	public int IsDirect;
	public int IsExtend;// | 1,2,选其中一个项,1-只发布时间内退款,2-发布时间内外均可申请退款
	public int IsLianMai;
	public int LianMaiNum;
	public int IndustryId;
	public int CityId;
	public int ProvinceId;
	public int AllowSpeakOutOfTime;
	public int ChargeAmount;
	public int RedPacketMoney;
	public int RedPacketPercent;
	public int NeedConfirm;
	public String WorkingUserIds;
	public int IsSpeak;
	public int AnchorUserId;
	public int IsVideoMeeting;
	public int IsCharge;	// 是否收费,1-免费，2-收费
	public boolean IsVod;	//是否发布到找回放
	/**
	 * Null unless assigned; nothing here builds it.
	 */
	public UnderLineModel UnderLineInfo;


}
