/*
 * Plain holder of three public string fields, for the ID card front, the ID card back and the
 * profiles, with no logic.
 */
package com.cms.peixun.bean.export_assistant;

public class AgreeInviteAssistantModel {
    public String IdCardFront;
    public String IdCardBehind;
    public String Profiles;
}
