package com.pelvedor.timetecandroid.object.Profile;

import java.util.Calendar;

/**
 * The date and time a date or time picker opens at: now.
 */
public class DateTimeDefaults {

    private final Calendar calendar = Calendar.getInstance();

    public int getYear() { return calendar.get(Calendar.YEAR); }
    public int getMonth() { return calendar.get(Calendar.MONTH); }
    public int getDay() { return calendar.get(Calendar.DAY_OF_MONTH); }
    public int getHour() { return calendar.get(Calendar.HOUR_OF_DAY); }
    public int getMinute() { return calendar.get(Calendar.MINUTE); }
}
