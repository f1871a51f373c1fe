// Turns a short run of bytes from a ring frame into an int.
package com.lm.sdk.utils;

public class BitOperator {

    /** The first bytes of {@code bytes} (up to 4), low byte first. */
    public int byteToInteger(byte[] bytes) {
        return ByteKit.getInstance().parseIntFromBytes(bytes, 0, Math.min(bytes.length, 4));
    }
}
