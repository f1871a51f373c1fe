// Date text for SDK logs.
package com.lm.sdk.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Today in this zone, as yyyy-MM-dd. */
    public static String getCurrentDay() {
        return longToString(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** {@code millis} in this zone, formatted with {@code pattern}. */
    public static String longToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
