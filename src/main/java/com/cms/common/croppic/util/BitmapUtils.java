package com.cms.common.croppic.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Helpers for the pictures handed to the crop screen.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The angle (0, 90, 180 or 270) by which the camera turned the picture at path, read from its
     * EXIF orientation; the picture must be rotated by this much clockwise to stand upright. 0
     * when the file cannot be read or has no orientation.
     */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
