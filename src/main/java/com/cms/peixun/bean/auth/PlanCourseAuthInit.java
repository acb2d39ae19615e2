package com.cms.peixun.bean.auth;

public class PlanCourseAuthInit extends PlanCourseAuth {
    public int SignType;//签到类型 1-GPS 2-WIFI
    public int CountDown;//倒计时时间
    public String VCode;
    /**
     * Strings start as null, so the check for "empty" should treat null and "" alike.
     */
    public String FailTip;//为空正常操作流程，不为空为拒绝理由，提示用户不能操作签到或签退
}
