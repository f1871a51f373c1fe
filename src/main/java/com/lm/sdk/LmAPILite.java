package com.lm.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lm.sdk.inter.ICustomizeCmdListener;
import com.lm.sdk.inter.IFDListener;
import com.lm.sdk.inter.IFileListListener;
import com.lm.sdk.inter.IHIDListener;
import com.lm.sdk.inter.IWebHistoryResult;
import com.lm.sdk.lmApiInter.IAlarmClockListenerLite;
import com.lm.sdk.lmApiInter.IAlarmParamListenerLite;
import com.lm.sdk.lmApiInter.IAlarmUploadListenerLite;
import com.lm.sdk.lmApiInter.IAudioListenerLite;
import com.lm.sdk.lmApiInter.IBatteryListenerLite;
import com.lm.sdk.lmApiInter.IBindConnectRefreshListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenCollectionListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenModeListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureAPPListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureTestListenerLite;
import com.lm.sdk.lmApiInter.IBreathLightListenerLite;
import com.lm.sdk.lmApiInter.IDndModeListenerLite;
import com.lm.sdk.lmApiInter.IECGListenerLite;
import com.lm.sdk.lmApiInter.IElectricityMeterListenerLite;
import com.lm.sdk.lmApiInter.IHIDListenerLite;
import com.lm.sdk.lmApiInter.IHeartListenerLite;
import com.lm.sdk.lmApiInter.IHistoryListenerLite;
import com.lm.sdk.lmApiInter.ILightEffectListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite;
import com.lm.sdk.lmApiInter.IOneTestListenerLite;
import com.lm.sdk.lmApiInter.IPPGStartListenerLite;
import com.lm.sdk.lmApiInter.IPPGStopListenerLite;
import com.lm.sdk.lmApiInter.IRateTestListenerLite;
import com.lm.sdk.lmApiInter.IRealTimePPGBpListenerLite;
import com.lm.sdk.lmApiInter.IResponseListenerLite;
import com.lm.sdk.lmApiInter.IRingLedModeListenerLite;
import com.lm.sdk.lmApiInter.IRingMotorModeListenerLite;
import com.lm.sdk.lmApiInter.ISportListenerLite;
import com.lm.sdk.lmApiInter.IStepListenerLite;
import com.lm.sdk.lmApiInter.ISyncTimeListenerLite;
import com.lm.sdk.lmApiInter.ISystemControlListenerLite;
import com.lm.sdk.lmApiInter.ITempListenerLite;
import com.lm.sdk.lmApiInter.IVersionListenerLite;
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite;
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite;
import com.lm.sdk.mode.AlarmClockBean;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LmAPILite extends BaseLmAPi {


    private static final String TAG = "";
    public static final byte CMD_AUDIO = 0x71;//113
    public static final byte STAR_ECG = 0x04;
    public static String needHardconnection = "NeedHardconnection";
    private static final byte CMD_BLOOD_PRESSURE_APP = 0x3E;//62
    private static final byte CMD_BLOOD_PRESSURE_M = 0x3B;//59
    private static final byte ALARM_CLOCK = (byte) 0x87;//-121
    private static final byte CMD_BREATH_LIGHT = (byte) 0x91;//-111
    private static final byte RING_LED_MOTOR_QUERY = (byte) 0x8e;//-114
    private static final byte RING_LED_MOTOR_SET = (byte) 0x8d;//-115
    private static final byte RING_CONTROL = (byte) 0x8b;//-117
    private static final byte LIGHT_EFFECT = (byte) 0x8a;//-118
    private static final byte LINEAR_MOTOR = (byte) 0x83;//-125
    private static final byte CMD_LIGHT_STATUS_NEW = 0x1F;//31
    public static final byte CMD_HID = (byte) 0x85;//-123
    private static final byte CMD_BLOOD_PRESSURE = (byte) 0xF2;//-14
    private static final byte CMD_PPG_WAVE = 0x3D;//61
    private static final byte CMD_TEMP_RESULT = 0x34;//52
    private static final byte CMD_STEP_COUNTING = 0x35;//53
    private static final byte CMD_SPORT_TYPE = 0x38;//56
    private static final byte CMD_RGB_RESULT = 0x27;//39
    private static final byte CMD_SYSTEM_CONTROL = 0x37;//55
    private static final byte CMD_SYNC_TIME = 0x10;//16
    private static final byte CMD_VOICE_ERROR = (byte) 0xFF;//-1
    static String lastCmdStrData = "";
    private static final byte CMD_LIGHT_ERROR_ALERT = 0x2E;//46
    private static final byte CMD_APP = (byte) 0xA0;//-96
    private static final byte CMD_GET_UN_HISTORY = 0x36;//54
    private static final byte CMD_REALTIME_BP = 0x3A;//58
    private static final byte CMD_GET_HEART_ROTA = 0x31;//49
    private static final byte CMD_GET_HEART_Q2 = 0x32;//50

    private static final byte CMD_UPDATE_START = 0x14;//20
    private static final byte CMD_SETTING_NUMBER = 0x19;//25
    private static final byte CMD_UPDATE_NEXT = 0x16;//22
    private static final byte CMD_SOFT_VERSION = 0x11;//17
    private static final byte ALARM_PARAM = (byte) 0x8c;
    private static final byte CMD_GET_BATTERY = 0x12;
    private static IHistoryListenerLite iHistoryListener;
    private static List<HistoryDataBean> uploadHistoryData = new ArrayList<>();
    private static Application application;
    private static IBindConnectRefreshListenerLite iBindConnectRefreshListenerLite;
    public static boolean isShowLog = false;
    public static Deque<byte[]> dataDeque = new ArrayDeque<>();
    private static String mac;
    private static IVersionListenerLite iVersionListenerLite;
    private static IStepListenerLite iStepListenerLite;
    private static ISportListenerLite iSportListenerLite;
    private static IHeartListenerLite iHeartListener;
    private static IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite;
    private static ITempListenerLite iTempListener;
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static IOneTestListenerLite iOneTestListenerLite;
    private static IBloodPressureListenerLite iBloodPressureListener;
    private static IBloodPressureAPPListenerLite iBloodPressureAPPListener;
    private static IBloodPressureTestListenerLite iBloodPressureTestListenerLite;
    private static IAlarmClockListenerLite iAlarmClockListenerLite;
    private static IBreathLightListenerLite iBreathLightListenerLite;
    private static IHIDListenerLite ihidListenerLite;
    private static IBatteryListenerLite iBatteryListenerLite;
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;
    private static IBloodOxygenModeListenerLite iBloodOxygenModeListenerLite;
    private static ISyncTimeListenerLite iSyncTimeListenerLite;
    private static IDndModeListenerLite iDndModeListenerLite;
    private static IWebHistoryResult iWebHistoryResult;
    private static ILightEffectListenerLite iLightEffectListenerLite;
    private static ILinearMotorTargetListenerLite iLinearMotorTargetListenerLite;
    private static ILinearMotorCountListenerLite iLinearMotorCountListenerLite;
    private static IVibrationEffectListenerLite iVibrationEffectListenerLite;
    private static IVibrationConfigListenerLite iVibrationConfigListenerLite;
    private static IRingLedModeListenerLite iRingLedModeListenerLite;
    private static IRingMotorModeListenerLite iRingMotorModeListenerLite;
    private static IAlarmParamListenerLite iAlarmParamListenerLite;
    private static IRateTestListenerLite iRateTestListenerLite;
    private static String fileType = "";
    private static IFileListListener iFileListListener;
    private static IPPGStartListenerLite iPPGStartListener;
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;
    private static IElectricityMeterListenerLite iElectricityMeterListenerLite;
    private static IAlarmUploadListenerLite iAlarmUploadListenerLite;
    private static IECGListenerLite iecgListener;
    private static IResponseListenerLite responseListenerLite;
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_cmd = new HashMap<>();
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_bleStare = new HashMap<>();
    private static BroadcastHelper.LocalManager localBroadcastManager;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable;
    private static IPPGStopListenerLite ippgStopListenerLite;
    private static IFDListener ifdListener;
    private static IHIDListener ihidListener;

    public static void APP_BIND(IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, new byte[]{0x00, sysTime[0], sysTime[1], sysTime[2], sysTime[3],
                sysTime[4], sysTime[5], sysTime[6], sysTime[7], TimeUtils.getTimeZone(), 0x00}));
    }

    public static void APP_BIND_DEVICE(int number, IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, new byte[]{0x00, sysTime[0], sysTime[1], sysTime[2], sysTime[3],
                sysTime[4], sysTime[5], sysTime[6], sysTime[7], TimeUtils.getTimeZone(), (byte) number}));
    }

    public static void APP_CONNECT(long mac, IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());

        byte[] macTime = ConvertUtils.longTo4Bytes(mac);

        byte[] bypes = new byte[15];
        bypes[0] = 1;
        System.arraycopy(sysTime, 0, bypes, 1, sysTime.length);
        bypes[9] = TimeUtils.getTimeZone();
        bypes[10] = 0x00;
        System.arraycopy(macTime, 0, bypes, 11, macTime.length);
        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, bypes));
    }

    /**
     * @param number                        写入第 10 字节的编号
     * @param iBindConnectRefreshListener   设备数据回调
     */
    public static void APP_CONNECT_DEVICE(int number, long mac, IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());

        byte[] macTime = ConvertUtils.longTo4Bytes(mac);

        byte[] bypes = new byte[15];
        bypes[0] = 1;
        System.arraycopy(sysTime, 0, bypes, 1, sysTime.length);
        bypes[9] = TimeUtils.getTimeZone();
        bypes[10] = (byte) number;
        System.arraycopy(macTime, 0, bypes, 11, macTime.length);
        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, bypes));
    }

    public static void APP_REFRESH(long mac, IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        byte[] macTime = ConvertUtils.longTo4Bytes(mac);


        byte[] bypes = new byte[15];
        bypes[0] = 2;
        System.arraycopy(sysTime, 0, bypes, 1, sysTime.length);
        bypes[9] = TimeUtils.getTimeZone();
        bypes[10] = 0x00;
        System.arraycopy(macTime, 0, bypes, 11, macTime.length);

        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, bypes));
    }
    /**
     * @param number                        写入第 10 字节的编号
     * @param iBindConnectRefreshListener   设备数据回调
     */
    public static void APP_REFRESH_DEVICE(int number, long mac, IBindConnectRefreshListenerLite iBindConnectRefreshListener) {
        iBindConnectRefreshListenerLite = iBindConnectRefreshListener;

        byte[] sysTime = ConvertUtils.longTo8Bytes(TimeUtils.getTimeWithZone());
        byte[] macTime = ConvertUtils.longTo4Bytes(mac);

        byte[] bypes = new byte[15];
        bypes[0] = 2;
        System.arraycopy(sysTime, 0, bypes, 1, sysTime.length);
        bypes[9] = TimeUtils.getTimeZone();
        bypes[10] = (byte) number;
        System.arraycopy(macTime, 0, bypes, 11, macTime.length);

        uploadHistoryData.clear();

        SEND_CMD(convertToBytes(0xA0, bypes));
    }
    public static void CLEAN_HISTORY(IHistoryListenerLite iHistoryListener) {
        LmAPILite.iHistoryListener = iHistoryListener;
        SEND_CMD(convertToBytes(CMD_GET_UN_HISTORY, new byte[]{}));
    }
    public static void CONTROL_AUDIO_TRANSMISSION(boolean isStart, IAudioListenerLite iAudioListener) {

        BaseLmAPi.iAudioListenerLite = iAudioListener;
        if(isStart) {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{}));
        }else {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{}));
        }
    }


    public static void CONTROL_AUDIO_ADPCM(int format, IAudioListenerLite iAudioListener) {
        BaseLmAPi.iAudioListenerLite = iAudioListener;
        SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{0X01, (byte) format}));
    }

    public static void CONTROL_ADPCM_TRANSFER(boolean isStart, IAudioListenerLite iAudioListener) {
        BaseLmAPi.iAudioListenerLite = iAudioListener;
        if (isStart) {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{0x01, 0x01}));
        } else {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{}));
        }
    }

    public static void COMMUNICATION_LOOPBACK_RATE(int mode, int value, IRateTestListenerLite iRateTestListener) {
        LmAPILite.iRateTestListenerLite = iRateTestListener;
        byte[] valueBytes = ConvertUtils.intToByteArray(value);
        byte[] payload = new byte[valueBytes.length + 2];
        payload[0] = 0x3A;
        payload[1] = (byte) mode;
        System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
        SEND_CMD(convertToBytes(0xF2, payload));
    }

    public static void COMMUNICATION_UPLOAD_SPEED(int mode, int value, IRateTestListenerLite iRateTestListener) {
        LmAPILite.iRateTestListenerLite = iRateTestListener;
        SEND_CMD(convertToBytes(0xF2, new byte[]{0x3B, (byte) mode, (byte) value}));
    }

    public static void CUSTOMIZE_CMD(byte[] data, ICustomizeCmdListener hidCmdListener) {
        iCustomizeCmdListener = hidCmdListener;
        SEND_CMD(data);
    }
    public static void CLEAR_LINEAR_MOTOR_COUNT(ILinearMotorCountListenerLite iLinearMotorCountListener) {
        LmAPILite.iLinearMotorCountListenerLite = iLinearMotorCountListener;
        SEND_CMD(convertToBytes(0x83, new byte[]{11}));
    }

    /**
     * 获取告警闹钟
     *
     * @param iAlarmClockListener
     */
    public static void GET_ALARM_CLOCK(IAlarmClockListenerLite iAlarmClockListener) {
        LmAPILite.iAlarmClockListenerLite = iAlarmClockListener;
        SEND_CMD(convertToBytes(0x87, new byte[]{0x01}));
    }

    /**
     * 获取告警参数
     *
     * @param iAlarmParamListener
     */
    public static void GET_ALARM_PARAM(IAlarmParamListenerLite iAlarmParamListener) {
        LmAPILite.iAlarmParamListenerLite = iAlarmParamListener;
        SEND_CMD(convertToBytes(0x8c, new byte[]{0x01}));
    }

    /**
     * 设置告警闹钟
     *
     * @param datas
     */
    public static void ALARM_CLOCK_SETTING(List<AlarmClockBean> datas) {
        List<byte[]> bytes = new ArrayList<>();
        for (AlarmClockBean data : datas) {
            byte[] bytes1 = new byte[9];
            byte[] bytes2 = ConvertUtils.longTo4Bytes(data.getTime());
            System.arraycopy(bytes2, 0, bytes1, 0, bytes2.length);
            bytes1[4] = data.getRepetitiveType();
            bytes1[5] = data.getVibrationEffect();
            bytes1[6] = data.getOnOrOff();
            if (data.getWeekday() != null) {
                int[] weekList = data.getWeekday();
                byte week = 0x00;
                for (int i = 0; i < weekList.length; i++) {
                    week |= weekList[i] << i;
                }
                bytes1[7] = week;
            }
            bytes1[8] = data.getLightingEffect();
            bytes.add(bytes1);
        }
        byte[] finallyData = ConvertUtils.valueListConvertToBytes(0x87, bytes);
        SEND_CMD(finallyData);
    }



    /**
     * 血压应用层
     *
     * @param first
     * @param last
     */

    public static void BLOOD_PRESSURE_APP(byte first, byte last, byte num, IBloodPressureAPPListenerLite iBloodPressureAPPListener) {

        LmAPILite.iBloodPressureAPPListener = iBloodPressureAPPListener;

        byte[] payload = new byte[4];

        payload[0] = 0;
        payload[1] = first;
        payload[2] = last;
        payload[3] = num;

        SEND_CMD(convertToBytes(CMD_BLOOD_PRESSURE_APP, payload));
    }

    // 每 22 字节一组，小端解析为文本
    private static String BPdata(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length / 22; i++) {
            ByteBuffer buffer = ByteBuffer.wrap(data, i * 22, 22);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            result = result + "green1:" + buffer.getInt() + " green2:" + buffer.getInt() + "" + buffer.getInt() + ""
                    + buffer.getInt() + "" + (int) buffer.getShort() + "" + (int) buffer.getShort()
                    + "" + (int) buffer.getShort() + "\r\n";
        }
        return result;
    }

    public static void BREATH_LIGHT(byte first, IBreathLightListenerLite iBreathLightListener) {
        LmAPILite.iBreathLightListenerLite = iBreathLightListener;
        SEND_CMD(convertToBytes(0x91, new byte[]{0x00, first}));
    }
    /**
 * 清除计步信息
 */
public static void CLEAR_COUNTING(IStepListenerLite iStepListener) {
    LmAPILite.iStepListenerLite = iStepListener;
    SEND_CMD(convertToBytes(CMD_STEP_COUNTING, new byte[]{1}));
}

}
