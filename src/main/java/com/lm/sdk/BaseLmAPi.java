// Shared SDK state: the application, the listeners the reply handlers use, command framing and the frame handlers.
package com.lm.sdk;

import android.app.Application;

import com.lm.sdk.inter.ICustomizeCmdListener;
import com.lm.sdk.lmApiInter.IAudioListenerLite;
import com.lm.sdk.lmApiInter.ICommonResultListenerLite;
import com.lm.sdk.lmApiInter.IAutoCollectionListenerLite;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.utils.CMDUtils;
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

    protected static void handleCollection37Operations(byte[] bytes, byte subCmd) {
        show("collection 0x37/" + subCmd, bytes);
    }

    protected static void handleCollection38Operations(byte[] bytes, byte subCmd) {
        show("collection 0x38/" + subCmd, bytes);
    }

    protected static void handleCollection40Operations(byte[] bytes, byte subCmd) {
        show("collection 0x40/" + subCmd, bytes);
    }

    protected static void handleFileOperations(byte[] bytes, byte subCmd) {
        show("file 0x36/" + subCmd, bytes);
    }

    protected static void handleGoMoreKey(byte[] bytes, byte subCmd) {
        show("gomore key 0x81/" + subCmd, bytes);
    }

    protected static void handleGoMoreSleepOperations(byte[] bytes) {
        show("gomore sleep", bytes);
    }

    protected static void handleGoMoreUserInfo(byte[] bytes, byte subCmd) {
        show("gomore user info 0x37/" + subCmd, bytes);
    }

    protected static void handleHardLine(byte[] bytes, byte subCmd) {
        show("audio hardware 0x71/" + subCmd, bytes);
    }

    protected static void handleWifiperations(byte[] bytes, byte subCmd) {
        show("wifi 0xb1/" + subCmd, bytes);
    }

    protected static void handlerKeyDown(byte[] bytes) {
        if (bytes.length > 2 && bytes[2] == (byte) 0x85) {
            show("key", bytes);
        }
    }

    protected static void handlerLaoHua(byte[] bytes) {
        show("aging test", bytes);
    }

    protected static void handlerRealPPG(byte[] bytes) {
        if (bytes.length > 2 && bytes[2] == 0x3D) {
            show("real-time ppg", bytes);
        }
    }

    protected static void handlerSN(byte[] bytes) {
        show("0xf2", bytes);
    }

    /**
     * The bytes after the RR block of a history record, when the record has any.
     */
    protected static void handlerextendedField(byte[] bytes, byte[] rrBytes, HistoryDataBean bean) {
        int start = RR_START + (rrBytes == null ? 0 : rrBytes.length);
        if (bytes.length > start) {
            byte[] extended = new byte[bytes.length - start];
            System.arraycopy(bytes, start, extended, 0, extended.length);
            show("history " + bean.getIndexNumber() + " extended field", extended);
        }
    }

    private static void show(String what, byte[] bytes) {
        Logger.show(TAG, what + " " + CMDUtils.toHexString(bytes));
    }
}
