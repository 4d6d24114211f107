/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern; the default pattern gives
 * second precision.
 */
package com.iqiyi.vr.assistant.file.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static String DEFAULT_TIME_TYPE = "yyyy-MM-dd HH:mm:ss";

    public static String normalizeTime(String format, long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }
}
