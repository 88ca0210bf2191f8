/*
 * Formats dates and times by user choices stored in the MobileTimeTec preferences: the time key
 * picks 24-hour output when it equals "true" and 12-hour otherwise, and the date key picks one of
 * three field orders. It also rebuilds the server's clock as a Date from the stored
 * currentserverdatetime and timezone values. Every method is static and reads one static
 * SharedPreferences that only the constructor assigns, so an instance must be built before any of
 * them is called, and each later construction replaces that reference.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtil {

    /**
     * Day names (EEE) and the AM/PM marker follow the device's default locale.
     */
    public static final SimpleDateFormat dateFormatMdy = new SimpleDateFormat("EEE, MM/dd/yyyy");
    public static final SimpleDateFormat dateFormatDmy = new SimpleDateFormat("EEE, dd/MM/yyyy");
    public static final SimpleDateFormat dateFormatYmd = new SimpleDateFormat("EEE, yyyy/MM/dd");
    public static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm");

    private static SharedPreferences prefs;

    public DateFormatUtil(Context context) {
        context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
    }

    /**
     * In 12-hour mode the marker comes first, e.g. 14:05 becomes "PM 02:05"; a lower-case am or
     * pm, when the locale produces one, is upper-cased.
     */
    public static String formatClockTime(Date date) {
        String clockTime = null;
        if (prefs.getString("time", "").equals("true")) {
            timeFormat24.format(date);
            clockTime = timeFormat24.format(date);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("a hh:mm");
            timeFormat.format(date);
            if (timeFormat.format(date).contains("am")) {
                clockTime = timeFormat.format(date).replace("am", "AM");
            } else if (timeFormat.format(date).contains("pm")) {
                clockTime = timeFormat.format(date).replace("pm", "PM");
            } else {
                clockTime = timeFormat.format(date);
            }
        }
        return clockTime;
    }

    public static String formatDate(Date date) {
        // "0", "1" or "2" select weekday plus MM/dd/yyyy, dd/MM/yyyy or yyyy/MM/dd; a missing key
        // counts as 0, any other number returns null, and non-numeric text throws
        // NumberFormatException.
        int d = Integer.parseInt(prefs.getString("date", "0"));
        switch (d) {
            case 0:
                dateFormatMdy.format(date);
                return dateFormatMdy.format(date);
            case 1:
                dateFormatDmy.format(date);
                return dateFormatDmy.format(date);
            case 2:
                dateFormatYmd.format(date);
                return dateFormatYmd.format(date);
        }
        return null;
    }


    /**
     * Like formatClockTime but with the marker after the time, e.g. 14:05 gives "02:05 PM" in
     * 12-hour mode and "14:05" in 24-hour mode.
     */
    public static String formatAmPm(Date args) {
        if (prefs.getString("time", "").equals("true")) {
            timeFormat24.format(args);
            return timeFormat24.format(args);
        } else {
            timeFormat12.format(args);
            if (timeFormat12.format(args).contains("am")) {
                return timeFormat12.format(args).replace("am", "AM");
            } else if (timeFormat12.format(args).contains("pm")) {
                return timeFormat12.format(args).replace("pm", "PM");
            } else {
                return timeFormat12.format(args);
            }
        }
    }

    // Shifts the stored server time back by the stored timezone offset and reads the result as UTC.
    // Without a readable server time it gives the device's time, as MainActivity's clock does.
    public static Date getServerDateTime() {
        // Parsed in the device's default time zone, so the stored text is handled as a plain
        // wall-clock reading.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String serverDateTim = prefs.getString("currentserverdatetime", "");
        Date serverDateTime = null;
        try {
            serverDateTime = serverDateFormat.parse(serverDateTim);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }

        String timezone = prefs.getString("timezone", "");
        // timezone may be stored as "+05:30" or "UTC+05:30"; both become "UTC+05:30".
        if (!timezone.contains("UTC")) {
            timezone = "UTC" + timezone;
        }

        int offsetInHour = 0, offsetInMinute = 0;
        try {
            // Characters 3 to 5 are the signed hour, e.g. "+05" gives 5 and "-03" gives -3; with
            // an empty timezone the text is just "UTC", the substring throws and the offset stays
            // 0.
            offsetInHour = Integer.parseInt(timezone.substring(3, 6));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {

        }
        try {
            // Characters 7 and 8 are the minutes, given the sign at index 3, so "UTC-03:30" gives
            // -30; a missing minute part leaves 0.
            offsetInMinute = Integer.parseInt(timezone.substring(7, 9)) * (timezone.charAt(3) == '-' ? -1 : 1);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {

        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(serverDateTime);
        // Subtracting the offset gives UTC wall-clock time, e.g. 14:00 at UTC+05:30 becomes 08:30,
        // and at UTC-03:30 it becomes 17:30.
        cal.add(Calendar.HOUR, -offsetInHour);
        cal.add(Calendar.MINUTE, -offsetInMinute);

        String convertTime = serverDateFormat.format(cal.getTime());
        // The shifted text is reparsed as UTC, so the returned Date is the instant whose UTC
        // reading equals it.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = serverDateFormat.parse(convertTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
