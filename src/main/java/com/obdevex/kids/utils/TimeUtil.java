package com.obdevex.kids.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** First and last second of the given day, "yyyy-MM-dd HH:mm:ss". */
    public static String[] getTodayStartAndEndTime(Date date) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        return new String[]{day + " 00:00:00", day + " 23:59:59"};
    }
}
