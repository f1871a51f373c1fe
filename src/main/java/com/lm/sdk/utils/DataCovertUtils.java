// Conversions between ring payload bytes and Java values, and compression of uploaded text.
package com.lm.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DataCovertUtils {

    /** The bytes (at most 4) low byte first. */
    public static int byteArray2LittleInt(byte[] bytes) {
        return ByteKit.getInstance().parseIntFromBytes(bytes, 0, bytes.length);
    }

    /** One unsigned little-endian 16-bit value per two bytes. */
    public static List<Integer> byteArrayToIntList(byte[] bytes) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            values.add(ByteKit.getInstance().parseIntFromBytes(bytes, i, 2));
        }
        return values;
    }

    /** The UTF-8 text gzip-compressed, as lower-case hex. */
    public static String compressString(String text) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return CMDUtils.toHexString(buffer.toByteArray()).toLowerCase();
    }

    /** One unsigned little-endian 16-bit value per two bytes; an odd last byte is dropped. */
    public static int[] convertByteArrayToUShortArray(byte[] bytes) {
        int[] values = new int[bytes.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = ByteKit.getInstance().parseIntFromBytes(bytes, 2 * i, 2);
        }
        return values;
    }

    /** Two bytes per value, low byte first; null gives no bytes. */
    public static byte[] convertListToByteArray(List<Integer> values) {
        if (values == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            int value = values.get(i);
            bytes[2 * i] = (byte) value;
            bytes[2 * i + 1] = (byte) (value >> 8);
        }
        return bytes;
    }
}
