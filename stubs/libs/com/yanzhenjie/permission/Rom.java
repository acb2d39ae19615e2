package com.yanzhenjie.permission;

import android.os.Build;

/**
 * Stand-in for the AndPermission fork's Rom: tells MIUI (Xiaomi) and Vivo devices apart by the
 * maker Build reports, as their ROMs answer runtime permission checks unreliably.
 */
public final class Rom {
    private Rom() {
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
