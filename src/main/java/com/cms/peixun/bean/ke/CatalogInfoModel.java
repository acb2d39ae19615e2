/*
 * Catalog item view that adds per-user learning progress and question status to the editable
 * catalog fields it inherits.
 */
package com.cms.peixun.bean.ke;

public class CatalogInfoModel extends EditCatalogModel{
	public String VodTaskId;
	public int LearnDuration;
	public int state;
	public String LearnTime;
	/**是否已学完此课件*/
	public boolean Finished;
	/**课件是否有试题*/
	public boolean HasQuestion;
	/**课件是否必须要答题*/
	public boolean HasAnswer;
	public double AnswerGrade;
	public boolean CanConvertDemand;
}
