/*
 * Fixed set of user-range options, each an int code paired with a Chinese label. They are exposed
 * as shared constants and looked up by code in valueOf. toString gives the code as text, and
 * toDescription gives the label.
 */
package com.cms.bean.selectuser;

import java.io.Serializable;

/**
 * 用户人脉圈时指定范围时，所使用的自定义类型
 */
public class UserLevel implements Serializable {

	/**
	 * 所有
	 */
	public static final UserLevel All=new UserLevel(0,"所有");
	public static final UserLevel Parent = new UserLevel(1,"上级");
	public static final UserLevel SameAndParent = new UserLevel(2,"同级同事及上级领导");
	public static final UserLevel Child = new UserLevel(3,"下级");
	public static final UserLevel SameAndChild = new UserLevel(4,"同级同事及下级员工");
	public static final UserLevel Same = new UserLevel(5,"同级");
	public static final UserLevel DepartParent = new UserLevel(6,"各部门上级领导");
	public static final UserLevel SeekHelp = new UserLevel(7,"可以发起求助对象");
	public static final UserLevel SeekHelpCoiper = new UserLevel(8,"求助抄送人（没有地方用）");
	public static final UserLevel ZiXunReceiver = new UserLevel(9,"咨询接收人");
	public static final UserLevel Appoint = new UserLevel(10,"指定企业");

	/**
	 * 用户类型值
	 */
	private int value;
	private String description;


	public UserLevel(int value,String description){
		this.value = value;
		this.description = description;
	}

	/**
	 * 获取该用户在类型
	 * @return
	 */
	public int toInteger(){
		return this.value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	public String toDescription(){
		return this.description;
	}

	/**
	 * Builds a fresh instance with the same code and label without calling super.clone.
	 */
	@Override
	protected Object clone() {
		return new UserLevel(value,description);
	}


	@Override
	public boolean equals(Object o) {
		if(this==o) return true;
		// An instance is equal to itself or to an Integer with the same code. Another UserLevel
		// with the same code, such as a clone, is not equal.
		if(o instanceof Integer){
			return o.equals(this.value);
		}
		return false;
	}

	/**
	 * Caches the hash of the code's decimal string, so code 3 hashes "3". 0 means not yet
	 * computed, so a string that hashes to 0 would be recomputed on every call.
	 */
	private int hash=0;
	@Override
	public int hashCode() {
		if(hash==0){
			hash = Integer.toString(value).hashCode();
		}
		return hash;
	}

	/**
	 * 通过类型值，转换成对应的用户类型描述
	 * @param value
	 * @return
	 */
	public static UserLevel valueOf(int value) {
		// Returns the shared constant for codes 0 to 10, so results can be compared by reference.
		// Any other code returns null.
		switch (value) {
			case 0:
				return UserLevel.All;
			case 1:
				return UserLevel.Parent;
			case 2:
				return UserLevel.SameAndParent;
			case 3:
				return UserLevel.Child;
			case 4:
				return UserLevel.SameAndChild;
			case 5:
				return UserLevel.Same;
			case 6:
				return UserLevel.DepartParent;
			case 7:
				return UserLevel.SeekHelp;
			case 8:
				return UserLevel.SeekHelpCoiper;
			case 9:
				return UserLevel.ZiXunReceiver;
			case 10:
				return UserLevel.Appoint;
		}

		return null;
	}
}
