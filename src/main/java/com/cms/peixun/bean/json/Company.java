/*
 * Reads company settings out of a JSON string that SharedPreferences stores under "Company". The
 * parsed object is cached in a static field the first time any getter runs. Each getter returns a
 * fixed default when nothing is stored or when its key is missing. reInitJson must be called after
 * the stored string changes, because otherwise the getters keep serving the old cache.
 */
package com.cms.peixun.bean.json;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class Company {
    /**
     * This cache is shared by all callers and stays null until the first getter or reInitJson
     * finds a non-empty stored string.
     */
    static JSONObject company;


    /**
     * Each getter follows the same steps. It lazily loads the cache, returns "" when there is
     * still no JSON, returns "" when the key is absent, and otherwise reads the key.
     */
    public static String organizer(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return "";
        if (!company.containsKey("organizer")) return "";

        return company.getString("organizer");
    }

    public static String rootid(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return "";
        if (!company.containsKey("rootid")) return "";

        return company.getString("rootid");
    }

    /**
     * The default here is 1, not 0, both when no JSON is stored and when the key is absent.
     */
    public static int ExpiredTime(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return 1;
        if (!company.containsKey("ExpiredTime")) return 1;

        return company.getInteger("ExpiredTime");
    }

    /**
     * A missing store or a missing key both give false.
     */
    public static boolean isjx(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return false;
        if (!company.containsKey("isjx")) return false;

        return company.getBoolean("isjx");
    }

    public static String classroleid(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return "";
        if (!company.containsKey("classroleid")) return "";

        return company.getString("classroleid");
    }



    /**
     * With no stored JSON or no key this returns 0.
     */
    public static int companytype(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return 0;
        if (!company.containsKey("companytype")) return 0;

        return company.getInteger("companytype");
    }

    public static String banner(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return "";
        if (!company.containsKey("banner")) return "";

        return company.getString("banner");
    }
    public static String companyname(Context context) {
        if (null == company) company = getJson(context);
        if (null == company) return "";
        if (!company.containsKey("companyname")) return "";

        return company.getString("companyname");
    }

    /**
     * Returns null for an empty string, which every getter treats as "no data" and answers with
     * its default. Since the cache stays null in that case, the next call reads the preferences
     * again.
     */
    private static JSONObject getJson(Context context) {
        String companyJson = SharedPreferencesUtils.getInstance(context).getParam("Company", "");

        if (TextUtils.isEmpty(companyJson)) return null;

        return JSON.parseObject(companyJson);

    }

    /**
     * Reloads the cache from the stored string. When the stored string is empty the method returns
     * early and the old cache is kept, so clearing the preference alone does not reset these
     * values.
     */
    public static void reInitJson(Context context) {
        String companyJson = SharedPreferencesUtils.getInstance(context).getParam("Company", "");
        if (TextUtils.isEmpty(companyJson)) return;
        company = JSON.parseObject(companyJson);
    }
}
