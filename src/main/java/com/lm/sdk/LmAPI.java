// The full SDK entry point; only its set-up check is used here.
package com.lm.sdk;

public class LmAPI extends BaseLmAPi {

    public static boolean isInit() {
        return mApplication != null;
    }
}
