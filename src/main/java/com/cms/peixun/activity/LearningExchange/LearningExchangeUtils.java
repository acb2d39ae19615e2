/*
 * Builds a static JSON array of learning exchange type ids and names, with 0 as the placeholder
 * entry, and looks entries up by id.
 */
package com.cms.peixun.activity.LearningExchange;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LearningExchangeUtils {

    final static public JSONArray typeArray = new JSONArray();

    static {
        Map<Integer, String> typeNames = new HashMap<Integer, String>() {{
            put(0, "请选择");
            put(84, "政策");
            put(85, "技术");
            put(86, "管理");
            put(87, "人才");
            put(88, "教育");
            put(89, "市场");
            put(90, "社会");
            put(91, "金融");
            put(92, "财务");
            put(93, "生活");
            put(94, "国际");
            put(95, "文化");
            put(96, "法律");
            put(97, "IT");
            put(98, "其他");
        }};
        // Entries are added in HashMap iteration order, not in the order of the put calls.
        for (Map.Entry<Integer, String> e : typeNames.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("id", e.getKey());
            item.put("typeName", e.getValue());
            typeArray.add(item);
        }
    }

    /**
     * Linear search by id; returns null when no entry matches, for example for id 99.
     */
    public static JSONObject findType(int id) {
        for (int i = 0; i < typeArray.size(); i++) {
            if (typeArray.getJSONObject(i).getIntValue("id") == id) {
                return typeArray.getJSONObject(i);
            }
        }
        return null;
    }
}
