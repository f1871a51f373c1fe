// Reads the ring's manufacturer data from a scan record.
package com.lm.sdk.utils;

import com.lm.sdk.mode.BleDeviceInfo;

/**
 * The ring advertises a manufacturer-specific AD structure (type 0xFF) with company identifier
 * 0xFFFF followed by two bytes: the communication protocol version, then flags (bit 0 bound,
 * bit 1 charging, bit 2 health (KK) ring).
 */
public class BluetoothState {

    private static final int AD_MANUFACTURER_DATA = 0xFF;
    private static final int COMPANY_ID = 0xFFFF;
    private static final int FLAG_BOUND = 0x01;
    private static final int FLAG_CHARGING = 0x02;
    private static final int FLAG_KK_RING = 0x04;

    /** The advertised protocol version, binding and charging state, or null if not a ring. */
    public static BleDeviceInfo getInfoByByte(byte[] scanRecord) {
        byte[] data = ringData(scanRecord);
        if (data == null) {
            return null;
        }
        BleDeviceInfo info = new BleDeviceInfo(null, 0);
        info.setCommunicationProtocolVersion(data[0] & 0xFF);
        info.setBindingIndicatorBit((data[1] & FLAG_BOUND) != 0 ? 1 : 0);
        info.setChargingIndicator((data[1] & FLAG_CHARGING) != 0 ? 1 : 0);
        return info;
    }

    /** True for a health (KK) ring. */
    public static boolean isNeedRingForKKRing(byte[] scanRecord) {
        byte[] data = ringData(scanRecord);
        return data != null && (data[1] & FLAG_KK_RING) != 0;
    }

    /** True for any ring. */
    public static boolean isNeedRing(byte[] scanRecord) {
        return ringData(scanRecord) != null;
    }

    /** The two bytes after the company identifier, or null when the record has none. */
    private static byte[] ringData(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int offset = 0;
        while (offset < scanRecord.length) {
            int length = scanRecord[offset] & 0xFF;
            if (length == 0 || offset + 1 + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            if (type == AD_MANUFACTURER_DATA && length >= 5
                    && ByteKit.getInstance().parseIntFromBytes(scanRecord, offset + 2, 2) == COMPANY_ID) {
                return new byte[]{scanRecord[offset + 4], scanRecord[offset + 5]};
            }
            offset += 1 + length;
        }
        return null;
    }
}
