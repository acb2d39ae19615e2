/*
 * Produces a per-device identifier that survives across calls. An IMEI value cached in system
 * settings drives the lookup: the id is read from a fixed settings key, then from a key hashed
 * from the IMEI, then from an AES-encrypted, Base64 file under the app's temp root, and whichever
 * source has it is copied into the stores that lack it. If no source holds one, a new id hashed
 * from the IMEI and a random UUID is written to all three. When system settings cannot be written,
 * an MD5 of the Android ID is returned and nothing is stored.
 */
package com.cms.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cms.common.security.AESUtil;
import com.cms.common.security.Base64Util;
import com.cms.common.security.MD5Util;
import com.cms.peixun.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public final class DeviceId {
    private static final String KEY_DEVICE_ID = "com.mos.deviceid";
    private static final String AES_KEY = "YOUR_AES_KEY_16B";//16位
    private final static String EXT_FILE = "/.cuid";

    /**
     * Pairs the IMEI value with whether reading and writing system settings succeeded; getDeviceId
     * uses the flag to choose its path.
     */
    static final class IMEIInfo {
        private static final String KEY_IMEI = "mos_settting_i";

        public final String IMEI;
        public final boolean CAN_READ_AND_WRITE_SYSTEM_SETTING;

        /**
         * Reads the cached value and computes and stores it when empty. If that throws, it retries
         * the write once; if the retry also throws, it returns the computed value with the flag
         * set to false.
         */
        static IMEIInfo getIMEIInfo(Context context) {

            String imei = "";

            try {
                imei = Settings.System.getString(context.getContentResolver(), KEY_IMEI);
                if (TextUtils.isEmpty(imei)) {
                    imei = getIMEI(context, "");
                    Settings.System.putString(context.getContentResolver(), KEY_IMEI, imei);
                }
                return new IMEIInfo(imei, true);

            } catch (Exception e) {
                try {
                    if (TextUtils.isEmpty(imei)) {
                        imei = getIMEI(context, "");
                    }
                    Settings.System.putString(context.getContentResolver(), KEY_IMEI, imei);
                    return new IMEIInfo(imei, true);

                } catch (Exception e1) {
                    if (TextUtils.isEmpty(imei)) {
                        imei = getIMEI(context, "");
                    }
                    // 获取失败
                    return new IMEIInfo(imei, false);
                }
            }
        }

        public static String getIMEI(Context context, String imei) {
            return "defaultIMEI";

        }

        private IMEIInfo(String imeiStr, boolean canReadAndWrite) {
            IMEI = imeiStr;
            CAN_READ_AND_WRITE_SYSTEM_SETTING = canReadAndWrite;
        }
    }

    private static void checkPermission(Context context, String str){
        context.checkCallingOrSelfPermission(str);
    }

    /**
     * Returns "" rather than null, so callers that concatenate get "com.cms" instead of
     * "com.cmsnull".
     */
    public static String getAndroidId(Context context){
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidID)){
            androidID = "";
        }

        return androidID;
    }

    /**
     * 获取设备标识，依次从系统设置、外部文件读取，都没有时生成新的并保存
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {

        checkPermission(context, "android.permission.WRITE_SETTINGS");
        checkPermission(context, "android.permission.READ_PHONE_STATE");
        checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");

        IMEIInfo imeiInfo = IMEIInfo.getIMEIInfo(context);

        // Without settings access the id rests on the Android ID alone, so it stays the same
        // between calls without any storage.
        if (!imeiInfo.CAN_READ_AND_WRITE_SYSTEM_SETTING) {
            return MD5Util.toMd5(("com.cms" + getAndroidId(context)).getBytes(), true);
        }

        String imei = imeiInfo.IMEI;

        String mosDeviceId = Settings.System.getString(context.getContentResolver(), KEY_DEVICE_ID);

        // Per-IMEI settings key, used both to find an id stored under it and to store new ones.
        String deviceKey = MD5Util.toMd5(("com.cms" + imei).getBytes(), true);

        if (TextUtils.isEmpty(mosDeviceId)) {
            mosDeviceId = Settings.System.getString(context.getContentResolver(), deviceKey);
            // 将旧键下的设备标识迁移到新键并写入外部文件
            if (!TextUtils.isEmpty(mosDeviceId)) {
                Settings.System.putString(context.getContentResolver(), KEY_DEVICE_ID, mosDeviceId);
                setExternalDeviceId(imei, mosDeviceId);
            }
        }

        // An id restored from the file is written back under both keys, so the next call finds it
        // at the first settings read.
        if (TextUtils.isEmpty(mosDeviceId)) {
            mosDeviceId = getExternalDeviceId(imei);
            if (!TextUtils.isEmpty(mosDeviceId)) {
                Settings.System.putString(context.getContentResolver(), deviceKey, mosDeviceId);
                Settings.System.putString(context.getContentResolver(),
                        KEY_DEVICE_ID, mosDeviceId);
            }
        }

        if (!TextUtils.isEmpty(mosDeviceId)) {
            return mosDeviceId;
        }

        // The random UUID makes each newly generated id distinct even for equal IMEIs; it is saved
        // to both keys and the file before being returned.
        mosDeviceId = MD5Util.toMd5((imei + UUID.randomUUID().toString()).getBytes(), true);

        Settings.System.putString(context.getContentResolver(), deviceKey, mosDeviceId);
        Settings.System.putString(context.getContentResolver(), KEY_DEVICE_ID, mosDeviceId);
        setExternalDeviceId(imei, mosDeviceId);

        return mosDeviceId;
    }

    /**
     * Rejoins the file's lines with CRLF, Base64-decodes and AES-decrypts them into
     * "imei=deviceId", and returns the id only when the text splits into exactly two parts whose
     * left side equals imei. A missing file, undecodable data or a different IMEI yields "".
     */
    private static String getExternalDeviceId(String imei) {
        String deviceId = "";

        File externalConfigFile = new File(BaseApplication.getTempRootDir(), EXT_FILE);

        try {
            BufferedReader br = new BufferedReader(new FileReader(externalConfigFile));
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str);
                sb.append("\r\n");
            }
            br.close();
            byte[] decoded = Base64Util.decode(sb.toString().getBytes());
            String values = new String(AESUtil.decrypt(AES_KEY, AES_KEY, decoded));
            // An id that itself contains "=" splits into more than two parts and is rejected.
            String[] kvs = values.split("=");
            // 防止串改器具信息
            if (kvs != null && kvs.length == 2 && imei.equals(kvs[0])) {
                deviceId = kvs[1];
            }
        } catch (Exception ignored) {
        }

        return deviceId;
    }

    /**
     * Goes through getIMEIInfo, so it may also write the IMEI into system settings.
     */
    public static String getIMEI(Context context) {
        return IMEIInfo.getIMEIInfo(context).IMEI;
    }

    /**
     * Does nothing for an empty imei, so no file is written without a value to match on read.
     * Otherwise it creates the parent directories and overwrites the file; write failures are
     * ignored.
     */
    private static void setExternalDeviceId(String imei, String deviceId) {
        if (!TextUtils.isEmpty(imei)) {
            StringBuilder sb = new StringBuilder();
            sb.append(imei).append("=").append(deviceId);

            File externalConfigFile = new File(BaseApplication.getTempRootDir(), EXT_FILE);
            try {
                new File(externalConfigFile.getParent()).mkdirs();
                FileWriter fw = new FileWriter(externalConfigFile, false);


                byte[] encode = Base64Util.encode(AESUtil.encrypt(AES_KEY, AES_KEY, sb.toString().getBytes()));
                // The Base64 text is what getExternalDeviceId later reads back and decodes.
                String aes = new String(encode,"UTF-8");
                fw.write(aes);
                fw.flush();
                fw.close();
            } catch (Exception ignored) {
            }
        }
    }


}
