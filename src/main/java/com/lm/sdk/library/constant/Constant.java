// Keys of the SDK's stored settings.
package com.lm.sdk.library.constant;

public class Constant {

    /** Preference key of the web service token. */
    public static final String TOKEN = "token";
}
