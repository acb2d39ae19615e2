/*
 * Learning progress report for one catalog item of a course, with clock time and a duration in
 * minutes.
 */
package com.cms.peixun.bean.ke;

public class CourseLearnModel {
	public int CourseId;
	public int CatalogId;
	public boolean Finished;
	/**HH:mm:ss*/
	public String LearnTime;
	/**分钟*/
	public int Duration;
}
