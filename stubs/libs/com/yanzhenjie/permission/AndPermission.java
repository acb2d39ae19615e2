package com.yanzhenjie.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Stand-in for the AndPermission fork's entry point, over Android's own runtime permission API
 * (ContextCompat.checkSelfPermission, Fragment.requestPermissions).
 */
public final class AndPermission {
    private AndPermission() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** True when every permission of every group is granted. */
    public static boolean hasPermissions(Context context, List<String[]> groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A dialog that sends the user to this app's page in the system settings. */
    public static SettingDialog defaultSettingDialog(Context context, int requestCode) {
        return new SettingDialog(context, requestCode);
    }
}
