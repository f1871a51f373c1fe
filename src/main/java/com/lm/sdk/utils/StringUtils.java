// String checks.
package com.lm.sdk.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        // Null and the zero-length string both count as empty; whitespace does not.
        return text == null || text.isEmpty();
    }
}
