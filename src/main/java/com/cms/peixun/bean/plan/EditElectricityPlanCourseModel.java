/*
 * Public-field input for editing one course in an electricity plan. It holds score, location
 * settings, class hour, library course id, money, a learn flag, the embedded course entity and
 * authentication settings.
 */
package com.cms.peixun.bean.plan;

import com.cms.peixun.bean.KeCourseEntity;

public class EditElectricityPlanCourseModel {
    public int CourseId;
    public int PlanType;
    public int Score;
    public int Local;

    public int CheckLocal;
    public double ClassHour;
    public int LibraryCourseId;
    public int Money;
    public boolean IsLearn;
    /**
     * Course stays null unless a caller assigns it.
     */
    public KeCourseEntity Course;

    public int AuthType;//认证类型（3-按照课程的时间认证、4-按照指定学时认证、5-按照指定倍速认证）
    public int AuthInterval=0;
}
