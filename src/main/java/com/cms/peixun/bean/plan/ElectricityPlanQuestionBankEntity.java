/*
 * One question-bank item for a plan: four option strings, a solution, a question type and ids. It
 * also has fields that track an answer in progress: chosen answer text, a check flag per option, a
 * result flag and a position. Equality depends only on QuestionId.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;

public class ElectricityPlanQuestionBankEntity implements Serializable {

    public int QuestionBankId;
    public int RootId;
    public int CourseId;
    public int CatalogId;
    public int IsDel;

    public String Title;
    public String Option1;
    public String Option2;
    public String Option3;
    public String Option4;
    public String Solution;//解析
    public int QuestionType;
    public String CreateTime;

    public int PlanId;
    public int QuestionId;

    public String multiselectanswer;//处理多选打标记的,
    public String selectanswer;//单选题的标题
    public String selectoption;//选项A的封面

    //测试考试区别 多选 true  选中了
    public boolean option1check = false;
    public boolean option2check = false;
    public boolean option3check = false;
    public boolean option4check = false;

    public boolean answer = false;
    public int index;//位置

    /**
     * Only QuestionId is compared; QuestionBankId, texts and check flags are ignored. For example,
     * two items with QuestionId 7 but different QuestionBankId values count as equal, so
     * List.contains or List.remove will match either one. Because of the instanceof check, a
     * subclass instance with the same QuestionId also compares equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }

        if (object instanceof ElectricityPlanQuestionBankEntity) {
            ElectricityPlanQuestionBankEntity other = (ElectricityPlanQuestionBankEntity) object;

            return other.QuestionId == QuestionId;
        } else {
            return false;
        }
    }
}
