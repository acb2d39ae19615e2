/*
 * Carries a location, a signature, argument, group and timestamp strings; PlanCourseAuthInit
 * extends it.
 */
package com.cms.peixun.bean.auth;

public class PlanCourseAuth {

    public double Latitude;
    public double Longitude;
    public String Sign;//32位签名
    public String Args;
    public String GroupId;
    public String TimeStamp;
}
