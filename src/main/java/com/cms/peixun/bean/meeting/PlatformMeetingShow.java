/*
 * Serializable detail view of one platform meeting as public fields with no methods. It holds
 * schedule and deadline times, some paired with a separate display string, location and industry,
 * money totals and percentages, the viewer's permissions and flags, tags, an embedded red packet
 * entity and offline meeting info. Nothing here derives one field from another, so callers fill
 * each pair themselves.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.red_packet.RedPacketEntity;
import com.cms.peixun.bean.tag.TagsEntity;

import java.io.Serializable;
import java.util.List;

public class PlatformMeetingShow implements Serializable {
	public int RootId;
	public long PlatformMeetingId;
	public String Title;
	public String ProvinceName;
	public int IsAudit;
	/**
	 * JoinEndTimeStr and JoinEndTime, like the OnlineRefundEndTime pair below, are two independent
	 * strings; neither is computed from the other here.
	 */
	public String JoinEndTimeStr;
	public String JoinEndTime;

	public String OnlineRefundEndTimeStr;
	public String OnlineRefundEndTime;
	/**
	 * 海报地址
	 */
	public String PosterContents;

	/**
	 * 会议红包id
	 */
	public int RedPacketId;

	public String AddTime;
	/**
	 * 服务器时间
	 */
	public String ServerTime;
	/**
	 * 线上会议图片地址
	 */
	public String ImgUrl;
	/**
	 * 详情地址
	 */
	public String MobileContent;

	public int CityId;
	public String CityName;
	public int TypeId;

	public String TypeName;
	public String CreateDate;

	public boolean IsVod;

	/**
	 * 开启连麦
	 */
	public boolean IsLianMai;
	/**
	 * 带佣金的会议
	 */
	public boolean IsBalance;

	/**
	 * 连麦嘉宾人数
	 */
	public int LianMaiNum;

	public int IsDirect;

	public int Client;

	public int NeedConfirm;

	public int MeetingFormat;

	public int MeetingType;

	public String SuspendReason;

	/**
	 * 会议结束时间
	 */
	public String EndTime;
	public int UserId;
	/**
	 * 开始时间
	 */
	public String StartTime;

	public String DelReason;

	public boolean IsOpenRedPacket;
	/**
	 * 主持人的Id
	 */
	public int AnchorUserId;
	public boolean IsDel;

	public boolean IsCanGratuity;
	public boolean IsDelete;

	/**
	 * 是否暂停
	 */
	public boolean IsSuspend;

	/**
	 * 时间显示状态
	 */
	public String StateName;

	/**
	 * 时间显示状态（不含HTML）
	 */
	public String StateNameNoHtml;

	/**
	 * 是否收费
	 */
	public int IsCharge;

	public boolean IsFollow;
	public String IndustryName;
	public List<TagsEntity> Tags;

	public int ProvinceId;
	public boolean MustAcceptFirst;
	public int IndustryId;
	public int GratuityTotalMoney;
	public int SaleTotalMoney;
	public int RedPoolPercent;

	public int StayTotalMoney;
	public int AuthorTotalMoney;
	public int CashOutTotalMoney;
	public String MobileAttIds;
	public int Status;
	public int ChargeAmount;
	public String MeetSchedule;
	public int GratuityMoney;

	public int FoodTotalMoney;
	public boolean HavePermission;

	/**
	 * Object fields such as RedPacketInfo, Tags and UnderLineInfo start null and stay so until the
	 * filling code assigns them.
	 */
	public RedPacketEntity RedPacketInfo;
	public String Content;
	public boolean IsOnlyLook;
	/**
	 * ErrorMsage keeps that spelling; any code that refers to it must use the name exactly.
	 */
	public String ErrorMsage;
	/**
	 * 是否是视频会议
	 */
	public boolean IsVideoMeeting;
	public int IsSpeak;
	public int AllowSpeakOutOfTime;
	/**
	 * ComapnyPercent has the same spelling as in PlatformMeetingEntity, so a field-by-name copy
	 * between the two lines up.
	 */
	public int ComapnyPercent;
	public String Attachment;
	public String MeetDataAttIds;
	public boolean CanEditUser;
	public int IsExtend;

	public int AuthorPercent;

	public int ReplyPercent;
	public boolean UserCanTopReplys;

	public boolean CanEditPlatformMeeting;

	public int GratuityTotalNumber;

	public int RedPacketMoney;
	public String UpString;
	public PlatformMeetingUnderLineEntity UnderLineInfo;
}
