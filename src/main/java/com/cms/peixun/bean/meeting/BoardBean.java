/*
 * Per-date tally of catering and accommodation, keyed by a date string. Each instance keeps two
 * counters raised by the add methods and two string lists that start empty. Equality and hash code
 * use only the date, so a hash set or map holds at most one board per date.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;
import java.util.ArrayList;

public class BoardBean implements Serializable {
	boolean canCancel=false;//是否选为日期
	String date;
	int accommodationNum;// 住宿人数
	/**
	 * Starts as an empty list, so the getter returns a non-null list until a setter replaces it;
	 * the setter stores the reference it is given.
	 */
	ArrayList<String> cateringList=new ArrayList<String>();;

	int cateringNum;// 餐饮人数

	ArrayList<String> accommodationList=new ArrayList<String>();;
	/**
	 * 日期
	 * @param date
	 */
	public BoardBean(String date) {
		super();
		this.date = date;
	}

	public BoardBean() {
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * The counters are independent of the lists: this raises cateringNum by one, e.g. from 2 to 3,
	 * without touching cateringList.
	 */
	public void addCateringNum() {
		cateringNum=cateringNum+1;
	}

	public void addAccommodationNum() {
		accommodationNum=accommodationNum+1;
	}
	public int getCateringNum() {
		return cateringNum;
	}
	public void setCateringNum(int cateringNum) {
		this.cateringNum = cateringNum;
	}
	public int getAccommodationNum() {
		return accommodationNum;
	}
	public void setAccommodationNum(int accommodationNum) {
		this.accommodationNum = accommodationNum;
	}

	public ArrayList<String> getCateringList() {
		return cateringList;
	}


	public void setCateringList(ArrayList<String> cateringList) {
		this.cateringList = cateringList;
	}


	public ArrayList<String> getAccommodationList() {
		return accommodationList;
	}


	public void setAccommodationList(ArrayList<String> accommodationList) {
		this.accommodationList = accommodationList;
	}

	@Override
	public boolean equals(Object o) {
		// Two boards are equal when their date strings match, whatever their counts or lists; any
		// other object falls back to Object.equals, which compares identity.
		if(o instanceof BoardBean){
			BoardBean current=(BoardBean) o;
			return  this.getDate().equals(current.getDate());

		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes only the date, with 0 for a null date, so it stays consistent with equals.
		return date == null ? 0 : date.hashCode();
	}
}
