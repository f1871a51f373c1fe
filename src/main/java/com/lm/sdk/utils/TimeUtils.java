// Time values for ring commands, date parsing and the daily sleep window.
package com.lm.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final String YYYY_MM_DD_2 = "yyyy-MM-dd";

    private static final long HOUR = 3600_000L;

    /**
     * Seconds bounding the night that ends on the day starting at {@code dayStartMillis}: from
     * 18:00 the evening before to 18:00 that day, so that the day's naps fall in it too.
     */
    public static long[] getDaySleepBeginAndEndTime(long dayStartMillis) {
        return new long[]{(dayStartMillis - 6 * HOUR) / 1000, (dayStartMillis + 18 * HOUR) / 1000};
    }

    /** Now as local wall-clock time: UTC milliseconds plus this zone's offset. */
    public static long getTimeWithZone() {
        long now = System.currentTimeMillis();
        return now + TimeZone.getDefault().getOffset(now);
    }

    /** This zone's current offset from UTC in whole hours. */
    public static byte getTimeZone() {
        return (byte) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / HOUR);
    }

    /** A {@link #YYYY_MM_DD_2} date in this zone, or -1 if it does not parse. */
    public static long string2Milliseconds(String time) {
        return parse(time, YYYY_MM_DD_2, TimeZone.getDefault());
    }

    /** {@code time} in {@code pattern} at UTC+{@code zoneHours}, or -1 if it does not parse. */
    public static long string2Milliseconds(String time, String pattern, int zoneHours) {
        return parse(time, pattern, TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", zoneHours)));
    }

    private static long parse(String time, String pattern, TimeZone zone) {
        if (time == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
