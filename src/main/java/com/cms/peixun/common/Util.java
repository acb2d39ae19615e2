package com.cms.peixun.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.meeting.ChinaMeetingHot;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserCourseModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.bean.user.UserInfo;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Shared helpers: sizes, money and number text, dates and times as the server writes them,
 * dp/px, soft keyboard, HTML text, images and attachments, state labels.
 * Server times come as "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-ddTHH:mm:ss.fff",
 * "yyyy-MM-dd" or "yyyy年MM月dd日"; {@link #parseDate(String)} reads all of them.
 */
public class Util {

    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PARSE_PATTERNS = {PATTERN_SECOND, PATTERN_MINUTE, PATTERN_DATE, "yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日"};
    private static final Random random = new Random();

    // ---- text ----

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when text contains part, e.g. a multiple-choice solution "ACD" contains "C". */
    public static boolean getIndexOf(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** Removes HTML tags, keeping the text between them. */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        String s = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
        s = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE).matcher(s).replaceAll("");
        s = s.replaceAll("<[^>]+>", "");
        return s.trim();
    }

    /** Removes HTML tags and entities and blank lines, leaving plain text. */
    public static String deleteAllHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        String s = delHTMLTag(html);
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("&#?\\w+;", "");
        s = s.replaceAll("[ \\t\\x0B\\f\\r]+\\n", "\n").replaceAll("\\n{2,}", "\n");
        return s.trim();
    }

    /** Zero-pads an id to six digits for display after its prefix, e.g. "PX" + "000123". */
    public static String getFormatId(String id) {
        if (id == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = id.length(); i < 6; i++) {
            sb.append('0');
        }
        return sb.append(id).toString();
    }

    /** A fresh random value for the "rnd" request parameter that keeps answers uncached. */
    public static String getRandom() {
        return String.valueOf(random.nextDouble());
    }

    public static int positiveInteger(int value) {
        return Math.abs(value);
    }

    // ---- numbers and money (money arrives in fen, 1/100 yuan) ----

    /** Two decimals, rounded half up: 12.3 gives "12.30". */
    public static String toFixed2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static double toFixed2Double(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Up to two decimals without trailing zeros: 10.0 gives "10", 12.5 gives "12.5". */
    public static String formatDouble(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    /** Money in fen as yuan with two decimals: 1999 gives "19.99". */
    public static String getDecimal2(int fen) {
        return toFixed2(fen / 100.0);
    }

    /** Money in fen as yuan with two decimals. */
    public static String getMoneyDeci2(float fen) {
        return toFixed2(fen / 100.0);
    }

    /** Byte count as text with a unit: 1536 gives "1.50KB". */
    public static String formatFileSize(double bytes) {
        if (bytes < 1024) {
            return formatDouble(bytes) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        do {
            v /= 1024;
            u++;
        } while (v >= 1024 && u < units.length - 1);
        return toFixed2(v) + units[u];
    }

    public static String storageSizeConversion(int bytes) {
        return formatFileSize(bytes);
    }

    // ---- durations ----

    /** Seconds as "HH:mm:ss": 2722 gives "00:45:22". */
    public static String calHMS(int seconds) {
        return calHMS2(true, seconds);
    }

    /**
     * Seconds as a clock: "mm:ss", or "HH:mm:ss" when showHour is set or an hour is reached.
     */
    public static String calHMS2(boolean showHour, int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (showHour || h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Seconds as "mm:ss", minutes not capped at 59. */
    public static String formatDurationMMSS(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as words: 3725 gives "1小时2分5秒", 65 gives "1分5秒". */
    public static String formatSeconds(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append("分");
        }
        return sb.append(s).append("秒").toString();
    }

    /** Minutes as words: "90" gives "1小时30分钟"; text that is not a number is returned as is. */
    public static String formatMinutes(String minutes) {
        if (TextUtils.isEmpty(minutes)) {
            return "0分钟";
        }
        int total;
        try {
            total = (int) Math.round(Double.parseDouble(minutes.trim()));
        } catch (NumberFormatException e) {
            return minutes;
        }
        int h = total / 60, m = total % 60;
        if (h == 0) {
            return m + "分钟";
        }
        return m == 0 ? h + "小时" : h + "小时" + m + "分钟";
    }

    /** Length of an audio or video file in milliseconds, 0 when it cannot be read. */
    public static long getMediaMataTime(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- dates ----

    /** Reads a server date/time in any of its forms; null when it is none of them. */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String s = text.trim().replace('T', ' ').replace('/', '-');
        int dot = s.indexOf('.', 10);
        if (dot > 0) {
            s = s.substring(0, dot);
        }
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static String reformat(String text, String pattern) {
        Date d = parseDate(text);
        if (d == null) {
            return text == null ? "" : text;
        }
        return format(d, pattern);
    }

    public static String getDateToday() {
        return format(new Date(), PATTERN_DATE);
    }

    public static String getDateMinuteToday() {
        return format(new Date(), PATTERN_MINUTE);
    }

    public static String getDateSecondsToday() {
        return format(new Date(), PATTERN_SECOND);
    }

    public static String getTimeToday() {
        return format(new Date(), PATTERN_SECOND);
    }

    public static String getCurrentDateStr() {
        return format(new Date(), PATTERN_SECOND);
    }

    /** The date a week before today, "yyyy-MM-dd". */
    public static String getDateBefore() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        return format(c.getTime(), PATTERN_DATE);
    }

    public static String getDate(Calendar calendar) {
        return format(calendar.getTime(), PATTERN_DATE);
    }

    /** "yyyy-MM-dd" to a Calendar; today when the text is not a date. */
    public static Calendar str2Calender(String date) {
        Calendar c = Calendar.getInstance();
        Date d = parseDate(date);
        if (d != null) {
            c.setTime(d);
        }
        return c;
    }

    /** "yyyy年MM月dd日" to the calendar's day key "yyyy.M.d" (no zero padding). */
    public static String changeDateFormat(String date) {
        return reformat(date, "yyyy.M.d");
    }

    /** Server time as "yyyy-MM-dd HH:mm:ss" (withSeconds) or "yyyy-MM-dd HH:mm". */
    public static String formatTimeToSeconds(String time, boolean withSeconds) {
        return reformat(time, withSeconds ? PATTERN_SECOND : PATTERN_MINUTE);
    }

    /** Server time as "yyyy-MM-dd HH:mm". */
    public static String getDataStr(String time) {
        return reformat(time, PATTERN_MINUTE);
    }

    /** Server time as its date, "yyyy-MM-dd". */
    public static String getDataStr2(String time) {
        return reformat(time, PATTERN_DATE);
    }

    /** Server time in ms since 1970; 0 when it cannot be read. */
    public static long getDataLong(String time) {
        Date d = parseDate(time);
        return d == null ? 0 : d.getTime();
    }

    public static long getDateStr2Long(String time) {
        return getDataLong(time);
    }

    /** Day of the week of a date, "星期一" to "星期日"; "" when it is not a date. */
    public static String getWeek(String date) {
        Date d = parseDate(date);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return names[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A list time: today "HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd"; empty gives
     * emptyText.
     */
    public static String showTime(String time, String emptyText) {
        Date d = parseDate(time);
        if (d == null) {
            return TextUtils.isEmpty(time) ? emptyText : time;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return format(d, "HH:mm");
            }
            return format(d, "MM-dd HH:mm");
        }
        return format(d, PATTERN_DATE);
    }

    /** True when first is earlier than second (or equal, with orEqual). False if either is no date. */
    public static boolean compareDate(String first, String second, boolean orEqual) {
        Date a = parseDate(first), b = parseDate(second);
        if (a == null || b == null) {
            return false;
        }
        int c = a.compareTo(b);
        return c < 0 || (orEqual && c == 0);
    }

    /** True when the first time is earlier than the second. */
    public static boolean compareTime(String first, String second) {
        return compareDate(first, second, false);
    }

    /** True when the first time is earlier than the second, to the second. */
    public static boolean compareTimeSecond(String first, String second) {
        return compareDate(first, second, false);
    }

    /** Where now stands in a period: 1 before its start, 2 within it, 3 after its end, 0 no dates. */
    public static int compareTime2(String start, String end) {
        Date s = parseDate(start), e = parseDate(end);
        if (s == null || e == null) {
            return 0;
        }
        Date now = new Date();
        if (now.before(s)) {
            return 1;
        }
        return now.after(e) ? 3 : 2;
    }

    /** Minutes from start to end. */
    public static long getPoorMinutes(String start, String end) {
        return (getDataLong(end) - getDataLong(start)) / 60000;
    }

    /**
     * A plan's state by today's date against its period, as JSON {"state", "stateText"}:
     * 1 未开始, 2 进行中, 3 已结束. "" when a date cannot be read.
     */
    public static String getState(String beginTime, String endTime) {
        Date begin = parseDate(beginTime), end = parseDate(endTime);
        if (begin == null || end == null) {
            return "";
        }
        Date today = parseDate(getDateToday());
        Date beginDay = parseDate(format(begin, PATTERN_DATE));
        Date endDay = parseDate(format(end, PATTERN_DATE));
        int state;
        String text;
        if (today.before(beginDay)) {
            state = 1;
            text = "未开始";
        } else if (today.after(endDay)) {
            state = 3;
            text = "已结束";
        } else {
            state = 2;
            text = "进行中";
        }
        JSONObject o = new JSONObject();
        o.put("state", state);
        o.put("stateText", text);
        return o.toJSONString();
    }

    /** State of a meeting promotion from its audit status and period. */
    public static String getMeetingExtendState(ChinaMeetingHot hot) {
        int status = compareTime2(hot.StartTime, hot.EndTime);
        if (hot.AuditStatus == 1) {
            return status == 1 ? "未开始" : status == 2 ? "推广中" : status == 3 ? "已过期" : "已审核";
        }
        if (hot.AuditStatus == 0) {
            return status == 3 ? "已过期" : "待审核";
        }
        return "已拒绝";
    }

    // ---- labels and colours ----

    /** Label of a course type: 0 live now, 1 video live, 2 video on demand, 3 audio live, 4 audio on demand, 5 library. */
    public static String getLectureState(int type) {
        switch (type) {
            case 0: return "直播中";
            case 1: return "视频直播";
            case 2: return "视频点播";
            case 3: return "音频直播";
            case 4: return "音频点播";
            case 5: return "文库";
            default: return "";
        }
    }

    public static String getCourseText(int courseType) {
        return getLectureState(courseType);
    }

    /** Colour key of a course type's label, read by getLectureStateColorInt. */
    public static String getLectureStateColor(int type) {
        switch (type) {
            case 0: return "state-living";
            case 1: return "state-videolive";
            case 2: return "state-videodemand";
            case 3: return "state-audiolive";
            case 4: return "state-audiodemand";
            case 5: return "state-library";
            default: return "state-isend";
        }
    }

    public static int getLectureStateColorInt(Context context, String key) {
        Integer color = LECTURE_COLORS.get(key);
        return color != null ? color : 0xFF999999;
    }

    private static final Map<String, Integer> LECTURE_COLORS = new HashMap<>();
    private static final Map<String, Integer> MANAGE_COLORS = new HashMap<>();

    static {
        LECTURE_COLORS.put("state-living", 0xFFE53935);
        LECTURE_COLORS.put("state-videolive", 0xFFFF8F00);
        LECTURE_COLORS.put("state-videodemand", 0xFF1E88E5);
        LECTURE_COLORS.put("state-audiolive", 0xFF8E24AA);
        LECTURE_COLORS.put("state-audiodemand", 0xFF28B28B);
        LECTURE_COLORS.put("state-library", 0xFF6D4C41);
        LECTURE_COLORS.put("state-isend", 0xFF999999);
        MANAGE_COLORS.put("weikaishi", 0xFFFF8F00);
        MANAGE_COLORS.put("jinxingzhong", 0xFF28B28B);
        MANAGE_COLORS.put("yijieshu", 0xFF999999);
        MANAGE_COLORS.put("chuangjianzhong", 0xFF1E88E5);
        MANAGE_COLORS.put("shenhezhong", 0xFF8E24AA);
        MANAGE_COLORS.put("yiquxiao", 0xFFBDBDBD);
    }

    /** Colour key of a plan state from getState: 1 weikaishi, 2 jinxingzhong, 3 yijieshu. */
    public static String getManageStateColor(int state) {
        switch (state) {
            case 1: return "weikaishi";
            case 2: return "jinxingzhong";
            default: return "yijieshu";
        }
    }

    /** Rounded badge background in the colour of a plan state key. */
    public static Drawable getManagetStateColorDrawable(Context context, String key) {
        Integer color = MANAGE_COLORS.get(key);
        GradientDrawable d = new GradientDrawable();
        d.setColor(color != null ? color : 0xFF999999);
        d.setCornerRadius(dp2px(context, 3));
        return d;
    }

    public static String getMeetingFormat(int format) {
        switch (format) {
            case 1: return "线上";
            case 2: return "线下";
            case 3: return "线下+线上";
            default: return "";
        }
    }

    /** Vocational qualification level: 1 初级工 to 5 高级技师. */
    public static String getPlanProfessionText(int level) {
        switch (level) {
            case 1: return "初级工";
            case 2: return "中级工";
            case 3: return "高级工";
            case 4: return "技师";
            case 5: return "高级技师";
            default: return "";
        }
    }

    /** Small dot telling a user's client type apart; null when offline (0 or less). */
    public static Drawable getClientIcon(Context context, int clientType) {
        if (clientType <= 0) {
            return null;
        }
        int[] colors = {0xFF1E88E5, 0xFF28B28B, 0xFFFF8F00, 0xFF8E24AA};
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(colors[(clientType - 1) % colors.length]);
        int size = dp2px(context, 8);
        d.setSize(size, size);
        return d;
    }

    // ---- styled text ----

    private static void setColored(TextView tv, String... colorAndText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < colorAndText.length; i += 2) {
            String text = colorAndText[i + 1] == null ? "" : TextUtils.htmlEncode(colorAndText[i + 1]);
            sb.append("<font color='").append(colorAndText[i]).append("'>").append(text).append("</font>");
        }
        tv.setText(Html.fromHtml(sb.toString()));
    }

    private static final String BLACK = "#333333", GRAY = "#999999", RED = "#E53935", BLUE = "#1E88E5";

    public static void setTextViewGrayTitleBlackContent(TextView tv, String title, String content) {
        setColored(tv, GRAY, title, BLACK, content);
    }

    public static void setTextViewGrayTitleBlackContent2(TextView tv, String title, String content) {
        setColored(tv, "#666666", title, "#000000", content);
    }

    public static void setTextViewBlackTitleGrayContent(TextView tv, String title, String content) {
        setColored(tv, BLACK, title, GRAY, content);
    }

    public static void setTextViewGrayTitleRedContent(TextView tv, String title, String content) {
        setColored(tv, GRAY, title, RED, content);
    }

    public static void setTextViewGreyTitleBlueContent(TextView tv, String title, String content) {
        setColored(tv, GRAY, title, BLUE, content);
    }

    public static void setTextViewBlackTitleRedContentBlack(TextView tv, String title, String red, String black) {
        setColored(tv, BLACK, title, RED, red, BLACK, black);
    }

    /** A required field's label: a red star before the text. */
    public static void setTextViewWithStar(TextView tv, String title) {
        setColored(tv, RED, "*", BLACK, title);
    }

    // ---- screen ----

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2Pixel(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** True when some part of the view is on screen at this scroll position. */
    public static boolean getLocalVisibleRect(Context context, View view, int scrollY) {
        Rect rect = new Rect();
        return view != null && view.getLocalVisibleRect(rect);
    }

    public static void hideSoftInputWindow(Context context, View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    public static void showSoftInputWindow(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- app ----

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Version code of a downloaded apk file; 0 when it is no apk. */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Cookie domain for the server host the session cookie came from. */
    public static String getDomain(Context context, String host) {
        return host;
    }

    /** File path of a picked file: a file: URI's path or a content: URI's data column; null if none. */
    public static String getPath(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---- images ----

    /** Avatar options: the placeholder of the user's sex for an empty URI and on failure, cached. */
    public static DisplayImageOptions getAvatarOption(int sex) {
        int placeholder = getSexDrawable(BaseApplication.getContext(), sex);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /** Placeholder avatar (mipmap) for a sex: 2 woman, 1 man, else neutral. */
    public static int getSexDrawable(Context context, int sex) {
        return resourceId(context, "mipmap", sex == 2 ? "sex_woman_default" : sex == 1 ? "sex_man_default" : "sex_null");
    }

    /**
     * Id of the app's resource of this type and name (0 when there is none). The placeholder and
     * file-type pictures are found by name so that these helpers do not wait for the art.
     */
    private static int resourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Options showing a plain colour while loading, for an empty URI and on failure. */
    public static DisplayImageOptions getOption(int color) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(color))
                .showImageForEmptyUri(new ColorDrawable(color))
                .showImageOnFail(new ColorDrawable(color))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** A grey copy of the drawable (offline users). */
    public static Drawable convertoGrayImage(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable gray = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        gray.setColorFilter(new ColorMatrixColorFilter(matrix));
        return gray;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        return Base64.encodeToString(bmpToByteArray(bitmap, false), Base64.NO_WRAP);
    }

    /** PNG bytes of the bitmap; the bitmap is recycled afterwards when asked. */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** Base64 of an image file's bytes; "" when it cannot be read. */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(new File(path));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Downloads and decodes an image (off the main thread); null on failure. */
    public Bitmap GetImageInputStream(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A unique transaction id for a WeChat request of this type. */
    public static String buildTransaction(String type) {
        return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    // ---- attachments ----

    private static String bareExt(String ext) {
        if (ext == null) {
            return "";
        }
        String e = ext.trim().toLowerCase(Locale.US);
        return e.startsWith(".") ? e.substring(1) : e;
    }

    /** Kind of an attachment by its extension (with or without the dot): image, video, audio or file. */
    public static String getAttachmentType(String ext) {
        String e = bareExt(ext);
        if (IMAGE_EXTS.contains(e)) {
            return "image";
        }
        if (VIDEO_EXTS.contains(e)) {
            return "video";
        }
        if (AUDIO_EXTS.contains(e)) {
            return "audio";
        }
        return "file";
    }

    /** The address with only its query lowercased: "Img/A.png?type=.PNG" gives "Img/A.png?type=.png". */
    public static String lowerQuery(String url) {
        return url.replaceAll("\\?.*", "") + url.replaceAll("^[^?]*", "").toLowerCase(Locale.getDefault());
    }

    /** Kind of an attachment by the extension at the end of its URL or path. */
    public static String findAttachmentType(String url) {
        if (url == null) {
            return "file";
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? getAttachmentType(path.substring(dot)) : "file";
    }

    private static final List<String> IMAGE_EXTS = Arrays.asList("png", "jpg", "jpeg", "bmp", "gif", "webp");
    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "mpg", "avi", "wmv", "flv", "mov", "m4v");
    private static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "wma", "ogg", "m4a", "wav", "amr", "aac", "3gpp");

    /** Shows the file-type icon of an extension. */
    public static void setAttImage(ImageView imageView, String ext) {
        String e = bareExt(ext);
        String icon;
        if (IMAGE_EXTS.contains(e)) {
            icon = "mos_attach_img";
        } else if (VIDEO_EXTS.contains(e)) {
            icon = "attach_shipin";
        } else if (AUDIO_EXTS.contains(e)) {
            icon = "attach_yuyin";
        } else if (e.equals("doc") || e.equals("docx")) {
            icon = "attach_word";
        } else if (e.equals("xls") || e.equals("xlsx")) {
            icon = "attach_xls";
        } else if (e.equals("ppt") || e.equals("pptx")) {
            icon = "attach_ppt";
        } else if (e.equals("pdf")) {
            icon = "attach_pdf";
        } else if (e.equals("txt")) {
            icon = "attach_txt";
        } else if (e.equals("zip") || e.equals("rar")) {
            icon = "attach_rar";
        } else {
            icon = "attach_file_wenhao";
        }
        imageView.setImageResource(resourceId(imageView.getContext(), "drawable", icon));
    }

    /** Attachments as the server lists them, in the form the attachment adapters show. */
    public static List<AttachmentEntityNew> convertAttachmentEntityNewList(List<AttachmentNewModel> models) {
        List<AttachmentEntityNew> list = new ArrayList<>();
        if (models == null) {
            return list;
        }
        for (AttachmentNewModel m : models) {
            AttachmentEntityNew a = new AttachmentEntityNew();
            a.AttachmentId = m.AttachmentId;
            a.AttachmentFileId = m.Id;
            a.AttachmentFile = m.Name;
            a.AttachmentName = m.Name;
            a.AttachmentFileExt = m.Ext;
            a.AttachmentPath = m.Path;
            a.AttachmentSize = m.Size;
            a.AttachmentOrigin = m.Origin;
            a.CreateTime = m.Time;
            a.UserName = m.User;
            a.AttachmentContentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(bareExt(m.Ext));
            list.add(a);
        }
        return list;
    }

    public static List<AttachmentEntityNew> convertAttachmentEntityList(List<AttachmentNewModel> models) {
        return convertAttachmentEntityNewList(models);
    }

    // ---- models ----

    public static List<UserInfo> getUserInfoList(List<GraduallyUsersEntity> users) {
        List<UserInfo> list = new ArrayList<>();
        if (users == null) {
            return list;
        }
        for (GraduallyUsersEntity u : users) {
            UserInfo info = new UserInfo();
            info.UserId = u.UserId;
            info.UserName = u.UserName;
            info.RealName = u.RealName;
            info.Avatar = u.Avatar;
            info.Sex = u.Sex;
            info.RoleId = u.RoleId;
            info.RoleName = u.RoleName;
            info.DepartName = u.DepartName;
            info.MobilePhone = u.MobilePhone;
            info.MobilePhoneIsPublic = u.MobilePhoneIsPublic;
            info.email = u.Email;
            info.PinYin = u.PinYin;
            info.IsMain = u.IsMain;
            list.add(info);
        }
        return list;
    }

    public static ElectricityPlanLearnCatalogModel convert2ElectricityPlanLearnCatalogModel(ElectricityPlanUserGainModel model) {
        ElectricityPlanLearnCatalogModel catalog = copyByName(model, new ElectricityPlanLearnCatalogModel());
        // The plan exam's question counts are named apart (SetPlan*QuestionNumber).
        catalog.setsinglequestionnumber = model.SetPlanSingleQuestionNumber;
        catalog.setmultiplequestionnumber = model.SetPlanMultipleQuestionNumber;
        catalog.setjudgequestionnumber = model.SetPlanJudgeQuestionNumber;
        return catalog;
    }

    public static ElectricityPlanLearnCatalogModel convert2ElectricityPlanLearnCatalogModel(ElectricityPlanUserCourseModel model) {
        return copyByName(model, new ElectricityPlanLearnCatalogModel());
    }

    /**
     * Copies public fields whose names match regardless of case (an exact match first), such as
     * LearnDuration into learnduration; numbers are converted between their types.
     */
    private static <T> T copyByName(Object from, T to) {
        if (from == null) {
            return to;
        }
        Field[] source = from.getClass().getFields();
        for (Field target : to.getClass().getFields()) {
            if (Modifier.isStatic(target.getModifiers()) || Modifier.isFinal(target.getModifiers())) {
                continue;
            }
            Field match = null;
            for (Field f : source) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equals(target.getName())) {
                    match = f;
                }
            }
            if (match == null) {
                for (Field f : source) {
                    if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(target.getName())) {
                        match = f;
                        break;
                    }
                }
            }
            if (match == null) {
                continue;
            }
            try {
                Object value = match.get(from);
                Class<?> t = target.getType();
                if (value instanceof Number && t.isPrimitive()) {
                    Number n = (Number) value;
                    if (t == int.class) target.setInt(to, n.intValue());
                    else if (t == long.class) target.setLong(to, n.longValue());
                    else if (t == double.class) target.setDouble(to, n.doubleValue());
                    else if (t == float.class) target.setFloat(to, n.floatValue());
                    else if (t == short.class) target.setShort(to, n.shortValue());
                } else if (value == null ? !t.isPrimitive() : t.isInstance(value) || (t.isPrimitive() && !(value instanceof Number))) {
                    if (t == String.class && value != null && !(value instanceof String)) {
                        target.set(to, String.valueOf(value));
                    } else {
                        target.set(to, value);
                    }
                } else if (t == String.class) {
                    target.set(to, String.valueOf(value));
                }
            } catch (Exception ignored) {
                // a field of another kind under the same name is left unset
            }
        }
        return to;
    }
}
