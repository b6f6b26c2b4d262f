package com.ixdelin.mobile.module.common.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Dates as the errand screens show them, in the device's time zone.
 */
public class DateUtils {
    /**
     * One calendar day. Days around a daylight-saving change are an hour shorter or longer, so day
     * counts below are rounded.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int SLOT_MINUTES = 15;

    public static String formatDateMinute(Date date) {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static String formatHourMinute(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 今天, 明天 or 后天 for the next days, the month and day otherwise.
     */
    public static String formatDayLabel(Date date) {
        // Compares midnights, not instants, so 23:59 today and 00:01 tomorrow are one day apart.
        // Past days fall through to the month and day.
        long days = Math.round((startOfDay(date.getTime()) - startOfDay(System.currentTimeMillis())) / (double) DAY_MS);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == 2) {
            return "后天";
        }
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
    }

    public static String formatDayTime(long time) {
        // No separator, e.g. 明天 and 09:30 read as 明天09:30.
        return formatDayLabel(new Date(time)).concat(formatHourMinute(time));
    }

    /**
     * Seconds since midnight as HH:mm, e.g. 79200 as 22:00.
     */
    public static String formatDuration(long seconds) {
        // Does not wrap at 24 hours: 90000 gives 25:00.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /**
     * The first quarter hour after now.
     */
    public static Date getNextTimeSlot() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Always strictly after now: 10:15 gives 10:30. Minute 60 rolls into the next hour, e.g.
        // 10:50 gives 11:00.
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / SLOT_MINUTES + 1) * SLOT_MINUTES);
        return calendar.getTime();
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date getDayEnd(Date date) {
        // Next midnight minus one millisecond.
        return new Date(startOfDay(date.getTime()) + DAY_MS - 1);
    }

    /**
     * The times from one date to another in steps, grouped by day: one map per day, keyed by its
     * label, in order.
     */
    public static ArrayList<HashMap<String, List<Long>>> splitTimeSlots(Date from, Date to, long stepMs) {
        ArrayList<HashMap<String, List<Long>>> days = new ArrayList<>();
        String currentDay = null;
        List<Long> times = null;
        // Includes to itself. A from after to gives an empty list. stepMs must be positive, or the
        // loop never ends.
        for (long time = from.getTime(); time <= to.getTime(); time += stepMs) {
            String day = formatDayLabel(new Date(time));
            // A new map starts whenever the label differs from the previous time's, so each map
            // holds one run of consecutive times.
            if (!day.equals(currentDay)) {
                currentDay = day;
                times = new ArrayList<>();
                HashMap<String, List<Long>> map = new HashMap<>();
                map.put(day, times);
                days.add(map);
            }
            times.add(time);
        }
        return days;
    }

    private static long startOfDay(long time) {
        // Uses the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
