/*
 * Pairs a numeric consult type id with its name.
 */
package com.cms.peixun.bean.consult;

/**
 * Describe：：咨询类型
 */
public class ConsultType {

    public int typeId;

    public String typeName;

}
