// Shared SDK state: the application, the listeners the reply handlers use, command framing and the frame handlers.
package com.lm.sdk;

import android.app.Application;

import com.lm.sdk.inter.ICustomizeCmdListener;
import com.lm.sdk.lmApiInter.IAudioListenerLite;
import com.lm.sdk.lmApiInter.ICommonResultListenerLite;
import com.lm.sdk.lmApiInter.IAutoCollectionListenerLite;
import com.lm.sdk.mode.HistoryDataBean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.DataCovertUtils;
import com.lm.sdk.utils.Logger;

public class BaseLmAPi {
    private static final String TAG = "BLEService";
    /**
     * Offset of the first history-record byte after the RR block (see LmAPILite.startRepeatingTask).
     */
    private static final int RR_START = 29;

    protected static Application mApplication;
    protected static IAudioListenerLite iAudioListenerLite;
    protected static ICommonResultListenerLite iCommonalityListenerLite;
    protected static ICustomizeCmdListener iCustomizeCmdListener;
    protected static IAutoCollectionListenerLite ijmAutoCollectionListenerLite;

    private static int sequence;

    public static void SEND_CMD(byte[] frame) {
        RingLink.write(frame);
    }

    /**
     * Frame layout, the same as the replies the dispatcher reads: byte 0 is 0x00, byte 1 a
     * sequence number the ring echoes in its reply (so equal answers to repeated requests are not
     * dropped as duplicates), byte 2 the command, then the payload, whose first byte is the
     * sub-command. There is no length field and no checksum.
     */
    public static synchronized byte[] convertToBytes(int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[1] = (byte) sequence++;
        frame[2] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    /**
     * 0x37 collection settings: sub-command 0 is the set result (byte 4 = 1 on success), 1 the
     * collection interval in seconds (4 bytes from index 4), 39 and 40 the automatic collection
     * type, switch and interval (bytes 4 to 6).
     */
    protected static void handleCollection37Operations(byte[] bytes, byte subCmd) {
        if (subCmd == 0x00 && bytes.length > 4) {
            show("collection set " + (bytes[4] == 1 ? "ok" : "failed"), bytes);
        } else if (subCmd == 0x01 && bytes.length > 7) {
            show("collection interval " + ConvertUtils.BytesToInt(Arrays.copyOfRange(bytes, 4, 8)) + " s", bytes);
        } else if ((subCmd == 39 || subCmd == 40) && bytes.length > 6) {
            show("auto collection type " + bytes[4] + " switch " + bytes[5] + " interval " + (bytes[6] & 0xFF), bytes);
        }
    }

    /**
     * 0x38 sport frames (also reached by every 0xf2 frame): sub-commands 1 and 2 carry a 4-byte
     * time at index 4 and a 2-byte heart rate at 8, 3 and 4 end the sport without values.
     */
    protected static void handleCollection38Operations(byte[] bytes, byte subCmd) {
        if (bytes[2] != 0x38) {
            return;
        }
        if ((subCmd == 1 || subCmd == 2) && bytes.length > 9) {
            show("sport " + subCmd + " at " + ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4)
                    + " heart " + ByteKit.getInstance().parseIntFromBytes(bytes, 8, 2), bytes);
        } else if (subCmd == 3 || subCmd == 4) {
            show("sport " + subCmd + " ended", bytes);
        }
    }

    /**
     * 0x40 automatic collection settings: bytes 4 to 6 are the result, handed to the
     * auto-collection listener as 0x37 sub-commands 39 and 40 are.
     */
    protected static void handleCollection40Operations(byte[] bytes, byte subCmd) {
        if (bytes.length > 6) {
            show("collection 0x40/" + subCmd, bytes);
            if (ijmAutoCollectionListenerLite != null) {
                ijmAutoCollectionListenerLite.collectSetResult(bytes[4], bytes[5], bytes[6]);
            }
        }
    }

    /**
     * 0x36 file frames: sub-command 0x10 is a list entry (start and end number and size as
     * little-endian ints from index 4, the name from 16), 0x11 a content chunk, 0x12 a result.
     */
    protected static void handleFileOperations(byte[] bytes, byte subCmd) {
        if (subCmd == 0x10 && bytes.length > 16) {
            show("file " + new String(bytes, 16, bytes.length - 16, StandardCharsets.UTF_8) + " "
                    + littleInt(bytes, 12) + " bytes", bytes);
        } else if (subCmd == 0x11 || subCmd == 0x12) {
            show("file 0x36/" + subCmd + " " + (bytes.length - 4) + " bytes", bytes);
        }
    }

    /**
     * 0x81 GoMore key frames: byte 4 is the result, the rest the key material the ring holds.
     */
    protected static void handleGoMoreKey(byte[] bytes, byte subCmd) {
        if (bytes.length > 4) {
            show("gomore key 0x81/" + subCmd + " result " + bytes[4] + ", " + (bytes.length - 5) + " key bytes", bytes);
        }
    }

