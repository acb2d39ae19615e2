/*
 * One tier of team commission, giving a percentage for the StartNum to EndNum range.
 */
package com.cms.peixun.bean.ke;

public class TeamsPercentsModel {
	public int StartNum;
	public int EndNum;
	public double Percents;
	/**
	 * 团队各级百分比层级
	 */
	public int LevelIndex;
}
