/*
 * Records one face-authentication or sign-in attempt: when and how it ran, the image, the score,
 * the returned message and status, and whether it counts in statistics. It is Serializable, so the
 * whole record can be stored or passed as one object.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;

/**
 * 认证信息
 */
public class FaceAuthModel implements Serializable {
    public String CreateTime;
    public String ImagePath;
    /**
     * 认证得分
     */
    public float Confidence;
    /**
     * 次数
     */
    public int Num;
    public int RecordId;
    /**
     * 签到时间
     */
    public int Seconds;
    public String ReturnMsg;
    public int AuthStatus;
    /**
     * 开始签到时间
     */
    public int Start;
    public int Type;
    /**
     * 签到类型（-1失败，2考试验证，3随机签到，4强制签到，7静默签到）
     */
    public int SignType;
    public String TimeStamp;
    /**
     * 结束签到时间
     */
    public int End;
    public boolean IsCalc;//是否统计
    public String VerificationCode;
}
