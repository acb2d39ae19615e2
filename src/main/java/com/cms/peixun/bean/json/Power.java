/*
 * Exposes permission flags parsed from the JSON stored in SharedPreferences under "Powers". The
 * parsed object is held in a static cache that the first call fills. Every boolean getter answers
 * false when no JSON is stored or when its key is missing. The one setter writes only into that
 * cache, and reInitJson replaces the cache from storage.
 */
package com.cms.peixun.bean.json;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class Power {
    /**
     * Cache shared by every getter and the setter, and null until a non-empty "Powers" string has
     * been parsed.
     */
    static JSONObject power;

    /**
     * Each check lazily loads the cache and then falls back to false twice, first for no stored
     * JSON and then for an absent key, before reading the flag.
     */
    public static boolean isSalesManager(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isSalesManager")) return false;

        return power.getBoolean("isSalesManager");
    }

    public static boolean isStudent(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isStudent")) return false;

        return power.getBoolean("isStudent");
    }

    public static boolean canapplyopenclasssponsor(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("canapplyopenclasssponsor")) return false;

        return power.getBoolean("canapplyopenclasssponsor");
    }

    public static boolean isopenclasssponsor(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isopenclasssponsor")) return false;

        return power.getBoolean("isopenclasssponsor");
    }


    public static boolean iscanuser(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("iscanuser")) return false;

        return power.getBoolean("iscanuser");
    }

    public static boolean isplanadmin(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isplanadmin")) return false;

        return power.getBoolean("isplanadmin");
    }

    public static boolean isdepartclassteacher(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isdepartclassteacher")) return false;

        return power.getBoolean("isdepartclassteacher");
    }
    public static boolean isenterpriseadmin(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isenterpriseadmin")) return false;

        return power.getBoolean("isenterpriseadmin");
    }

    public static boolean isreadyteacher(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isreadyteacher")) return false;

        return power.getBoolean("isreadyteacher");
    }

    public static boolean isteacher(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isteacher")) return false;

        return power.getBoolean("isteacher");
    }


    public static boolean isAdmin(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isAdmin")) return false;

        return power.getBoolean("isAdmin");
    }

    public static boolean iskeadmin(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("iskeadmin")) return false;

        return power.getBoolean("iskeadmin");
    }

    public static boolean trainingclassmanager(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("trainingclassmanager")) return false;

        return power.getBoolean("trainingclassmanager");
    }

    public static boolean trainingpatrol(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("trainingpatrol")) return false;

        return power.getBoolean("trainingpatrol");
    }

    /**
     * Puts the flag into the in-memory object only. Nothing is written back to preferences, so a
     * later reInitJson that finds a non-empty stored string replaces the cache and drops this
     * value. When no JSON is stored at all, the call does nothing.
     */
    public static void setisuniversal(Context context,boolean canDo) {
        if (null == power) power = getJson(context);
        if (null == power) return;

        power.put("isuniversal",canDo);
    }

    /**
     * Reads back what setisuniversal put there, or the stored value, and returns false if neither
     * exists.
     */
    public static boolean isuniversal(Context context) {
        if (null == power) power = getJson(context);
        if (null == power) return false;
        if (!power.containsKey("isuniversal")) return false;
        return power.getBoolean("isuniversal");
    }

    /**
     * An empty stored string yields null, so the cache stays empty and the next call retries the
     * read.
     */
    private static JSONObject getJson(Context context) {
        String powerJson = SharedPreferencesUtils.getInstance(context).getParam("Powers", "");

        if(TextUtils.isEmpty(powerJson)) return null;
        return JSON.parseObject(powerJson);

    }

    /**
     * Re-parses "Powers" into the cache, but keeps the previous cache when the stored string is
     * empty.
     */
    public static void reInitJson(Context context){
        String powerJson = SharedPreferencesUtils.getInstance(context).getParam("Powers", "");
        if(TextUtils.isEmpty(powerJson)) return;
        power = JSON.parseObject(powerJson);
    }
}
