/*
 * Serializable data holder for login, room and live-session settings, with public fields and no
 * logic, so an instance can go through Java serialization as it is.
 */
package com.cms.peixun.bean.living;

import java.io.Serializable;

public class GetLoginInfoResult implements Serializable {

    public long sdkAppID;
    public long accountType;
    public String userName;
    public String userID;
    public String userSig;
    public String roomName;
    public int roomUserId;
    public String roomUserName;
    public String roomUserAvatar;
    public int rootId;
    public int userGrade;
    public String userAvatar;
    public boolean isAssistant;
    public boolean justAudio;
    public String imgUrl;
    /**
     * Start and stop times are longs here, while serverTime is kept as a string.
     */
    public long startTime;
    public long stopTime;
    public String serverTime;
    public boolean useMqtt;
    public int OnlineUserCount;
    public int MaxOnlineUserCount;
    public boolean isVod;
    public boolean isAllowLinkMic;
    public int maxLinkMicNum;        // 最大允许的连麦人数
    public int allowLinkMicMinutes;  // 允许连麦的分钟数
    public boolean needCamera;       // 摄像机和麦克风从true变成false，false禁止使用摄像机和麦克风

    public String privateMapKey;
    public String faceServer;
    public String mqttPushServer;

    public String vodSign;

    public String subTitle;

    /**
     * Both are plain ints; this class fixes no unit or range for them.
     */
    public int preStartTime;  //预准入时间
    public int endStopTime;  // 延时停播时间

    public int walletBalance;
}
