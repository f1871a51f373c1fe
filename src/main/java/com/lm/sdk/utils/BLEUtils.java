// State of the ring link shared across the SDK: the ring's address, readiness and firmware upgrade.
package com.lm.sdk.utils;

public class BLEUtils {

    /** Address of the connected ring, set by the ring link. */
    public static String mac;

    private static volatile boolean getToken;
    private static volatile boolean upgrade;

    /** True while the ring link is connected and ready for commands. */
    public static boolean isGetToken() {
        return getToken;
    }

    public static void setGetToken(boolean ready) {
        getToken = ready;
    }

    /** True while a firmware upgrade owns the ring. */
    public static boolean isUpgrade() {
        return upgrade;
    }

    public static void setUpgrade(boolean upgrading) {
        upgrade = upgrading;
    }
}
