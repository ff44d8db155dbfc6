/*
 * Converts server strings for display: strips HTML, turns Unix-second text into local date
 * strings, parses integers with a -1 fallback, and checks email syntax.
 */
package cn.com.elrotor.cs.utils;

import android.text.Html;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Formats server values for display. Times are Unix seconds given as text.
 */
public class StringFormatters {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String unescapeHTML(String s) {
        if (s == null) {
            return null;
        }
        return Html.fromHtml(s).toString();
    }

    public static String getTimeString(String seconds) {
        return format(seconds, "MM-dd HH:mm");
    }

    public static String getAllTimeString(String seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    private static String format(String seconds, String pattern) {
        try {
            // Seconds are scaled to milliseconds and shown in the default time zone, so 60 is one
            // minute past the epoch.
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            // Null or non-numeric text comes back as given.
            return seconds;
        }
    }

    /** The number the text holds, or -1 for text that is no number. */
    public static int str2int(String s) {
        try {
            // Whitespace is trimmed first, so " 12 " gives 12; null, or a value beyond int range,
            // falls to -1.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean validEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }
}
