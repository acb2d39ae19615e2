/*
 * Copies a meeting-detail JSON response into one MeetingDetailInfo using fastjson. A nested object
 * or array is turned back into JSON text and bound to its bean class only when its key is present
 * and not null. Plain fields are read directly: a missing key gives null from getBoolean,
 * getString and getInteger, and 0 from getIntValue. The finished object is logged through LogUtil
 * before it is returned.
 */
package com.cms.peixun.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.meeting.LiveCatalogEntity;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.bean.meeting.PlatformMeetingArrangeModel;
import com.cms.peixun.bean.meeting.PlatformMeetingRefund;
import com.cms.peixun.bean.meeting.PlatformMeetingSaleRecord;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;
import com.cms.peixun.bean.meeting.PlatformMeetingUnderLineEntity;
import com.cms.peixun.bean.meeting.PlatformMeetingUserModel;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.bean.red_packet.RedPacketEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.wallet.WalletEntity;

public class ParseMeetingDetailUtils {

    /**
     * 解析得到返回值数据
     */
    public MeetingDetailInfo parseMeetingDetail(JSONObject object) {
        // object must not be null, since every read below uses it.
        MeetingDetailInfo info = new MeetingDetailInfo();
        PlatformMeetingShow showInfo = new PlatformMeetingShow();
        // getIntValue gives 0 when Result is missing or null, so the id never comes from a null.
        info.setId(object.getIntValue("Result"));
        if (object.containsKey("ArrangeList") && object.getJSONArray("ArrangeList") != null) {
            // Every block like this one turns the array back into JSON text so that fastjson binds
            // each element to the bean class; the null check matters because calling toJSONString
            // on a JSON null would throw.
            info.setArrangeList(JSON.parseArray(object.getJSONArray("ArrangeList").toJSONString(), PlatformMeetingArrangeModel.class));
        }
        // Set only when the key exists, so a missing IsEnshrine leaves the setter uncalled; a key
        // present with a null value still passes null.
        if (object.containsKey("IsEnshrine")) {
            info.setEnshrine(object.getBoolean("IsEnshrine"));
        }
        if (object.containsKey("MainMeetingList") && object.getJSONArray("MainMeetingList") != null) {
            info.setMainMeetingList(JSON.parseArray(object.getJSONArray("MainMeetingList").toJSONString(), PlatformMeetingArrangeModel.class));
        }
        if (object.containsKey("PartMeetingList") && object.getJSONArray("PartMeetingList") != null) {
            info.setPartMeetingList(JSON.parseArray(object.getJSONArray("PartMeetingList").toJSONString(), PlatformMeetingArrangeModel.class));
        }
        if (object.containsKey("CatalogInfo") && object.getJSONObject("CatalogInfo") != null) {
            info.setCatalogInfo(JSON.parseObject(object.getJSONObject("CatalogInfo").toJSONString(), LiveCatalogEntity.class));
        }
        if (object.containsKey("WalletInfo") && object.getJSONObject("WalletInfo") != null) {
            info.setWalletInfo(JSON.parseObject(object.getJSONObject("WalletInfo").toJSONString(), WalletEntity.class));
        }
        // These reads have no containsKey guard, so a missing key reaches the setter as null.
        info.setVisitor(object.getBoolean("IsVisitor"));
        info.setTagClass(object.getString("TagClass"));
        info.setTagText(object.getString("TagText"));
        info.setLive(object.getBoolean("IsLive"));
        info.setCanEnter(object.getBoolean("IsCanEnter"));
        info.setLiveStartTime(object.getString("LiveStartTime"));

        if (object.containsKey("HaveCatalog") && object.getJSONObject("CatalogInfo") != null) {
            info.setHaveCatalog(JSON.parseObject(object.getJSONObject("CatalogInfo").toJSONString(), LiveCatalogEntity.class));
        }
        info.setCanLive(object.getBoolean("IsCanLive"));
        // MeetingState and MeetingType are read as boxed Integers, so when absent they arrive as
        // null rather than 0.
        info.setMeetingState(object.getInteger("MeetingState"));
        info.setMeetingType(object.getInteger("MeetingType"));
        info.setStartTime(object.getString("MeetingStartTime"));
        info.setServerTime(object.getString("ServerTime"));
        // The HLS, FLV, RTMP and video addresses are copied as plain strings, with no check on
        // their form.
        info.setHlsUrl(object.getString("HlsUrl"));
        info.setFlvUrl(object.getString("FlvUrl"));
        info.setRtmpUrl(object.getString("RtmpUrl"));
        info.setVideoUrl(object.getString("VideoUrl"));
        info.setFileId(object.getString("FileId"));
        info.setSalesInvite(object.getBoolean("IsSalesInvite"));
        info.setSalesAssistant(object.getBoolean("IsSalesAssistant"));

        info.setPosterUrl(object.getString("PosterUrl"));
        info.setShare(object.getString("Share"));
        // PosterId uses getInteger, unlike Result above, so it can be null.
        info.setPosterId(object.getInteger("PosterId"));
        info.setMessage(object.getString("Message"));

        if (object.containsKey("PlatformMeetingInfo") && object.getJSONObject("PlatformMeetingInfo") != null) {
            // The meeting's own record is bound as a whole to PlatformMeetingShow from its nested
            // object.
            info.setPlatformMeetingInfo(JSON.parseObject(object.getJSONObject("PlatformMeetingInfo").toJSONString(), PlatformMeetingShow.class));
        }

        // AttachmentIds stays raw text; the parsed attachment list comes from the Attachmant array
        // below, under that exact key spelling.
        info.setAttachmentIds(object.getString("AttachmentIds"));

        if (object.containsKey("Attachmant") && object.getJSONArray("Attachmant") != null) {
            info.setAttachmant(JSON.parseArray(object.getJSONArray("Attachmant").toJSONString(), AttachmentEntityNew.class));
        }
        // The three CurUser flags follow the same present-only rule as IsEnshrine.
        if (object.containsKey("CurUser")) {
            info.setCurUser(object.getBoolean("CurUser"));
        }

        if (object.containsKey("CurUser3")) {
            info.setCurUser3(object.getBoolean("CurUser3"));
        }

        if (object.containsKey("CurUser4")) {
            info.setCurUser4(object.getBoolean("CurUser4"));
        }

        // AlluserJson is kept as raw text and is not parsed here.
        info.setAlluserJson(object.getString("AlluserJson"));

        if (object.containsKey("Users") && object.getJSONArray("Users") != null) {
            // Users and the join, invite, payment, leader and working user arrays all bind to
            // PlatformMeetingUsersEntity, most of them paired with an id string read separately.
            info.setUsers(JSON.parseArray(object.getJSONArray("Users").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setCreateUserId(object.getInteger("CreateUserId"));
        info.setCreateUserName(object.getString("CreateUserName"));
        info.setAnchorUserId(object.getInteger("AnchorUserId"));
        info.setAnchorUserName(object.getString("AnchorUserName"));
        info.setAnchorUserSex(object.getInteger("AnchorUserSex"));
        info.setAnchorUserAvatar(object.getString("AnchorUserAvatar"));

        if (object.containsKey("JoinUser") && object.getJSONArray("JoinUser") != null) {
            info.setJoinUser(JSON.parseArray(object.getJSONArray("JoinUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setJoinUserId(object.getString("JoinUserId"));

        if (object.containsKey("InviteJoinUser") && object.getJSONArray("InviteJoinUser") != null) {
            info.setInviteJoinUser(JSON.parseArray(object.getJSONArray("InviteJoinUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        if (object.containsKey("PayOnlineJoinUser") && object.getJSONArray("PayOnlineJoinUser") != null) {
            info.setPayOnlineJoinUser(JSON.parseArray(object.getJSONArray("PayOnlineJoinUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setPayOnlineJoinUserIds(object.getString("PayOnlineJoinUserIds"));

        if (object.containsKey("PayUnderLineJoinUser") && object.getJSONArray("PayUnderLineJoinUser") != null) {
            info.setPayUnderLineJoinUser(JSON.parseArray(object.getJSONArray("PayUnderLineJoinUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setPayUnderLineJoinUserIds(object.getString("PayUnderLineJoinUserIds"));

        if (object.containsKey("JoinLeaderUser") && object.getJSONArray("JoinLeaderUser") != null) {
            info.setJoinLeaderUser(JSON.parseArray(object.getJSONArray("JoinLeaderUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setJoinLeaderUserId(object.getString("JoinLeaderUserId"));

        if (object.containsKey("WorkingUser") && object.getJSONArray("WorkingUser") != null) {
            info.setWorkingUser(JSON.parseArray(object.getJSONArray("WorkingUser").toJSONString(), PlatformMeetingUsersEntity.class));
        }

        info.setWorkingUserId(object.getString("WorkingUserId"));

        if (object.containsKey("SmsRemindUsers") && object.getJSONArray("SmsRemindUsers") != null) {
            // SMS-remind and reply users bind to PlatformMeetingUserModel instead of the user
            // entity class used above.
            info.setSmsRemindUsers(JSON.parseArray(object.getJSONArray("SmsRemindUsers").toJSONString(), PlatformMeetingUserModel.class));
        }

        info.setSmsRemindUserIds(object.getString("SmsRemindUserIds"));

        if (object.containsKey("ReplyUsers") && object.getJSONArray("ReplyUsers") != null) {
            info.setReplyUsers(JSON.parseArray(object.getJSONArray("ReplyUsers").toJSONString(), PlatformMeetingUserModel.class));
        }

        // None of these flags is guarded by containsKey, so each one is null when its key is
        // absent.
        info.setDirect(object.getBoolean("IsDirect"));
        info.setImDirectUser(object.getBoolean("ImDirectUser"));
        info.setImJoinUser(object.getBoolean("ImJoinUser"));
        info.setExtend(object.getBoolean("IsExtend"));
        info.setSpeak(object.getInteger("IsSpeak"));
        info.setStartTime(object.getString("StartTime"));
        info.setPreStartTime(object.getString("PreStartTime"));
        info.setEndTime(object.getString("EndTime"));
        info.setState(object.getInteger("State"));
        // IsEnd alone among the state fields is set only when the key exists.
        if (object.containsKey("IsEnd")) {
            info.setEnd(object.getBoolean("IsEnd"));
        }
        info.setSpeak(object.getInteger("IsSpeaker"));
        // SpeakerState uses getIntValue, so it falls back to 0 instead of null.
        info.setSpeakerState(object.getIntValue("SpeakerState"));
        info.setMyUserRole(object.getInteger("MyUserRole"));

        if (object.containsKey("ImUserInfo") && object.getJSONObject("ImUserInfo") != null) {
            // ImUserInfo is a single object, bound to the same class as the user arrays.
            info.setImUserInfo(JSON.parseObject(object.getJSONObject("ImUserInfo").toJSONString(), PlatformMeetingUsersEntity.class));
        }
        info.setCanConvertDemand(object.getBoolean("CanConvertDemand"));

        if (object.containsKey("BuyRecordList") && object.getJSONArray("BuyRecordList") != null) {
            info.setBuyRecordList(JSON.parseArray(object.getJSONArray("BuyRecordList").toJSONString(), PlatformMeetingSaleRecord.class));
        }

        if (object.containsKey("PersonalBuyRecord") && object.getJSONArray("PersonalBuyRecord") != null) {
            info.setBuyRecordList(JSON.parseArray(object.getJSONArray("PersonalBuyRecord").toJSONString(), PlatformMeetingSaleRecord.class));
        }

        if (object.containsKey("BoardRefundInfo") && object.getJSONObject("BoardRefundInfo") != null) {
            // Board and personal refund details are separate nested objects of the same
            // PlatformMeetingRefund type.
            info.setBoardRefundInfo(JSON.parseObject(object.getJSONObject("BoardRefundInfo").toJSONString(), PlatformMeetingRefund.class));
        }

        if (object.containsKey("PersonalRefundInfo") && object.getJSONObject("PersonalRefundInfo") != null) {
            info.setPersonalRefundInfo(JSON.parseObject(object.getJSONObject("PersonalRefundInfo").toJSONString(), PlatformMeetingRefund.class));
        }
        if (object.containsKey("GroupBuyRecordList") && object.getJSONArray("GroupBuyRecordList") != null) {
            // Group purchase records have their own setter.
            info.setGroupBuyRecordList(JSON.parseArray(object.getJSONArray("GroupBuyRecordList").toJSONString(), PlatformMeetingSaleRecord.class));
        }

        if (object.containsKey("BuyBoardRecordList") && object.getJSONArray("BuyBoardRecordList") != null) {
            info.setBuyRecordList(JSON.parseArray(object.getJSONArray("BuyBoardRecordList").toJSONString(), PlatformMeetingSaleRecord.class));
        }

        info.setPlatformMeetingUser(object.getBoolean("IsPlatformMeetingUser"));
        if (object.containsKey("Percent") && object.getJSONObject("Percent") != null) {
            // Percent, RedPacketInfo and UnderLineInfo each bind one nested object under the same
            // guard.
            info.setPercent(JSON.parseObject(object.getJSONObject("Percent").toJSONString(), SalesTeacherPercent.class));
        }

        if (object.containsKey("RedPacketInfo") && object.getJSONObject("RedPacketInfo") != null) {
            info.setRedPacketInfo(JSON.parseObject(object.getJSONObject("RedPacketInfo").toJSONString(), RedPacketEntity.class));
        }

        if (object.containsKey("UnderLineInfo") && object.getJSONObject("UnderLineInfo") != null) {
            info.setUnderLineInfo(JSON.parseObject(object.getJSONObject("UnderLineInfo").toJSONString(), PlatformMeetingUnderLineEntity.class));
        }

        info.setShare2(object.getString("Share2"));
        // This key is the lowercase canPublish, unlike the capitalized keys elsewhere; lookups
        // match keys exactly, so the spelling must agree with the response.
        info.setCanPublish(object.getBoolean("canPublish"));

        if (object.containsKey("MeetDataAttList") && object.getJSONArray("MeetDataAttList") != null) {
            // Meeting data attachments reuse AttachmentEntityNew, the class used for Attachmant.
            info.setMeetDataAttList(JSON.parseArray(object.getJSONArray("MeetDataAttList").toJSONString(), AttachmentEntityNew.class));
        }

        // info.toString runs even when debug logging is off, because the debug check happens
        // inside LogUtil.d; a long result is logged in 3072-character pieces.
        LogUtil.d("ParseMeetingDetailUtils", info.toString());
        return info;
    }
}
