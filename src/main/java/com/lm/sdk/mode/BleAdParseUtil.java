// Parses the AD structures of a BLE advertisement (scan record) into a ParsedAdInfo.
package com.lm.sdk.mode;

import java.util.UUID;

public class BleAdParseUtil {
    private static final int TYPE_UUID16_INCOMPLETE = 0x02;
    private static final int TYPE_UUID16 = 0x03;
    private static final int TYPE_UUID32_INCOMPLETE = 0x04;
    private static final int TYPE_UUID32 = 0x05;
    private static final int TYPE_UUID128_INCOMPLETE = 0x06;
    private static final int TYPE_UUID128 = 0x07;
    /**
     * Lower half of the Bluetooth base UUID; shortUuid keeps it and fills in the upper half.
     */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    /**
     * ORed under the short value shifted into the top 32 bits, so 0x180D becomes
     * 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private static final long BASE_UUID_MSB_LOW = 0x0000_1000L;

    /** Adds the advertised service UUIDs to info, short ones expanded with the base UUID. */
    public static ParsedAdInfo parseScanRecodeData(ParsedAdInfo info, byte[] scanRecord) {
        if (scanRecord == null) {
            return info;
        }
        int offset = 0;
        while (offset < scanRecord.length) {
            int length = scanRecord[offset] & 0xFF;
            // A length of 0 ends the significant data, and a structure that would run past the
            // array stops parsing rather than reading out of bounds; UUIDs already added stay in
            // info.
            if (length == 0 || offset + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            int dataStart = offset + 2;
            int dataLength = length - 1;
            switch (type) {
                case TYPE_UUID16_INCOMPLETE:
                case TYPE_UUID16:
                    addUuids(info, scanRecord, dataStart, dataLength, 2);
                    break;
                case TYPE_UUID32_INCOMPLETE:
                case TYPE_UUID32:
                    addUuids(info, scanRecord, dataStart, dataLength, 4);
                    break;
                case TYPE_UUID128_INCOMPLETE:
                case TYPE_UUID128:
                    addUuids(info, scanRecord, dataStart, dataLength, 16);
                    break;
                default:
                    break;
            }
            // Skips the length byte plus length more bytes: for 03 03 0D 18, one 16-bit UUID
            // 0x180D is added and offset goes from 0 to 4.
            offset += 1 + length;
        }
        return info;
    }

    private static void addUuids(ParsedAdInfo info, byte[] record, int start, int length, int size) {
        // Takes whole UUIDs only, so leftover bytes are dropped: 5 data bytes at size 2 yield two
        // UUIDs. Duplicates are added again, because uuids is a plain list.
        for (int i = start; i + size <= start + length; i += size) {
            info.uuids.add(size == 16 ? uuid128(record, i) : shortUuid(littleEndian(record, i, size)));
        }
    }

    private static long littleEndian(byte[] record, int start, int size) {
        long value = 0;
        // Walks from the last byte down, which makes the first byte the least significant: bytes
        // 0D 18 read as 0x180D.
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (record[start + i] & 0xFF);
        }
        return value;
    }

    private static UUID shortUuid(long value) {
        return new UUID((value << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    private static UUID uuid128(byte[] record, int start) {
        // The first 8 bytes form the lower half, since 128-bit UUIDs come with the least
        // significant byte first.
        return new UUID(littleEndian(record, start + 8, 8), littleEndian(record, start, 8));
    }
}
