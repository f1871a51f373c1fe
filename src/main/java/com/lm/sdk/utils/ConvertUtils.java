// Number/byte conversions for ring command payloads (little-endian, as the ring reads them).
package com.lm.sdk.utils;

import com.lm.sdk.BaseLmAPi;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    /** The bytes (at most 4) low byte first. */
    public static int BytesToInt(byte[] bytes) {
        return ByteKit.getInstance().parseIntFromBytes(bytes, 0, bytes.length);
    }

    /** The bytes (at most 8) low byte first. */
    public static long BytesToLong(byte[] bytes) {
        return ByteKit.getInstance().parseLongFromBytes(bytes, 0, bytes.length);
    }

    public static long fourBytesToLongLittleEndian(byte[] bytes) {
        return ByteKit.getInstance().parseLongFromBytes(bytes, 0, 4);
    }

    public static byte[] intToByteArray(int value) {
        return littleEndian(value, 4);
    }

    public static byte[] intToTwoByteArray(int value) {
        return littleEndian(value, 2);
    }

    public static byte[] integerTo4Bytes(int value) {
        return littleEndian(value, 4);
    }

    public static byte[] longTo4Bytes(long value) {
        return littleEndian(value, 4);
    }

    public static byte[] longTo8Bytes(long value) {
        return littleEndian(value, 8);
    }

    /**
     * Cuts a record list as the ring sends it: a count byte, then that many records of equal
     * size.
     */
    public static List<byte[]> splitBytes(byte[] data) {
        List<byte[]> records = new ArrayList<>();
        int count = data[0] & 0xFF;
        if (count == 0) {
            return records;
        }
        int size = (data.length - 1) / count;
        for (int i = 0; i < count; i++) {
            byte[] record = new byte[size];
            System.arraycopy(data, 1 + i * size, record, 0, size);
            records.add(record);
        }
        return records;
    }

    /**
     * The command frame that writes a record list: sub-command 0x03, the record count, then the
     * records, in the layout splitBytes reads back.
     */
    public static byte[] valueListConvertToBytes(int cmd, List<byte[]> values) {
        int length = 2;
        for (byte[] value : values) {
            length += value.length;
        }
        byte[] payload = new byte[length];
        payload[0] = 0x03;
        payload[1] = (byte) values.size();
        int index = 2;
        for (byte[] value : values) {
            System.arraycopy(value, 0, payload, index, value.length);
            index += value.length;
        }
        return BaseLmAPi.convertToBytes(cmd, payload);
    }

    private static byte[] littleEndian(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
