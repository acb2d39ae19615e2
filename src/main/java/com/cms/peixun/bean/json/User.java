/*
 * Provides the signed-in user's fields from the JSON stored in SharedPreferences under "User",
 * cached in a static object on first use. Getters return 0, "" or false when nothing is stored or
 * the key is absent. The set_ methods change only the cached object, not the stored string, so
 * their values last until reInitJson reloads from storage. getUser hands out the cache itself.
 */
package com.cms.peixun.bean.json;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class User {
    /**
     * Shared cache for all getters and setters. It stays null until a getter, a setter or
     * reInitJson finds a non-empty "User" string.
     */
    static JSONObject user;


    /**
     * The int getters return 0 both when no JSON is stored and when the key is missing, so a 0
     * result cannot tell those cases apart from a stored 0.
     */
    public static int enterprisedepartid(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return 0;
        if (!user.containsKey("enterprisedepartid")) return 0;

        return user.getInteger("enterprisedepartid");
    }

    public static int departid(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return 0;
        if (!user.containsKey("departid")) return 0;

        return user.getInteger("departid");
    }
    public static int enterpriseid(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return 0;
        if (!user.containsKey("enterpriseid")) return 0;

        return user.getInteger("enterpriseid");
    }
    public static String enterprisename(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("enterprisename")) return "";

        return user.getString("enterprisename");
    }


    /**
     * Each setter first loads the cache if needed and silently does nothing when no user JSON is
     * stored, so setting a field before any user is saved has no effect.
     */
    public static void set_enterprisename(Context context,String enterprisename) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("enterprisename",enterprisename);
    }
    public static void set_enterpriseid(Context context,int enterpriseid) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("enterpriseid",enterpriseid);
    }

    public static void set_departid(Context context,int departid) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("departid",departid);
    }

    /**
     * isvip returns false for no data, and set_isvip below changes only the cached value.
     */
    public static boolean isvip(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return false;
        if (!user.containsKey("isvip")) return false;

        return user.getBoolean("isvip");
    }


    public static void set_isvip(Context context,boolean isvip) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("isvip",isvip);
    }
    public static String departname(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("departname")) return "";

        return user.getString("departname");
    }
    public static void set_departname(Context context,String departname) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("departname",departname);
    }

    public static String rolename(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("rolename")) return "";

        return user.getString("rolename");
    }

    public static void set_rolename(Context context, String rolename) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("rolename", rolename);
    }

    public static String duties(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("duties")) return "";

        return user.getString("duties");
    }
    public static void set_duties(Context context, String duties) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("duties", duties);
    }
    public static boolean isenterpriseadmin(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return false;
        if (!user.containsKey("isenterpriseadmin")) return false;

        return user.getBoolean("isenterpriseadmin");
    }


    public static void set_isenterpriseadmin(Context context,boolean isenterpriseadmin) {
        if (null == user) user = getJson(context);
        if (null == user) return;

        user.put("isenterpriseadmin",isenterpriseadmin);
    }

    /**
     * There is no matching setter for isguest in this class.
     */
    public static boolean isguest(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return false;
        if (!user.containsKey("isguest")) return false;

        return user.getBoolean("isguest");
    }

    public static int userid(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return 0;
        if (!user.containsKey("userid")) return 0;

        return user.getInteger("userid");
    }

    public static int sex(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return 0;
        if (!user.containsKey("sex")) return 0;

        return user.getInteger("sex");
    }

    /**
     * The method name differs from the key: it reads "avatar".
     */
    public static String avator(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("avatar")) return "";

        return user.getString("avatar");
    }
    public static String username(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("username")) return "";

        return user.getString("username");
    }

    public static String mobilephone(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("mobilephone")) return "";

        return user.getString("mobilephone");
    }

    public static String realname(Context context) {
        if (null == user) user = getJson(context);
        if (null == user) return "";
        if (!user.containsKey("realname")) return "";

        return user.getString("realname");
    }

    /**
     * Returns null for an empty stored string, which leaves the cache null and makes the next call
     * read preferences again.
     */
    private static JSONObject getJson(Context context) {
        String userJson = SharedPreferencesUtils.getInstance(context).getParam("User", "");
        if (TextUtils.isEmpty(userJson)) return null;

        return JSON.parseObject(userJson);

    }

    /**
     * Replaces the cache, discarding any set_ changes, unless the stored string is empty, in which
     * case the current cache is kept.
     */
    public static void reInitJson(Context context){
        String userJson = SharedPreferencesUtils.getInstance(context).getParam("User", "");
        if (TextUtils.isEmpty(userJson)) return;

        user = JSON.parseObject(userJson);
    }

    /**
     * Returns the cached object itself without loading it, so this is null if no other method has
     * loaded the cache yet, and changes made through it affect every later getter.
     */
    public static JSONObject getUser(){
        return user;
    }
}
