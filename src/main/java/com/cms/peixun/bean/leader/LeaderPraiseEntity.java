/*
 * Plain data holder for one praise record, with public fields only and no logic or checks.
 */
package com.cms.peixun.bean.leader;

public class LeaderPraiseEntity {
    public int PraiseId;
    public int RootId;
    public int PraiseType;
    public int UserId;
    public String RealName;
    public int Sex;
    public String Avatar;
    public int ToUserId;
    public String ToRealName;
    public String CreateTime;


}
