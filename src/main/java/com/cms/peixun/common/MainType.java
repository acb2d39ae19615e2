/*
 * Static helpers keyed on mainType and Constants.debug that supply the face-service app name and
 * the root id.
 */
package com.cms.peixun.common;

import android.content.Context;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class MainType {

    public static int mainType = 0;
    private static final String KEY_TYPE_MAIN = "KEY_TYPE_MAIN";
    private static final String KEY_TYPE_MAIN_ROOTId = "KEY_TYPE_MAIN_ROOTId";
    private int rootid;


    public static String getFaceAppName() {
        if (mainType == 0) {
            return "peixunmp";
        }
        return "";
    }

    /**
     * Debug builds use a fixed root id; release builds return 0.
     */
    public static int getDefaultRootId() {
        if (Constants.debug) {
            return 32680;
        } else {
            return 0;
        }
    }

    /**
     * Reads the root id saved under Constants.ROOT_ID, giving 0 when none is stored.
     */
    public static int getLoginRootId(Context context){
        return SharedPreferencesUtils.getInstance(context).getParam(Constants.ROOT_ID, 0);
    }


}
