// SDK debug log, written while LmAPILite.setDebug(true) is in force.
package com.lm.sdk.utils;

import android.util.Log;

import com.lm.sdk.LmAPILite;

public class Logger {

    public static void show(String tag, String message) {
        if (LmAPILite.isShowLog) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
