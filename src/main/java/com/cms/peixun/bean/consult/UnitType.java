/*
 * Groups TeacherSlotsModel items under a type id, title and type name; the list starts empty.
 */
package com.cms.peixun.bean.consult;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：规划统计对象
 */
public class UnitType {

    public int typeId;
    public String title;//标题
    public String typeName;//问答类型
    public List<TeacherSlotsModel> array = new ArrayList<>();
}
