/*
 * Reports whether the context's current configuration is landscape, read anew on each call.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Small helpers of the recording screens.
 */
public class MiscUtils {

    public static boolean isOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
