// Reads unsigned little-endian numbers out of ring frames.
package com.lm.sdk.utils;

public class ByteKit {

    private static final ByteKit INSTANCE = new ByteKit();

    public static ByteKit getInstance() {
        return INSTANCE;
    }

    /** The {@code length} bytes (at most 4) at {@code offset}, low byte first. */
    public int parseIntFromBytes(byte[] bytes, int offset, int length) {
        if (length > 4) {
            throw new IllegalArgumentException("an int holds at most 4 bytes: " + length);
        }
        return (int) parseLongFromBytes(bytes, offset, length);
    }

    /** The {@code length} bytes (at most 8) at {@code offset}, low byte first. */
    public long parseLongFromBytes(byte[] bytes, int offset, int length) {
        if (length > 8) {
            throw new IllegalArgumentException("a long holds at most 8 bytes: " + length);
        }
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
