/*
 * Provides the user's department list from the JSON array stored in SharedPreferences under
 * "UserdepartList", cached as a static array on first use. departs converts that array into typed
 * entities on each call, and maindepart scans the result for the main department. reInitJson
 * refreshes the cache after the stored string changes.
 */
package com.cms.peixun.bean.json;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.peixun.bean.user.UserDepartsItemEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDepart {

    /**
     * Raw parsed array shared by all calls. It is null until a non-empty stored string has been
     * read.
     */
    static JSONArray userDeparts;
    /**
     * Scans every department and keeps the last one whose IsMain is true. For example, with
     * departments A (IsMain false) and B (IsMain true), it returns B. If none is marked main, or
     * the list is empty, it returns a new default entity rather than null.
     */
    public static UserDepartsItemEntity maindepart(Context context) {

        UserDepartsItemEntity maindepart = new UserDepartsItemEntity();
        List<UserDepartsItemEntity> data = UserDepart.departs(context);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).IsMain) {
                maindepart = data.get(i);
            }
        }
        return maindepart;
    }
    public static List<UserDepartsItemEntity> departs(Context context) {
        if (null == userDeparts) userDeparts = getJson(context);
        // nothing stored yet
        if (null == userDeparts) return new ArrayList<>();
        // Serialises the cached array and parses it again, so each call returns a fresh list of
        // new entity objects and changes to them do not touch the cache.
        return JSON.parseArray(userDeparts.toJSONString(), UserDepartsItemEntity.class);
    }


    /**
     * An empty stored string yields null, so departs returns an empty list and tries preferences
     * again on its next call.
     */
    private static JSONArray getJson(Context context) {
        String userJson = SharedPreferencesUtils.getInstance(context).getParam("UserdepartList", "");
        if (TextUtils.isEmpty(userJson)) return null;

        return JSON.parseArray(userJson);

    }

    /**
     * Reloads the cached array, but an empty stored string leaves the previous cache in place.
     */
    public static void reInitJson(Context context){
        String userJson = SharedPreferencesUtils.getInstance(context).getParam("UserdepartList", "");
        if (TextUtils.isEmpty(userJson)) return;
        userDeparts = JSON.parseArray(userJson);
    }
}
