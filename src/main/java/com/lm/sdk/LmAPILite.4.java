/*
 * Sends stop, time-sync and control command frames to a connected BLE device through SEND_CMD,
 * storing the caller's listener in a static field first so that a later reply can be routed back
 * to it. addWLSCmdListener creates two broadcast receivers per Context: one passes data frames and
 * timeouts to the listener, the other passes connection-state codes. Both receivers are kept in
 * maps so that clearWLSCmdListener can later release them all. Private helpers check
 * blood-pressure frame lengths, decode those frames, and turn sample buffers into text lines. All
 * state is static and shared, so each new call replaces the stored listener of that kind, and only
 * the latest caller is reachable.
 */
package com.lm.sdk;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.lm.sdk.inter.IWebHistoryResult;
import com.lm.sdk.library.utils.DateUtils;
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureListenerLite;
import com.lm.sdk.lmApiInter.IHeartListenerLite;
import com.lm.sdk.lmApiInter.IHistoryListenerLite;
import com.lm.sdk.lmApiInter.IPPGStopListenerLite;
import com.lm.sdk.lmApiInter.IRealTimePPGBpListenerLite;
import com.lm.sdk.lmApiInter.IResponseListenerLite;
import com.lm.sdk.lmApiInter.ISportListenerLite;
import com.lm.sdk.lmApiInter.IStepListenerLite;
import com.lm.sdk.lmApiInter.ISyncTimeListenerLite;
import com.lm.sdk.lmApiInter.ISystemControlListenerLite;
import com.lm.sdk.mode.GreenAndIrBean;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.ImageSaverUtil;
import com.lm.sdk.utils.Logger;
import com.lm.sdk.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LmAPILite extends BaseLmAPi {

    /**
     * Bound to the main looper, so any Runnable posted through it runs on the UI thread; other
     * classes in the package reach it through getHandler.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * getUploadHistoryData returns this same list object, so other classes in the package share
     * and modify one list.
     */
    private static List<HistoryDataBean> uploadHistoryData = new ArrayList<>();

    /**
     * Keyed by the Context passed to addWLSCmdListener. A second call with the same Context
     * overwrites the entry, so only the latest receiver for that Context is tracked.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_cmd = new HashMap<>();

    /**
     * Filled alongside broadcastReceiverMap_cmd with the same keys, which clearWLSCmdListener
     * relies on when it looks up both receivers by one Context.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_bleStare = new HashMap<>();

    private static String mac;

    private static G2.a_2 localBroadcastManager;

    /**
     * One slot per listener kind, set by the matching command method just before it sends. A
     * second call replaces the first caller's listener even if no reply has arrived yet.
     */
    private static IStepListenerLite iStepListenerLite;
    private static ISportListenerLite iSportListenerLite;
    private static IHeartListenerLite iHeartListener;
    private static IBloodPressureListenerLite iBloodPressureListener;
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;
    private static IPPGStopListenerLite ippgStopListenerLite;
    private static IWebHistoryResult iWebHistoryResult;
    private static ISyncTimeListenerLite iSyncTimeListenerLite;
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static IHistoryListenerLite iHistoryListener;


    /**
     * The listener is stored before SEND_CMD so that a reply arriving immediately already finds
     * it. This sends command 53 with the one-byte payload {0}.
     */
    public static void STEP_COUNTING(IStepListenerLite iStepListenerLite) {
        LmAPILite.iStepListenerLite = iStepListenerLite;
        byte[] bytes = {0};
        SEND_CMD(BaseLmAPi.convertToBytes(53, bytes));
    }


    /**
     * Sends command 56 with payload {3}.
     */
    public static void STOP_SPORT(ISportListenerLite iSportListenerLite) {
        LmAPILite.iSportListenerLite = iSportListenerLite;
        byte[] bytes = {3};
        SEND_CMD(BaseLmAPi.convertToBytes(56, bytes));
    }



    /**
     * Sends command 49 with payload {4}.
     */
    public static void STOP_HEART(IHeartListenerLite iHeartListener) {
        LmAPILite.iHeartListener = iHeartListener;
        byte[] bytes = {4};
        SEND_CMD(BaseLmAPi.convertToBytes(49, bytes));
    }

    /**
     * Sends command 59 with payload {3}. bloodPressure later reports frames to the listener stored
     * here, so this call must come before any such frame is handled.
     */
    public static void STOP_BLOOD_PRESSURE_M(IBloodPressureListenerLite iBloodPressureListener) {
        LmAPILite.iBloodPressureListener = iBloodPressureListener;
        byte[] bytes = {3};
        SEND_CMD(BaseLmAPi.convertToBytes(59, bytes));
    }

    /**
     * 实时血压
     */
    public static void STOP_REAL_TIME_BP(IRealTimePPGBpListenerLite iRealTimePPGBpListener) {
        // Sends command 58 with payload {2}.
        LmAPILite.iRealTimePPGBpListener = iRealTimePPGBpListener;
        byte[] bytes = {2};
        int command = 58;
        SEND_CMD(BaseLmAPi.convertToBytes(command, bytes));
    }

    /**
     * 血氧
     */
    public static void STOP_Q2(IBloodOxygenListenerLite iBloodOxygenListenerLite) {
        // Sends command 50 with payload {6}.
        LmAPILite.iBloodOxygenListenerLite = iBloodOxygenListenerLite;
        byte[] bytes = {6};
        int command = 50;
        SEND_CMD(BaseLmAPi.convertToBytes(command, bytes));
    }

    /**
     * ppg
     */
    public static void STOP_PPG_WAVE(IPPGStopListenerLite ippgStopListenerLite) {
        // Sends command 61 with payload {6}, then writes a log line.
        LmAPILite.ippgStopListenerLite = ippgStopListenerLite;
        byte[] bytes = {6};
        int command = 61;
        SEND_CMD(BaseLmAPi.convertToBytes(command, bytes));
        // The log line goes to a file named after the current day plus "_ppg.txt", so all stops on
        // the same day write to one file.
        ImageSaverUtil.saveImageToInternalStorage(mApplication, " ppg停止采集", "ppg采集", DateUtils.getCurrentDay() + "_ppg.txt", true);
    }





    /***
     * 关闭DND
     */
    public static void STOP_DND_MODE() {
        // Command 139 is shared by several stop methods that differ only in the payload byte: 3
        // here, 1 in STOP_FIND_RING, 5 in STOP_ALWAYS_ON and 7 in STOP_LIGHT_VIBRATION_EFFECT.
        byte[] value = {3};
        SEND_CMD(BaseLmAPi.convertToBytes(139, value));
    }


    /**
     * stop ECG
     */
    public static void STOP_ELECTROCARDIOGRAM() {
        // This raw two-byte frame goes straight to SEND_CMD without passing through
        // convertToBytes.
        byte[] bytes = {(byte) 0xc3, 0x00};
        SEND_CMD(bytes);
    }


    /**
     * 同步时间
     */
    public static void SYNC_TIME(ISyncTimeListenerLite iSyncTimeListenerLite) {
        LmAPILite.iSyncTimeListenerLite = iSyncTimeListenerLite;
        byte[] value = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        // The 10-byte payload is laid out as byte 0 = 0, bytes 1–8 = the eight bytes from
        // longTo8Bytes, and byte 9 = the time zone, so 1 + 8 + 1 = 10.
        byte[] bytes = new byte[10];
        bytes[0] = 0;
        byte timeZone = TimeUtils.getTimeZone();
        System.arraycopy(value, 0, bytes, 1, value.length);
        bytes[bytes.length - 1] = timeZone;
        SEND_CMD(BaseLmAPi.convertToBytes(16, bytes));
    }

    /**
     * 同步时间 可設置時區
     */
    public static void SYNC_TIME_ZONE(byte timeZone,ISyncTimeListenerLite iSyncTimeListenerLite) {
        LmAPILite.iSyncTimeListenerLite = iSyncTimeListenerLite;
        // The time value still comes from TimeUtils.getTimeWithZone, so the caller's timeZone
        // changes only the trailing byte and not the eight time bytes.
        byte[] value = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        byte[] bytes = new byte[10];
        bytes[0] = 0;
        System.arraycopy(value, 0, bytes, 1, value.length);
        bytes[bytes.length - 1] = timeZone;
        SEND_CMD(BaseLmAPi.convertToBytes(16, bytes));
    }

    /**
     * SYSTEM CONTROL
     */
    public static void SYSTEM_CONTROL(ISystemControlListenerLite iSystemControlListener) {
        iSystemControlListenerLite = iSystemControlListener;
        // This uses raw System.currentTimeMillis, not the zone-adjusted time used by SYNC_TIME.
        byte[] value = ConvertUtils.longTo8Bytes(System.currentTimeMillis());
        // The 11-byte payload is 0xa0, then the eight time bytes in the order longTo8Bytes returns
        // them, then 0x08 and 0x00, sent as command 55.
        byte[] bytes = {(byte) 0xa0, value[0], value[1], value[2], value[3], value[4], value[5], value[6], value[7], 0x08, 0x00};
        SEND_CMD(BaseLmAPi.convertToBytes(55, bytes));
    }


    /**
     * SET BlueTooth Name
     */
    public static void Set_BlueTooth_Name(String newName,ISystemControlListenerLite iSystemControlListener) {
        iSystemControlListenerLite = iSystemControlListener;
        // getBytes uses the platform default charset, so a non-ASCII name can take more bytes than
        // it has characters.
        byte[] value =newName.getBytes();
        // The payload is laid out as [0x03, length, name bytes...]; for example, "Ring" becomes
        // {0x03, 0x04, 'R', 'i', 'n', 'g'} under command 55.
        byte[] bytes=new byte[value.length+2] ;
        for(int i=0;i<bytes.length;i++){
            if (i==0){
                bytes[i]=(byte)0x03;
            }else if (i==1){
                // The byte cast keeps only the low 8 bits, so a name of 128 bytes is sent as -128
                // and one of 256 bytes as 0, while all the name bytes are still copied.
                bytes[i]=(byte)value.length;
            }else {
                bytes[i]=value[i-2];
            }
        }
        SEND_CMD(BaseLmAPi.convertToBytes(55, bytes));
    }


    /**
     * DFU
     */
    public static void TURN_DFU() {
        // The single byte {1} is sent raw, without the convertToBytes wrapper used by most
        // commands.
        byte[] bytes = {1};
        SEND_CMD(bytes);
    }


    /**
     * stop find band
     */
    public static void STOP_FIND_RING() {
        // Command 139 with payload {1}.
        byte[] value = {1};
        SEND_CMD(BaseLmAPi.convertToBytes(139, value));
    }


    /**
     * stop always on
     */
    public static void STOP_ALWAYS_ON() {
        // Command 139 with payload {5}.
        byte[] value = {5};
        SEND_CMD(BaseLmAPi.convertToBytes(139, value));
    }

    /**
     *stop 血壓手機端
     */
    public static void STOP_BLOOD_PRESSURE_APP() {
        byte[] value = {6};
        // Command 62 with payload {6}.
        SEND_CMD(BaseLmAPi.convertToBytes(62, value));
    }


    /**
     *stop 停止震动光效
     */
    public static void STOP_LIGHT_VIBRATION_EFFECT() {
        byte[] value = {7};
        // Command 139 with payload {7}.
        SEND_CMD(BaseLmAPi.convertToBytes(139, value));
    }


    /**
     * 添加一个监听
     */
    public static void addWLSCmdListener(Context context, final IResponseListenerLite iResponseListener) {
        Logger.show("#############", "addWLSCmdListener" + context.getClass().getSimpleName());
        // One receiver handles both the data action and the timeout action registered on filter
        // below.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored, so the listener gets no call for it.
                if (intent != null) {
                    String action = intent.getAction();
                    Logger.show("#############", "action=" + action);
                    // The action is compared ignoring case. A missing CMD_ERROR extra is replaced
                    // by an empty string, so timeOut never receives null from this path.
                    if ("com.nokelock.y.ble_data_time_out".equalsIgnoreCase(action)) {
                        String CMD_ERROR = intent.getStringExtra("CMD_ERROR");
                        if (CMD_ERROR != null) {
                            iResponseListener.timeOut(CMD_ERROR);
                        } else {
                            iResponseListener.timeOut("");
                        }
                    } else {
                        // Every action other than the timeout action lands here; only
                        // "com.nokelock.y.ble_data" is registered for it. Its byte extra goes
                        // unchanged to handleIBLEResponse along with this receiver's listener.
                        byte[] data_byte = intent.getByteArrayExtra("com.nokelock.y.ble_data_byte");
                        handleIBLEResponse(data_byte, iResponseListener);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.nokelock.y.ble_data");
        filter.addAction("com.nokelock.y.ble_data_time_out");
        // The receiver is stored under its Context right after being passed to
        // localBroadcastManager.c, so clearWLSCmdListener can find it later.
        localBroadcastManager.c(receiver, filter);
        broadcastReceiverMap_cmd.put(context, receiver);

        BroadcastReceiver bleBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A missing extra gives 0, which matches no case below, so the listener is not
                    // called.
                    int state = intent.getIntExtra("com.nokelock.y.ble_connect_state", 0);
                    // Codes 1–6 are reported as connecting, 7 as succeeded, and 8–11 as failed.
                    // Any other value is dropped.
                    switch (state) {
                        // connecting states
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            iResponseListener.lmBleConnecting(state);
                            break;

                        case 7:
                            iResponseListener.lmBleConnectionSucceeded(state);
                            break;
                        case 8:
                            iResponseListener.lmBleConnectionFailed(state);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            iResponseListener.lmBleConnectionFailed(state);
                            break;
                    }
                }
            }
        };

        IntentFilter bleFilter = new IntentFilter("com.nokelock.y.ble_connect_state_change");
        // Stored in the second map under the same Context as the data receiver.
        localBroadcastManager.c(bleBroadcastReceiver, bleFilter);
        broadcastReceiverMap_bleStare.put(context, bleBroadcastReceiver);

    }




    /**
     * data[3] picks the frame type: 0xff reports progress from data[4], 0x01 is a status frame
     * whose data[4] selects an error or a full result, and 0x02 carries waveform samples. The
     * length check of 5 covers the read of data[4]. iBloodPressureListener must already be set by
     * STOP_BLOOD_PRESSURE_M.
     */
    private static void bloodPressure(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        //采集状态
        if (data[3] == (byte) (byte) 0xff) {
            iBloodPressureListener.progress(data[4]);
        } else if (data[3] == (byte) 0x01) {
            // States 0, 2, 4, 5 and 6 become error callbacks and 3 carries the result. Any other
            // state, such as 1, produces no callback.
            byte state = data[4];
            if (state == 0) {
                iBloodPressureListener.error(state, "未佩戴");
            } else if (state == 0x02) {
                iBloodPressureListener.error(state, "充电不允许采集");
            } else if (state == 0x04) {
                iBloodPressureListener.error(state, "繁忙，不执行");
            } else if (state == 0x05) {
                iBloodPressureListener.error(state, "数据采集超时");
            } else if (state == 0x06) {
                iBloodPressureListener.error(state, "动作幅度过大");
            } else if (state == 0x03) {
                // The result reads bytes 5 through 116 (the last 4-byte field starts at 113), so
                // it needs at least 117 bytes.
                if (data.length < 117) {
                    return;
                }
                // Four 28-byte blocks start at 5, 33, 61 and 89. Each holds a 2-byte flag (true if
                // either byte is nonzero), three 2-byte ints, a 4-byte long, two 2-byte ints and
                // three 4-byte longs: 2 + 6 + 4 + 4 + 12 = 28.
                GreenAndIrBean bean = new GreenAndIrBean();
                //green1
                bean.setGreen1_A(data[5] != 0 || data[6] != 0);
                bean.setGreen1_B(ByteKit.getInstance().parseIntFromBytes(data, 7, 2));
                bean.setGreen1_C(ByteKit.getInstance().parseIntFromBytes(data, 9, 2));
                bean.setGreen1_D(ByteKit.getInstance().parseIntFromBytes(data, 11, 2));
                bean.setGreen1_E(ByteKit.getInstance().parseLongFromBytes(data, 13, 4));
                bean.setGreen1_F(ByteKit.getInstance().parseIntFromBytes(data, 17, 2));
                bean.setGreen1_G(ByteKit.getInstance().parseIntFromBytes(data, 19, 2));
                bean.setGreen1_H(ByteKit.getInstance().parseLongFromBytes(data, 21, 4));
                bean.setGreen1_I(ByteKit.getInstance().parseLongFromBytes(data, 25, 4));
                bean.setGreen1_J(ByteKit.getInstance().parseLongFromBytes(data, 29, 4));

                //green2
                bean.setGreen2_A(data[33] != 0 || data[34] != 0);
                bean.setGreen2_B(ByteKit.getInstance().parseIntFromBytes(data, 35, 2));
                bean.setGreen2_C(ByteKit.getInstance().parseIntFromBytes(data, 37, 2));
                bean.setGreen2_D(ByteKit.getInstance().parseIntFromBytes(data, 39, 2));
                bean.setGreen2_E(ByteKit.getInstance().parseLongFromBytes(data, 41, 4));
                bean.setGreen2_F(ByteKit.getInstance().parseIntFromBytes(data, 45, 2));
                bean.setGreen2_G(ByteKit.getInstance().parseIntFromBytes(data, 47, 2));
                bean.setGreen2_H(ByteKit.getInstance().parseLongFromBytes(data, 49, 4));
                bean.setGreen2_I(ByteKit.getInstance().parseLongFromBytes(data, 53, 4));
                bean.setGreen2_J(ByteKit.getInstance().parseLongFromBytes(data, 57, 4));

                //ir1
                bean.setIr1_A(data[61] != 0 || data[62] != 0);
                bean.setIr1_B(ByteKit.getInstance().parseIntFromBytes(data, 63, 2));
                bean.setIr1_C(ByteKit.getInstance().parseIntFromBytes(data, 65, 2));
                bean.setIr1_D(ByteKit.getInstance().parseIntFromBytes(data, 67, 2));
                bean.setIr1_E(ByteKit.getInstance().parseLongFromBytes(data, 69, 4));
                bean.setIr1_F(ByteKit.getInstance().parseIntFromBytes(data, 73, 2));
                bean.setIr1_G(ByteKit.getInstance().parseIntFromBytes(data, 75, 2));
                bean.setIr1_H(ByteKit.getInstance().parseLongFromBytes(data, 77, 4));
                bean.setIr1_I(ByteKit.getInstance().parseLongFromBytes(data, 81, 4));
                bean.setIr1_J(ByteKit.getInstance().parseLongFromBytes(data, 85, 4));

                //ir2
                bean.setIr2_A(data[89] != 0 || data[90] != 0);
                bean.setIr2_B(ByteKit.getInstance().parseIntFromBytes(data, 91, 2));
                bean.setIr2_C(ByteKit.getInstance().parseIntFromBytes(data, 93, 2));
                bean.setIr2_D(ByteKit.getInstance().parseIntFromBytes(data, 95, 2));
                bean.setIr2_E(ByteKit.getInstance().parseLongFromBytes(data, 97, 4));
                bean.setIr2_F(ByteKit.getInstance().parseIntFromBytes(data, 101, 2));
                bean.setIr2_G(ByteKit.getInstance().parseIntFromBytes(data, 103, 2));
                bean.setIr2_H(ByteKit.getInstance().parseLongFromBytes(data, 105, 4));
                bean.setIr2_I(ByteKit.getInstance().parseLongFromBytes(data, 109, 4));
                bean.setIr2_J(ByteKit.getInstance().parseLongFromBytes(data, 113, 4));


                iBloodPressureListener.bpResultData(bean);
            }
        } else if (data[3] == (byte) 0x02) {
            if (data.length < 6) {
                return;
            }
            // Byte 4 is the packet index and byte 5 is the number of 22-byte samples that follow
            // from offset 6.
            byte packetIndex = data[4];
            byte subpackageNum = data[5];
            // Because bytes are signed, a count above 127 reads as negative and is rejected. A
            // count of 3 needs at least 6 + 66 = 72 bytes, or the frame is dropped.
            if (subpackageNum < 0 || data.length - 6 < subpackageNum * 22) {
                return;
            }
            // Exactly count × 22 bytes are copied, so any trailing bytes after the samples are
            // ignored.
            byte[] waveformDataBuff = new byte[(subpackageNum * 22)];
            System.arraycopy(data, 6, waveformDataBuff, 0, waveformDataBuff.length);
            String history_bp_data = bloodPressureResult(waveformDataBuff);

            iBloodPressureListener.waveformData(packetIndex, subpackageNum, history_bp_data);
        }
    }


    /**
     * Each 22-byte sample holds four little-endian 32-bit ints (16 bytes) and then three 16-bit
     * shorts (6 bytes), giving one text line per sample. A trailing partial sample is skipped by
     * the integer division.
     */
    private static String bloodPressureResult(byte[] bytes) {
        int count = bytes.length / 22;
        String content = "";
        for (int i = 0; i < count; i++) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 22 * i, 22);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            content += "green1:" + byteBuffer.getInt() + ";green2:" + byteBuffer.getInt() + ";ir1:" + byteBuffer.getInt() +
                    ";ir2:" + byteBuffer.getInt() + ";accX:" + byteBuffer.getShort() + ";accY:" + byteBuffer.getShort()
                    + ";accZ:" + byteBuffer.getShort() + "\r\n";
        }
        return content;
    }

    /**
     * Mode 0 reads 4-byte green samples, mode 1 reads 8-byte green/infrared pairs and mode 2 reads
     * 8-byte red/infrared pairs. Any other mode steps by 4 bytes but appends nothing, so it
     * returns an empty string. For example, 16 bytes in mode 1 give two lines.
     */
    private static String bloodWave(byte[] bytes, byte data1) {
        int divide;
        int count;
        if (data1 == 0) {
            divide = 4;
            count = bytes.length / divide;
        } else if (data1 == 1 || data1 == 2) {
            divide = 8;
            count = bytes.length / divide;
        } else {
            divide = 4;
            count = bytes.length / divide;
        }

        String content = "";

        for (int i = 0; i < count; i++) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, divide * i, divide);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int data = byteBuffer.getInt();
            if (data1 == 0) {
                content += "green:" + data + "\r\n";
            }
            if (data1 == 1) {
                content += "green:" + data + ";infrared:" + byteBuffer.getInt() + "\r\n";
            }
            if (data1 == 2) {
                content += "red:" + data + ";infrared:" + byteBuffer.getInt() + "\r\n";
            }
        }
        return content;
    }

    /**
     * Each bit is shifted down and masked with 1, most significant first. For example, 5 gives
     * "00000101", and (byte) 0xff gives "11111111" because sign extension leaves the low 8 bits
     * unchanged.
     */
    public static String byteToBitString(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            int bit = (b >> i) & 1; // 提取每一位
            sb.append(bit);
        }
        return sb.toString();
    }


    /**
     * Each pair of bytes is read as a signed little-endian short, and an odd final byte is
     * ignored. For example, {0x20, 0x03} gives "rri:800", and a value at or above 0x8000 prints as
     * negative.
     */
    private static String convertToRR(byte[] bytes) {
        String content = "";
        int size = 2;
        for (int i = 0; i < bytes.length / size; i++) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, i * size, size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            short rri = byteBuffer.getShort();
            content += "rri:" + rri + "\r\n";
        }
        return content;
    }


    /**
     * Only raw codes 0–3 map to values. Anything else logs a warning and returns 0, which callers
     * cannot tell apart from a real value except that no code maps to 0.
     */
    private static double convertIntegrationTime(int integrationTime) {
        switch (integrationTime) {
            case 0:
                return 14.6;
            case 1:
                return 29.2;
            case 2:
                return 58.6;
            case 3:
                return 117;
            default:
                Log.w("LmAPILite", "积分时间原始值超出范围: " + integrationTime);
                return 0;
        }
    }

    /**
     * Same contract as convertIntegrationTime, but the table has eight entries, 0–7. Out-of-range
     * input also returns 0 after a warning.
     */
    private static double convertIntegrationTimeV2(int integrationTime) {
        switch (integrationTime) {
            case 0:
                return 14.6;
            case 1:
                return 29.5;
            case 2:
                return 41.8;
            case 3:
                return 59.1;
            case 4:
                return 72.3;
            case 5:
                return 83.6;
            case 6:
                return 102.3;
            case 7:
                return 118.2;
            default:
                Log.w("LmAPILite", "积分时间V2原始值超出范围: " + integrationTime);
                return 0;
        }
    }

    /**
     * These package-private accessors let other classes in com.lm.sdk read the shared static state
     * directly, with no copies made.
     */
    static String getMac() {
        return mac;
    }

    static List getUploadHistoryData() {
        return uploadHistoryData;
    }

    static IWebHistoryResult getWebHistoryResult() {
        return iWebHistoryResult;
    }

    static IHistoryListenerLite getHistoryListener() {
        return iHistoryListener;
    }

    static Handler getHandler() {
        return handler;
    }

    /**
     * Each Context in the data map has both of its receivers passed to localBroadcastManager.e.
     */
    public static void clearWLSCmdListener() {
        Set<Context> context = broadcastReceiverMap_cmd.keySet();
        Iterator<Context> iterator = context.iterator();
        while (iterator.hasNext()) {
            Context context1 = iterator.next();
            BroadcastReceiver broadcastReceiver = broadcastReceiverMap_cmd.get(context1);
            localBroadcastManager.e(broadcastReceiver);
            BroadcastReceiver broadcastReceiver1 = broadcastReceiverMap_bleStare.get(context1);
            localBroadcastManager.e(broadcastReceiver1);
        }
        // The maps are cleared only after the loop, because removing entries while iterating over
        // keySet would throw ConcurrentModificationException.
        broadcastReceiverMap_cmd.clear();
        broadcastReceiverMap_bleStare.clear();
    }


}
