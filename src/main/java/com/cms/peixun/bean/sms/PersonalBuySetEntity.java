/*
 * Describes one purchase option with its money amount, number and type, plus a separate selected
 * flag.
 */
package com.cms.peixun.bean.sms;

public class PersonalBuySetEntity {

    public String CreateTime;
    public boolean IsDel;
    public int Money;
    public int Number;
    public int RootId;
    public int SetId;
    public int Type;
    public String UpdateTime;
    public int UserId;

    /**
     * selected starts as false on a new instance.
     */
    public boolean selected;

}
