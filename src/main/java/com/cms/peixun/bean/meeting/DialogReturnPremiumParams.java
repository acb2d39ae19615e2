/*
 * Mutable dialog state. Text fields start as empty strings and every flag starts false, so a fresh
 * instance has showModal off and no input, textarea or options flag set.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class DialogReturnPremiumParams implements Serializable {

	public String title="";
	public String content="";
	public String allowReason="";
	public String placeholder="";
	public boolean showModal=false;
	
	
	public boolean isshowinput=false;
	public boolean isShowtextarea=false;
	public boolean isshowOptins=false;
	
	
	
	
	public boolean isAllow=false;
	
	
	public boolean isWithdrawal=false;
	/**
	 * 确认状态，0=未确认，1=确认通过，2=确认拒绝
	 */
	public int confirmStatus = 0;
}
