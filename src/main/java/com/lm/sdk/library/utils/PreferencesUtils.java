// The SDK's stored settings (shared preferences of the application given to LmLibrary.init).
package com.lm.sdk.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static final String NAME = "YtFrame";

    /** The stored value, or null if there is none. */
    public static String getString(String key) {
        return getString(key, null);
    }

    /** The stored value, or {@code defaultValue} if there is none or the SDK is not set up. */
    public static String getString(String key, String defaultValue) {
        Context context = ConditionsUtils.getContext();
        if (context == null) {
            return defaultValue;
        }
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        Context context = ConditionsUtils.getContext();
        if (context == null) {
            throw new IllegalStateException("LmAPILite.init has not been called");
        }
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
