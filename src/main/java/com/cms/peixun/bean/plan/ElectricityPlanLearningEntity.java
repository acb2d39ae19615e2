/*
 * Serializable snapshot of one catalog item a user is learning in a plan course. It holds the
 * item's time window and learn rate, plus the authentication, screen recording, camera sampling
 * and on-hook check settings that apply while learning.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;

public class ElectricityPlanLearningEntity implements Serializable {

    public int PlanId;
    public int CourseId;
    public String CourseName;
    public int CatalogId;
    public String Title;
    public String BeginTime;
    public String EndTime;
    public boolean IsNeedAuth;//: 是否需要学习认证
    public double LearnRate;//: 学习进度
    public double AuthRatio;//: 认证占比
    public boolean VideoPlayRecord;//: 是否弹出录屏
    public int VideoStartFace;//: 摄像头抽样间隔时长
    public boolean IsTianJinPlan;
    public int VideoOnHook;//: 是否查岗
    public boolean IsSetLianmi;

}
