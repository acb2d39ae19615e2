/*
 * Serializable list-view record of a platform meeting, exposed through JavaBeans get/set pairs
 * over package-private fields. It holds title and type, creator and joining-user details, state
 * labels, times as strings, counts and money as ints, tags and the viewer's personal purchase
 * records. Callers fill it through setters and read it back through getters. No method derives one
 * value from another, so pairs such as StartTime and StartTimeStr stay independent unless the
 * caller keeps them in step.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.tag.TagInfo;

import java.io.Serializable;
import java.util.List;

public class PlatformMeetingInfo implements Serializable {

	int Client;
	String UpdateTime;
	String CreateAvatar;
	int CreateSex;
	int GrabNumber;
	int CanNotEnter;
	String DelReason;
	String SuspendReason;
	/**
	 * GrabMoney, GrabNumber and GratuityNums are plain int counters; the class does no arithmetic
	 * on them and no range checks, so negative values are accepted.
	 */
	int GratuityNums;
	int CreateUserId;
	int GrabMoney;
	/**
	 * Boolean fields whose names start with Is (IsDel, IsOpenRedPacket, IsSuspend) get accessors
	 * without that prefix, such as isDel and setDel, so JavaBeans introspection sees the
	 * properties as del, openRedPacket and suspend.
	 */
	boolean IsDel;
	String CreateUserName;
	int MeetingType;
	/**
	 * Declared int here, while the other meeting beans in this package hold PlatformMeetingId as
	 * long, so copying an id from them needs an explicit narrowing cast.
	 */
	int PlatformMeetingId;
	int IsHaveLive;
	String ProvinceName;
	String Title;
	boolean IsOpenRedPacket;
	String StartTime;
	int JoinUserCount;
	String TypeName;
	/**
	 * Money and Price are separate ints with no link between them in this class.
	 */
	int Money;
	int NewMsg;
	int Price;
	String JoinUserName;
	int MeetingFormat;
	String ImgUrl;
	String StartTimeStr;
	String StateNameNoHtml;
	String EndTime;
	int JoinUserId;
	String EndTimeStr;
	String StateName;
	int IsHaveTag;
	/**
	 * IsAudit, IsCharge, IsDirect, IsExtend, IsHaveLive and IsHaveTag are int codes rather than
	 * booleans; their meaning is set by the code that fills them.
	 */
	int IsAudit;
	int IsCharge;
	int IsDirect;
	int IsExtend;
	/**
	 * Held by reference; the setter neither copies nor checks the list, so a null tag list stays
	 * null.
	 */
	List<TagInfo> TagList;
	boolean IsSuspend;
	int UserRoleId;
	List<PlatformMeetingSaleRecord> PersonalBuyRecord;

	public List<PlatformMeetingSaleRecord> getPersonalBuyRecord() {
		return PersonalBuyRecord;
	}

	/**
	 * Stores the given purchase-record list reference directly, without copying or a null check.
	 */
	public void setPersonalBuyRecord(
			List<PlatformMeetingSaleRecord> personalBuyRecord) {
		PersonalBuyRecord = personalBuyRecord;
	}

	public int getCanNotEnter() {
		return CanNotEnter;
	}

	public void setCanNotEnter(int canNotEnter) {
		CanNotEnter = canNotEnter;
	}

	public int getClient() {
		return Client;
	}

	public void setClient(int client) {
		Client = client;
	}

	public String getCreateAvatar() {
		return CreateAvatar;
	}

	public void setCreateAvatar(String createAvatar) {
		CreateAvatar = createAvatar;
	}

	public int getCreateSex() {
		return CreateSex;
	}

	public void setCreateSex(int createSex) {
		CreateSex = createSex;
	}

	public int getCreateUserId() {
		return CreateUserId;
	}

	public void setCreateUserId(int createUserId) {
		CreateUserId = createUserId;
	}

	public String getCreateUserName() {
		return CreateUserName;
	}

	public void setCreateUserName(String createUserName) {
		CreateUserName = createUserName;
	}

	public String getDelReason() {
		return DelReason;
	}

	public void setDelReason(String delReason) {
		DelReason = delReason;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getEndTimeStr() {
		return EndTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		EndTimeStr = endTimeStr;
	}

	public int getGrabMoney() {
		return GrabMoney;
	}

	public void setGrabMoney(int grabMoney) {
		GrabMoney = grabMoney;
	}

	public int getGrabNumber() {
		return GrabNumber;
	}

	public void setGrabNumber(int grabNumber) {
		GrabNumber = grabNumber;
	}

	public int getGratuityNums() {
		return GratuityNums;
	}

	public void setGratuityNums(int gratuityNums) {
		GratuityNums = gratuityNums;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public int getIsCharge() {
		return IsCharge;
	}

	public void setIsCharge(int isCharge) {
		IsCharge = isCharge;
	}

	public boolean isDel() {
		return IsDel;
	}

	public void setDel(boolean isDel) {
		IsDel = isDel;
	}

	public int getIsDirect() {
		return IsDirect;
	}

	public void setIsDirect(int isDirect) {
		IsDirect = isDirect;
	}

	public int getIsExtend() {
		return IsExtend;
	}

	public void setIsExtend(int isExtend) {
		IsExtend = isExtend;
	}

	public int getIsHaveLive() {
		return IsHaveLive;
	}

	public void setIsHaveLive(int isHaveLive) {
		IsHaveLive = isHaveLive;
	}

	public int getIsHaveTag() {
		return IsHaveTag;
	}

	public void setIsHaveTag(int isHaveTag) {
		IsHaveTag = isHaveTag;
	}

	public boolean isOpenRedPacket() {
		return IsOpenRedPacket;
	}

	public void setOpenRedPacket(boolean isOpenRedPacket) {
		IsOpenRedPacket = isOpenRedPacket;
	}

	public boolean isSuspend() {
		return IsSuspend;
	}

	public void setSuspend(boolean isSuspend) {
		IsSuspend = isSuspend;
	}

	public int getJoinUserCount() {
		return JoinUserCount;
	}

	public void setJoinUserCount(int joinUserCount) {
		JoinUserCount = joinUserCount;
	}

	public int getJoinUserId() {
		return JoinUserId;
	}

	public void setJoinUserId(int joinUserId) {
		JoinUserId = joinUserId;
	}

	public String getJoinUserName() {
		return JoinUserName;
	}

	public void setJoinUserName(String joinUserName) {
		JoinUserName = joinUserName;
	}

	public int getMeetingFormat() {
		return MeetingFormat;
	}

	public void setMeetingFormat(int meetingFormat) {
		MeetingFormat = meetingFormat;
	}

	public int getMeetingType() {
		return MeetingType;
	}

	public void setMeetingType(int meetingType) {
		MeetingType = meetingType;
	}

	public int getMoney() {
		return Money;
	}

	public void setMoney(int money) {
		Money = money;
	}

	public int getNewMsg() {
		return NewMsg;
	}

	/**
	 * NewMsg is an int count set by callers; nothing here resets or increments it.
	 */
	public void setNewMsg(int newMsg) {
		NewMsg = newMsg;
	}

	public int getPlatformMeetingId() {
		return PlatformMeetingId;
	}

	public void setPlatformMeetingId(int platformMeetingId) {
		PlatformMeetingId = platformMeetingId;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getStartTimeStr() {
		return StartTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		StartTimeStr = startTimeStr;
	}

	/**
	 * StateName and StateNameNoHtml are separate values; this class does not derive the plain one
	 * from the other, so both must be set.
	 */
	public String getStateName() {
		return StateName;
	}

	public void setStateName(String stateName) {
		StateName = stateName;
	}

	public String getStateNameNoHtml() {
		return StateNameNoHtml;
	}

	public void setStateNameNoHtml(String stateNameNoHtml) {
		StateNameNoHtml = stateNameNoHtml;
	}

	public String getSuspendReason() {
		return SuspendReason;
	}

	public void setSuspendReason(String suspendReason) {
		SuspendReason = suspendReason;
	}

	public List<TagInfo> getTagList() {
		return TagList;
	}

	public void setTagList(List<TagInfo> tagList) {
		TagList = tagList;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public int getUserRoleId() {
		return UserRoleId;
	}

	public void setUserRoleId(int userRoleId) {
		UserRoleId = userRoleId;
	}

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	/**
	 * Declared after the accessors; Java fields are visible to every method of the class wherever
	 * they are declared, so this placement changes nothing.
	 */
	int TypeId;
	/**
	 * Lower-case isLeader, unlike the other fields; its accessors isLeader and setLeader map to a
	 * JavaBeans property named leader.
	 */
	boolean isLeader;

	public boolean isLeader() {
		return isLeader;
	}

	public void setLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}

	public int getIsAudit() {
		return IsAudit;
	}

	public void setIsAudit(int isAudit) {
		IsAudit = isAudit;
	}

}
