/*
 * Static helpers that turn date text or a Calendar into yyyy-MM-dd text, and that turn a
 * /Date(millis)/ string into a Calendar in the default time zone.
 */
package com.cms.peixun.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String convertYMDHMS2YMD(String strDate)
    {
        // Null and empty input both return "" without attempting a parse.
        if(TextUtils.isEmpty(strDate)){
            return "";
        }

        String sDate = "";
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
            Date date = formatter.parse(strDate);


            SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd");
            // The day is wrapped in parentheses, so "2014-08-14 10:30:00" gives "(2014-08-14)";
            // input that fails to parse returns the initial "".
            sDate = "(" + dayFormatter.format(date) + ")";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return sDate;
    }

    public static String getDateYMD(Calendar date){
        if(date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        return formatter.format(date.getTime());
    }

    /** 将/Date(1408013854000)/类型的时间字符串转为Calendar
     */
    public static Calendar jsDate2Calendar(String date){
        // This strips every '/', 'D', 'a', 't', 'e', '(' and ')' character, so
        // "/Date(1408013854000)/" becomes "1408013854000"; null input or any other leftover
        // character makes the next line throw.
        date = date.replaceAll("[/Date)(]","");
        long longTimes = Long.parseLong(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTimes);
        return calendar;
    }
}
