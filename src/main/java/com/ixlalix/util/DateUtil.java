/*
 * Works with weekdays numbered 0 for Sunday through 6, in the default locale: short day names, a
 * week of days starting today, dd/MM date strings, and a Date some days ahead at a 12-hour clock
 * time.
 */
package com.ixlalix.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for dates.
 */
public class DateUtil {

    public static final byte DAYS = 7;

    private static String getDay(int day) {
        // The short weekday names start at index 1 for Sunday, so day 0 maps to index 1.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[day + 1];
    }

    public static String getDayInitial(int day) {
        return getDay(day).substring(0, 1);
    }

    public static String buildDaysList(List<Integer> days) {
        String list = "";
        for (int day : days) {
            list += getDay(day) + " ";
        }
        return list;
    }

    public static List<Byte> daysWithOffset() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Today's day number: on a Wednesday the offset is 3, which gives the days 3, 4, 5, 6, 0,
        // 1, 2.
        int offset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        List<Byte> days = new ArrayList<Byte>();
        for (byte i = 0; i < DAYS; i++) {
            days.add((byte) ((i + offset) % DAYS));
        }
        return days;
    }

    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM");
        return format.format(cal.getTime());
    }

    public static String getNextWeekDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM");
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Six days ahead, so today and this date bound a seven-day span.
        cal.add(Calendar.DAY_OF_WEEK, 6);
        return format.format(cal.getTime());
    }

    /**
     * day is the number of days from today, and hour is on a 12-hour clock: 12 am is midnight and
     * 12 pm is noon.
     */
    public static Date getDate(int day, int hour, int minute, boolean pm) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.add(Calendar.DAY_OF_WEEK, day);
        // For example, 12 am gives hour 0, 12 pm gives 12, and 7 pm gives 19.
        cal.set(Calendar.HOUR_OF_DAY, pm ? hour % 12 + 12 : hour % 12);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

}
