/*
 * Reads app and device details from PackageManager and android.os.Build, either as a map of
 * labelled strings or as the app's version name alone.
 */
package com.cms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

public class PhoneInfoUtils {

    /**
     * All ten entries are put inside the try, so if the package lookup throws
     * NameNotFoundException the map comes back empty, without the Build fields either. Each value
     * is joined to an empty string first, so a null field is stored as "null".
     */
    public static HashMap<String, String> obtainSimpleInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            map.put("VersionName", pi.versionName);
            map.put("VersionCode", "" + pi.versionCode);
            map.put("RELEASE", "" + Build.VERSION.RELEASE);
            map.put("MODEL", "" + Build.MODEL);
            map.put("SDK_INT", "" + Build.VERSION.SDK_INT);
            map.put("PRODUCT", "" + Build.PRODUCT);
            map.put("BRAND", "" + Build.BRAND);
            map.put("DISPLAY", "" + Build.DISPLAY);
            map.put("USER", "" + Build.USER);
            map.put("DEVICE", "" + Build.DEVICE);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取当前客户端版本信息
     */
    public static String getAppCurrentVersion(Context context) {
        // Returns "" if any exception is thrown during the lookup; otherwise it returns
        // versionName exactly as PackageManager reports it.
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
