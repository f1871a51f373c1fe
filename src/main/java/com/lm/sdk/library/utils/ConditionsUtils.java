// Gives the SDK's library layer its context.
package com.lm.sdk.library.utils;

import android.content.Context;

import com.lm.sdk.library.LmLibrary;

public class ConditionsUtils {

    /** The application given to LmLibrary.init, or null before it. */
    public static Context getContext() {
        return LmLibrary.getApplication();
    }
}