    /**
     * GoMore sleep frames (0x36 sub-command 5): after a status byte at index 4 come the sleep
     * start and end times as little-endian seconds at 5 and 9; a frame of five bytes ends the
     * transfer.
     */
    protected static void handleGoMoreSleepOperations(byte[] bytes) {
        if (bytes.length > 12) {
            show("gomore sleep " + (littleInt(bytes, 5) & 0xFFFFFFFFL) + " to " + (littleInt(bytes, 9) & 0xFFFFFFFFL), bytes);
        } else {
            show("gomore sleep end", bytes);
        }
    }

    /**
     * 0x37 GoMore user info: sub-commands 0x2d and 0x2e carry age, gender, height and weight
     * (bytes 4 to 7).
     */
    protected static void handleGoMoreUserInfo(byte[] bytes, byte subCmd) {
        if ((subCmd == 0x2d || subCmd == 0x2e) && bytes.length > 7) {
            show("gomore user age " + bytes[4] + " gender " + bytes[5] + " height " + (bytes[6] & 0xFF)
                    + " weight " + (bytes[7] & 0xFF), bytes);
        }
    }

    /**
     * 0x71 sub-commands 6 and 7: audio the ring's hardware encoder made, in the layout of
     * sub-commands 1, 8 and 9 (length at index 4, a little-endian sequence number at 6 to 9, the
     * payload from 10), handed on undecoded.
     */
    protected static void handleHardLine(byte[] bytes, byte subCmd) {
        int length = ByteKit.getInstance().parseIntFromBytes(bytes, 4, 2);
        if (bytes.length >= 10 + length && iAudioListenerLite != null) {
            iAudioListenerLite.controlAudioRawDataResult(littleInt(bytes, 6), Arrays.copyOfRange(bytes, 10, 10 + length));
        }
    }

    /**
     * 0xb1 WiFi frames: byte 4 is the result or state, the rest text (a network name).
     */
    protected static void handleWifiperations(byte[] bytes, byte subCmd) {
        if (bytes.length > 4) {
            show("wifi 0xb1/" + subCmd + " state " + bytes[4] + " "
                    + new String(bytes, 5, bytes.length - 5, StandardCharsets.UTF_8).trim(), bytes);
        }
    }

    /**
     * A key the ring reports (0x85 sub-command 6): byte 4 is the key, byte 5 the action.
     */
    protected static void handlerKeyDown(byte[] bytes) {
        if (bytes.length > 5 && bytes[2] == (byte) 0x85 && bytes[3] == 6) {
            show("key " + bytes[4] + " action " + bytes[5], bytes);
        }
    }

    /**
     * The aging test (0xf2 sub-command 66): byte 4 is the state, byte 5 the hours run.
     */
    protected static void handlerLaoHua(byte[] bytes) {
        if (bytes.length > 5) {
            show("aging test state " + bytes[4] + " hours " + (bytes[5] & 0xFF), bytes);
        }
    }

    /**
     * Real-time PPG samples (0x3d sub-command 2): unsigned 16-bit little-endian values from
     * index 4, seen even when a sample frame repeats the previous one.
     */
    protected static void handlerRealPPG(byte[] bytes) {
        if (bytes.length > 5 && bytes[2] == 0x3D && bytes[3] == 2) {
            int[] samples = DataCovertUtils.convertByteArrayToUShortArray(Arrays.copyOfRange(bytes, 4, bytes.length));
            show("real-time ppg " + Arrays.toString(samples), bytes);
        }
    }

    /**
     * 0xf2 serial number (sub-command 0x20): the bytes from index 4 are the serial as text.
     */
    protected static void handlerSN(byte[] bytes) {
        if (bytes.length > 4 && bytes[3] == 0x20) {
            show("serial " + new String(bytes, 4, bytes.length - 4, StandardCharsets.UTF_8).trim(), bytes);
        }
    }

    /**
     * The bytes after the RR block of a history record, when the record has any, read into the
     * record's extended rows.
     */
    protected static void handlerextendedField(byte[] bytes, byte[] rrBytes, HistoryDataBean bean) {
        int start = RR_START + (rrBytes == null ? 0 : rrBytes.length);
        if (bytes.length > start) {
            byte[] extended = new byte[bytes.length - start];
            System.arraycopy(bytes, start, extended, 0, extended.length);
            bean.setExtendedRows(LmAPILite.parseWaveformFromExtendedField(extended, 0));
            show("history " + bean.getIndexNumber() + " extended field " + bean.getExtendedRows().size() + " rows", extended);
        }
    }

    private static int littleInt(byte[] bytes, int from) {
        return DataCovertUtils.byteArray2LittleInt(Arrays.copyOfRange(bytes, from, from + 4));
    }

    private static void show(String what, byte[] bytes) {
        Logger.show(TAG, what + " " + CMDUtils.toHexString(bytes));
    }
}
