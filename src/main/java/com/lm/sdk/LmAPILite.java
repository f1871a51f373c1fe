package com.lm.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lm.sdk.inter.ICustomizeCmdListener;
import com.lm.sdk.inter.IFDListener;
import com.lm.sdk.inter.IFileListListener;
import com.lm.sdk.inter.IHIDListener;
import com.lm.sdk.inter.IWebHistoryResult;
import com.lm.sdk.library.LmLibrary;
import com.lm.sdk.library.utils.DateUtils;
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
import com.lm.sdk.mode.AlarmParamBean;
import com.lm.sdk.mode.GestureSupport;
import com.lm.sdk.mode.GreenAndIrBean;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.mode.HolidayResult;
import com.lm.sdk.mode.LightEffectBean;
import com.lm.sdk.mode.SystemControlLiteBean;
import com.lm.sdk.mode.TouchSupport;
import com.lm.sdk.mode.VibrationEffectBean;
import com.lm.sdk.utils.BLEUtils;
import com.lm.sdk.utils.BitOperator;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.DataCovertUtils;
import com.lm.sdk.utils.ImageSaverUtil;
import com.lm.sdk.utils.LmApiDataUtils;
import com.lm.sdk.utils.Logger;
import com.lm.sdk.utils.StringUtils;
import com.lm.sdk.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Name：LmAPILite
 * USE：所有接口调用入口类
 * 接口分为两部分，1、请求，2、结果回调
 *
 */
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
    /**
     * Hex text of the last frame accepted for dispatch. A new frame identical to it is dropped
     * after the PPG and key handlers have seen it, so a reply repeated back-to-back reaches
     * listeners only once. It is static, so the comparison spans every caller.
     */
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
    /**
     * Each listener field holds the callback from the latest call that set it. A later call of the
     * same kind replaces it, and a null argument is stored just as passed.
     */
    /**
     * One slot per listener kind, set by the matching command method just before it sends. A
     * second call replaces the first caller's listener even if no reply has arrived yet.
     */
    /**
     * The PPG start and stop listeners are null-checked before every use. The blood pressure,
     * heart, oxygen, temperature and history listeners are called directly, so each must be
     * assigned before a frame of its kind is handled.
     */
    /**
     * One static slot per reply kind. The dispatcher checks each slot for null before calling it,
     * so an empty slot silently skips that callback while the frame is still saved and, in most
     * branches, logged.
     */
    private static IHistoryListenerLite iHistoryListener;     //历史数据监听
    /**
     * getUploadHistoryData returns this same list object, so other classes in the package share
     * and modify one list.
     */
    private static List<HistoryDataBean> uploadHistoryData = new ArrayList<>();
    // 初始化变量
    /**
     * Context passed to ImageSaverUtil whenever a reply is appended to the command.txt log.
     */
    private static Application application = null;
    private static IBindConnectRefreshListenerLite iBindConnectRefreshListenerLite;
    /**
     * Global switch shared by every caller; setDebug writes it.
     */
    public static boolean isShowLog = false;
    /**
     * Holds history frames in arrival order. handlerHistory only ever appends to the tail, and the
     * deque is public and static, so it is shared with whatever code reads it.
     */
    /**
     * Raw history records waiting to be parsed; the task always takes them from the front, up to
     * 200 per run.
     */
    public static Deque<byte[]> dataDeque = new ArrayDeque<>();
    private static String mac;
    private static IVersionListenerLite iVersionListenerLite;
    private static IStepListenerLite iStepListenerLite;
    private static ISportListenerLite iSportListenerLite;
    private static IHeartListenerLite iHeartListener;               //心率监听
    private static IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite;
    /**
     * handlerTempPrecise calls this without a null check, so it must be set before any temperature
     * frame is handled.
     */
    private static ITempListenerLite iTempListener;     //体温监听
    /**
     * Shared by GET_COLLECTION, GET_SERIAL and Get_BlueTooth_Name, so whichever of these ran last
     * owns this field.
     */
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static IOneTestListenerLite iOneTestListenerLite;
    private static IBloodPressureListenerLite iBloodPressureListener;
    private static IBloodPressureAPPListenerLite iBloodPressureAPPListener;     //血压监听
    /**
     * Shared by MOTION_CALIBRATION and GET_BPwaveData.
     */
    private static IBloodPressureTestListenerLite iBloodPressureTestListenerLite;
    /**
     * Shared by GET_HOLIDAY_SETTING and HOLIDAY_SETTING.
     */
    private static IAlarmClockListenerLite iAlarmClockListenerLite;
    private static IBreathLightListenerLite iBreathLightListenerLite;
    private static IHIDListenerLite ihidListenerLite;
    private static IBatteryListenerLite iBatteryListenerLite;
    /**
     * Shared by GET_HEART_Q2 and GET_HEART_Q2_WITH_TIME.
     */
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;     //血氧监听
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
    /**
     * Only GET_FILE_CONTENT sets this, to the caller's file type. It starts as an empty string and
     * keeps the last value passed in.
     */
    /**
     * Type code that decides how 0x36/0x11 file-content frames are decoded. The codes 8, 9, D, E,
     * F and G take the audio path; any other value, including the initial empty string, takes the
     * text path.
     */
    private static String fileType = "";
    /**
     * Shared by GET_FILE_LIST and GET_FILE_CONTENT.
     */
    private static IFileListListener iFileListListener;
    private static IPPGStartListenerLite iPPGStartListener;      //ppg开始 监听
    /**
     * realtimeBP calls this listener with no null check, so it must be assigned before any
     * blood-pressure packet is handled.
     */
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;
    /**
     * Written by both GET_ELECTRICITY and GET_ELECTRICITY_METER, which send the same 0x12 command
     * with payload 0x05.
     */
    private static IElectricityMeterListenerLite iElectricityMeterListenerLite;
    private static IAlarmUploadListenerLite iAlarmUploadListenerLite;
    private static IECGListenerLite iecgListener;
    private static IResponseListenerLite responseListenerLite;
    /**
     * Keyed by the Context passed to addWLSCmdListener. A second call with the same Context
     * first unregisters the receivers stored for it, so only the latest receiver for that Context
     * stays registered and tracked.
     */
    /**
     * Maps each Context to the receiver registered for it. removeWLSCmdListener looks entries up
     * by the same Context, so one key holds at most one receiver.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_cmd = new HashMap<>();
    /**
     * Filled alongside broadcastReceiverMap_cmd with the same keys, which clearWLSCmdListener
     * relies on when it looks up both receivers by one Context.
     */
    /**
     * Holds the second receiver for each Context. removeWLSCmdListener unregisters and removes it
     * together with the matching entry in broadcastReceiverMap_cmd.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_bleStare = new HashMap<>();
    /**
     * Filled from LocalBroadcastManager.getInstance in init, and null until init runs.
     */
    /**
     * Shared hub used to send and unregister receivers. removeWLSCmdListener dereferences it with
     * no null check, so it must be set first.
     */
    private static LocalBroadcastManager localBroadcastManager;
    /**
     * Bound to the main looper, so any Runnable posted through it runs on the UI thread; other
     * classes in the package reach it through getHandler.
     */
    /**
     * Built on the main looper, so the history task and everything it calls run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()); // 主线程的 Handler
    /**
     * The history task; it is built only when this is null, so a second call to startRepeatingTask
     * while it is set starts nothing new.
     */
    private static Runnable runnable;
    private static IPPGStopListenerLite ippgStopListenerLite;      //ppg结束 监听
    /**
     * Shared by KEY_VERIFICATION_FD and MCU_ID_FD.
     */
    private static IFDListener ifdListener;
    /**
     * Only GET_HID_FENDA sets ihidListener; GET_HID and GET_HID_CODE set ihidListenerLite, so the
     * two kinds never replace each other.
     */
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
        SEND_CMD(convertToBytes(CMD_GET_UN_HISTORY, new byte[]{0x03}));
    }
    public static void CONTROL_AUDIO_TRANSMISSION(boolean isStart, IAudioListenerLite iAudioListener) {

        BaseLmAPi.iAudioListenerLite = iAudioListener;
        if(isStart) {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{0x01, 0x01}));
        }else {
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{0x01, 0x00}));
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
            SEND_CMD(convertToBytes(CMD_AUDIO, new byte[]{0x01, 0x00}));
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

    public static void CUSTOMIZE_CMD(byte[] data, ICustomizeCmdListener customizeCmdListener) {
        iCustomizeCmdListener = customizeCmdListener;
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
        SEND_CMD(ConvertUtils.valueListConvertToBytes(0x87, bytes));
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

    /*
     * Sends one-shot requests to the ring, one static method per request. Each method stores the
     * caller's listener in a static field, or in BaseLmAPi for audio. It then builds a payload whose
     * first byte picks the sub-function, wraps it with an opcode through convertToBytes and hands the
     * result to SEND_CMD. The only shared state is the listener fields, and every call overwrites one,
     * so only the latest listener of each kind is kept. Several methods share a field: GET_SERIAL,
     * GET_COLLECTION and Get_BlueTooth_Name all write iSystemControlListenerLite.
     */
    // Static command senders for the ring: each method stores its listener in a static field and
    // sends a command built from the given values.

    /**
     * 获取电量
     * 0 ==  mV电池电压
     * 1==  SOC电量百分比
     */
    public static void GET_BATTERY(int type, IBatteryListenerLite iBatteryListenerLite) {
        // The listener is stored before the type check, so a type other than 0 or 1 replaces the
        // listener but sends nothing.
        LmAPILite.iBatteryListenerLite = iBatteryListenerLite;
        if (type == 0) {
            SEND_CMD(convertToBytes(0x12, new byte[]{0x00}));
        }
        if (type == 1) {
            SEND_CMD(convertToBytes(0x12, new byte[]{0x01}));
        }
    }

    /**
     * Opcode 0x37 with sub-command 0x2A. GET_BLOOD_OXYGEN_COLLECTION uses the same opcode with
     * 0x2C and a different listener field.
     */
    public static void GET_BLOOD_OXYGEN_MODE(IBloodOxygenModeListenerLite iBloodOxygenModeListenerLite) {
        LmAPILite.iBloodOxygenModeListenerLite = iBloodOxygenModeListenerLite;
        SEND_CMD(convertToBytes(0X37, new byte[]{0X2A}));
    }

    /**
     * Sends exactly the same bytes as GET_ELECTRICITY_METER and writes the same listener field, so
     * the two calls behave the same.
     */
    public static void GET_ELECTRICITY(IElectricityMeterListenerLite iElectricityMeterListenerLite) {
        LmAPILite.iElectricityMeterListenerLite = iElectricityMeterListenerLite;
        SEND_CMD(convertToBytes(0x12, new byte[]{0x05}));
    }

    //获取电流测量值
    public static void GET_ELECTRICITY_METER(IElectricityMeterListenerLite iElectricityMeterListenerLite) {
        LmAPILite.iElectricityMeterListenerLite = iElectricityMeterListenerLite;
        SEND_CMD(convertToBytes(0x12, new byte[]{0x05}));
    }

    /**
     * 绑定
     */
    public static void GET_COLLECTION(ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        SEND_CMD(convertToBytes(0X37, new byte[]{0X01}));
    }

    /**
     * 获取离线录音
     */
    public static void GET_OFFLINE_RECORDING_STATUS(IAudioListenerLite iAudioListenerLite) {
        // The audio listener lives in BaseLmAPi, not in this class, so this method and
        // GET_CONTROL_AUDIO_ADPCM overwrite a field the base class also holds.
        BaseLmAPi.iAudioListenerLite = iAudioListenerLite;
        SEND_CMD(convertToBytes(0x71, new byte[]{0x0C}));//意思是返回指令
    }


    /**
     * 模糊血压校准
     */
    public static void  MOTION_CALIBRATION(byte sbp,  IBloodPressureTestListenerLite iBloodPressureTestListenerLite){
        LmAPILite.iBloodPressureTestListenerLite = iBloodPressureTestListenerLite;
        // The calibration byte goes out unchanged after sub-command 0x1D. It uses opcode 0xf2,
        // which GET_BPwaveData, KEY_VERIFICATION_FD and MCU_ID_FD also use with other
        // sub-commands.
        SEND_CMD(convertToBytes(0xf2, new byte[]{0x1D, sbp}));
    }

    /**
     * 连续心率
     *
     * @param options 0-1位是常用操作,2-127个字节是缓存数据
     */
    public static void GET_HEART_Q2(byte options, IBloodOxygenListenerLite iBloodOxygenListenerLite) {
        LmAPILite.iBloodOxygenListenerLite = iBloodOxygenListenerLite;
        // Same layout as GET_HEART_Q2_WITH_TIME with the second byte fixed at 0x1E (30), so this
        // equals that call with interval 30.
        SEND_CMD(convertToBytes(0x32, new byte[]{0x00, 0x1E, 0x19, options, 0x01}));
    }

    /**
     * Type 0 全天打开 1间隔数据  2 主动测量 3 5min测量周期 4 缓存数据
     *
     * @param interval 间隔时间，单位分钟
     */
    public static void GET_HEART_Q2_WITH_TIME(byte options, byte interval, IBloodOxygenListenerLite iBloodOxygenListenerLite) {
        LmAPILite.iBloodOxygenListenerLite = iBloodOxygenListenerLite;
        // Payload is 0x00, interval, 0x19, options, 0x01. The interval occupies a single byte.
        SEND_CMD(convertToBytes(0x32, new byte[]{0x00, interval, 0x19, options, 0x01}));
    }

    /**
     * 连续心率,可设置次数方便延长测量时间
     */
    public static void GET_HEART_ROTA(int time, int count, IHeartListenerLite iHeartListener) {
        LmAPILite.iHeartListener = iHeartListener;
        //第1个字节代表类型，第2个字节是次数，然后是时间
        SEND_CMD(convertToBytes(0x31, new byte[]{0x00, (byte) count, 0x19, (byte) time, 0x01, 0x01}));
    }

    /**
     * 获取hid
     */
    public static void GET_HID(IHIDListenerLite iHIDListenerLite) {
        LmAPILite.ihidListenerLite = iHIDListenerLite;
        SEND_CMD(convertToBytes(0x85, new byte[]{0x02}));//意思是返回指令
    }

    /**
     * hid获取
     */
    public static void GET_HID_FENDA(IHIDListener iHIDListener) {
        LmAPILite.ihidListener = iHIDListener;
        // Writes ihidListener rather than ihidListenerLite, so it leaves the listener set by
        // GET_HID or GET_HID_CODE in place.
        SEND_CMD(convertToBytes(0x85, new byte[]{0x05}));//意思是返回指令
    }

    /**
     * @param mode = 2 OPPO手机键值获取
     *             默认
     */
    public static void GET_HID_CODE(int mode, IHIDListenerLite iHIDListenerLite) {
        LmAPILite.ihidListenerLite = iHIDListenerLite;
        // Any mode other than 1 or 2 falls back to 0x00, so mode 5 or -1 sends the same bytes as
        // mode 0.
        int r = mode == 2 ? 0x02 : mode == 1 ? 0x01 : 0x00;
        SEND_CMD(convertToBytes(0x85, new byte[]{0x03, (byte) r}));//意思是返回指令
    }

    /**
     * 绑定后音频获取
     * uint8_t control; 0x03 获取下控制命令   0x04 接收控制指令信息
     * uint8_t state; 0x00 停止  0x01 开始
     * uint8_t len; 1 2 副长度
     * uint16_t count; 服务数据和同步数据，默认0x01
     */
    public static void GET_CONTROL_AUDIO_ADPCM(IAudioListenerLite iAudioListenerLite) {
        BaseLmAPi.iAudioListenerLite = iAudioListenerLite;
        // Shares opcode 0x71 with GET_OFFLINE_RECORDING_STATUS. Only the sub-command byte tells
        // them apart: 0x03 here and 0x0C there.
        SEND_CMD(convertToBytes(0x71, new byte[]{0x03}));//意思是返回指令
    }

    /**
     * Type 0x00开始PPG检测，0x01停止PPG检测
     * Mode：预估血压开始阀值，默认是阀值 1  Mode =0：开始，Mode =1：停止
     * Bp_Vth：预估血压停止阀值, 默认阀值 2   10min后时 80~ 150
     * Bp_Adj：预估血压校准单位值    默认值 30
     */
    public static void GET_PPG_WAVE(byte type, byte mode, byte bp_Vth, byte bp_Adj, byte blood_ver, IPPGStartListenerLite iPPGStartListener) {
        LmAPILite.iPPGStartListener = iPPGStartListener;
        // The six payload bytes are 0x00 followed by the five byte arguments in parameter order,
        // each passed through unchanged.
        SEND_CMD(convertToBytes(0X3D, new byte[]{0x00, type, mode, bp_Vth, bp_Adj, blood_ver}));
        // Builds the identical command a second time and writes a labelled hex copy through
        // ImageSaverUtil, using mApplication, to a file named from the current day plus
        // "_ppg.txt". The send has already happened, so a failure here comes after the command
        // went out.
        ImageSaverUtil.saveImageToInternalStorage(mApplication, " ppg开始采集,指令："+CMDUtils.toHexString(convertToBytes(0X3D, new byte[]{0x00, type, mode, bp_Vth, bp_Adj, blood_ver})), "ppg采集", DateUtils.getCurrentDay()+"_ppg.txt", true);
    }

    /**
     * 实时血压
     *
     * @param type 小于等于0时按30发送
     * @param sbp  sbp是包含在其他血压数据里面的高压
     * @param ebp  ebp是包含在其他血压数据里面的低压
     */
    public static void GET_REAL_TIME_BP(int type, int sbp, int ebp, IRealTimePPGBpListenerLite iRealTimePPGBpListener) {
        LmAPILite.iRealTimePPGBpListener = iRealTimePPGBpListener;
        // Examples: type -5 goes out as 30 and type 45 as 45. Type, sbp and ebp are each narrowed
        // to one byte, so an sbp of 260 would be sent as 4.
        SEND_CMD(convertToBytes(0X3A, new byte[]{0x00, (byte) (type <= 0 ? 30 : type), (byte) sbp, (byte) ebp}));
    }

    /**
     * 获取假期设置
     *
     * @param index 以两个字节发送
     */
    public static void GET_HOLIDAY_SETTING(int index, IAlarmClockListenerLite iAlarmClockListenerLite) {
        LmAPILite.iAlarmClockListenerLite = iAlarmClockListenerLite;
        // Three bytes: sub-command 0x05, then the array from intToTwoByteArray. The copy needs
        // that array to be at most two bytes long, or arraycopy throws.
        byte[] data = new byte[3];
        data[0] = (byte) 0x05;
        byte[] dataS = ConvertUtils.intToTwoByteArray(index);
        System.arraycopy(dataS, 0, data, 1, dataS.length);
        SEND_CMD(convertToBytes(0X87, data));
    }

    /**
     * 获取运动类型
     */
    public static void HIS_SPORT(ISportListenerLite iSportListenerLite) {
        LmAPILite.iSportListenerLite = iSportListenerLite;
        SEND_CMD(convertToBytes(0X38, new byte[]{0x02}));
    }

    /**
     * 获取血氧测量状态
     */
    public static void GET_BLOOD_OXYGEN_COLLECTION(IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite) {
        LmAPILite.iBloodOxygenCollectionListenerLite = iBloodOxygenCollectionListenerLite;
        SEND_CMD(convertToBytes(0x37, new byte[]{0x2C}));
    }

    /**
     * 获取设备序列号
     */
    public static void GET_SERIAL(ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        SEND_CMD(convertToBytes(0X37, new byte[]{0X08}));//意思是返回指令
    }

    /**
     * 获取震动距离
     */
    public static void GET_LINEAR_MOTOR_COUNT(ILinearMotorCountListenerLite iLinearMotorCountListenerLite) {
        LmAPILite.iLinearMotorCountListenerLite = iLinearMotorCountListenerLite;
        // Opcode 0x83 is shared with GET_LINEAR_MOTOR_TARGET (0x08) and GET_VIBRATION_CONFIG
        // (0x06). The sub-command byte picks the request.
        SEND_CMD(convertToBytes(0X83, new byte[]{0X0A}));
    }

    /**
     * 获取震动目标值
     */
    public static void GET_LINEAR_MOTOR_TARGET(ILinearMotorTargetListenerLite iLinearMotorTargetListenerLite) {
        LmAPILite.iLinearMotorTargetListenerLite = iLinearMotorTargetListenerLite;
        SEND_CMD(convertToBytes(0X83, new byte[]{0X08}));
    }

    /**
     * 获取模糊血压
     *
     * @param bp_Adj 大于50时按50发送
     */
    public static void GET_BLOOD_PRESSURE_M(byte type_old, byte type_new, byte blood_ver, byte bp_Adj, byte sbp, byte dbp,
                                            IBloodPressureListenerLite iBloodPressureListener) {
        LmAPILite.iBloodPressureListener = iBloodPressureListener;
        // The third byte is fixed at 100. Example: bp_Adj 60 is sent as 50. Java bytes are signed,
        // so 0x80 to 0xFF are negative, pass the comparison and go out unchanged.
        SEND_CMD(convertToBytes(0x3B, new byte[]{0x00, type_old, 100, type_new, blood_ver, bp_Adj > 0x32 ? (byte) 0x32 : bp_Adj, sbp, dbp}));
    }

    /**
     * 获取勿扰设置
     */
    public static void GET_DND_MODE(IDndModeListenerLite iDndModeListenerLite) {
        LmAPILite.iDndModeListenerLite = iDndModeListenerLite;
        SEND_CMD(convertToBytes(0X8B, new byte[]{0x08}));
    }

    /**
     * 获取震动配置
     */
    public static void GET_VIBRATION_CONFIG(IVibrationConfigListenerLite iVibrationConfigListenerLite) {
        LmAPILite.iVibrationConfigListenerLite = iVibrationConfigListenerLite;
        // 06 is an octal literal in Java, equal to 6, so the sub-command byte is 0x06.
        SEND_CMD(convertToBytes(0X83, new byte[]{06}));
    }

    /**
     * @param start 从0开始
     * @param len   0 为获取整天的血压
     *              BPWave buf[15]:0xff,timestamp（0x00000000）+00 4字节数据
     *              0x00000001,adjust symbolic number 校准
     *              0x00000002,SBP 4字节数据
     *              0x00000003,EBP4字节数据
     *              0x00000004,one day 4字节数据
     */
    public static void GET_BPwaveData(int number, int start, int len, int ntype, IBloodPressureTestListenerLite iBloodPressureTestListenerLite) {
        LmAPILite.iBloodPressureTestListenerLite = iBloodPressureTestListenerLite;
        // The third byte is fixed at 100. number, start, len and ntype are each narrowed to one
        // byte, so a start of 256 would be sent as 0.
        SEND_CMD(convertToBytes(0xF2, new byte[]{0x29, (byte) number, 100, (byte) start, (byte) len, (byte) ntype}));
    }

    /**
     * 获取震动效果
     */
    public static void GET_VIBRATION_EFFECT(IVibrationEffectListenerLite iVibrationEffectListenerLite) {
        LmAPILite.iVibrationEffectListenerLite = iVibrationEffectListenerLite;
        SEND_CMD(convertToBytes(0X8A, new byte[]{0X03}));
    }

    /**
     * 获取灯效
     */
    public static void GET_LIGHT_EFFECT(ILightEffectListenerLite iLightEffectListenerLite) {
        LmAPILite.iLightEffectListenerLite = iLightEffectListenerLite;
        SEND_CMD(convertToBytes(0X8A, new byte[]{0X01}));
    }

    /**
     * 获取震动模式
     *
     * @param type 0:一次震动 1：2次震动 2：三次震动
     */
    public static void GET_RING_MOTOR_MODE(int type, IRingMotorModeListenerLite iRingMotorModeListenerLite) {
        LmAPILite.iRingMotorModeListenerLite = iRingMotorModeListenerLite;
        // type is narrowed to one byte after sub-command 0x02. GET_RING_LED_MODE uses the same
        // opcode 0x8E with sub-command 0x01.
        SEND_CMD(convertToBytes(0X8E, new byte[]{0x02, (byte) type}));
    }

    /**
     * 获取灯光颜色
     *
     * @param color 0:白色 1：橘色
     */
    public static void GET_RING_LED_MODE(int color, IRingLedModeListenerLite iRingLedModeListenerLite) {
        LmAPILite.iRingLedModeListenerLite = iRingLedModeListenerLite;
        SEND_CMD(convertToBytes(0X8E, new byte[]{0x01, (byte) color}));
    }

    /**
     * 设置假期，将全年的节假日和周末工作日进行设置
     */
    public static void HOLIDAY_SETTING(HolidayResult holidayBean, IAlarmClockListenerLite iAlarmClockListenerLite) {
        LmAPILite.iAlarmClockListenerLite = iAlarmClockListenerLite;
        //指令 1 + 年份 2 + 常规假日天数 1 + 2*{常规假日天数} + 周末工作日天数 1 + 2*{周末工作日天数}
        int position = 1 + 2 + 2 * holidayBean.getNonWeekendHolidayCount() + 2 + 2 * holidayBean.getWorkingDaysOnWeekends();
        byte[] data = new byte[position];
        data[0] = (byte) 0x04;
        // The year string is parsed with Integer.parseInt, so a non-numeric year throws
        // NumberFormatException before anything is sent.
        byte[] dataS = ConvertUtils.intToTwoByteArray(Integer.parseInt(holidayBean.getYear()));
        System.arraycopy(dataS, 0, data, 1, dataS.length);
        //常规假日天数
        data[3] = (byte) holidayBean.getNonWeekendHolidayCount();
        byte[] listFT = DataCovertUtils.convertListToByteArray(holidayBean.getNonWeekendHolidayIndexList());
        // The converted holiday list has to fill exactly 2 bytes per holiday, so that it ends
        // where the next count byte is written.
        System.arraycopy(listFT, 0, data, 4, listFT.length);
        //周末工作日天数的位置
        int v = 4 + holidayBean.getNonWeekendHolidayCount() * 2;
        data[v] = (byte) holidayBean.getWorkingDaysOnWeekends();
        byte[] listN = DataCovertUtils.convertListToByteArray(holidayBean.getWorkingDaysOnWeekendsList());
        System.arraycopy(listN, 0, data, v + 1, listN.length);
        SEND_CMD(convertToBytes(0X87, data));
    }

    /**
     * flash文件信息获取
     */
    public static void GET_FILE_LIST(IFileListListener iFileListListener) {
        LmAPILite.iFileListListener = iFileListListener;
        SEND_CMD(convertToBytes(0X36, new byte[]{0X10}));//意思是返回指令
    }

    /**
     * 获取文件内容
     */
    public static void GET_FILE_CONTENT(String fileType, byte[] fileInfo, IFileListListener iFileListListener) {
        // fileType is only kept in the static field and never sent. The ring receives only the
        // 0x11 sub-command and fileInfo.
        LmAPILite.fileType = fileType;
        LmAPILite.iFileListListener = iFileListListener;
        // An empty fileInfo sends just 0x11. A null one throws NullPointerException here before
        // anything is sent, though the file type and listener are already stored.
        byte[] data = new byte[fileInfo.length + 1];
        data[0] = (byte) 0x11;
        System.arraycopy(fileInfo, 0, data, 1, fileInfo.length);
        SEND_CMD(convertToBytes(0X36, data));//意思是返回指令
    }

    /**
     * 获取版本号
     */
    public static void GET_VERSION(boolean isUpdateFile, IVersionListenerLite iVersionListenerLite) {
        LmAPILite.iVersionListenerLite = iVersionListenerLite;
        // true sends 0x00 and false sends 0x01.
        if (isUpdateFile) {
            SEND_CMD(convertToBytes(0X11, new byte[]{0x00}));
        } else {
            SEND_CMD(convertToBytes(0X11, new byte[]{0x01}));
        }
    }

    /**
     * Requests the name with sub-command 0x04 under opcode 0x37, the opcode GET_SERIAL and
     * GET_COLLECTION also use, and writes the same shared listener field.
     */
    public static void Get_BlueTooth_Name(ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        SEND_CMD(convertToBytes(0X37, new byte[]{0X04}));//意思是返回指令
    }

    public static void KEY_VERIFICATION_FD(long randomValue, long origX,
                                           long origY,
                                           long origA,
                                           long origB,
                                           long crcCurveP,
                                           long crcCurveA,
                                           long crcCurveB,
                                           IFDListener ifDListener) {
        LmAPILite.ifdListener = ifDListener;
        // The payload is 33 bytes: sub-command 0x49, then eight 4-byte values in parameter order,
        // randomValue first at index 1.
        int len = 8;
        byte[] data = new byte[1 + len * 4];
        data[0] = (byte) 0x49;
        byte[] dataRandomValue = ConvertUtils.longTo4Bytes(randomValue);
        System.arraycopy(dataRandomValue, 0, data, 1, dataRandomValue.length);
        byte[] dataOrigX = ConvertUtils.longTo4Bytes(origX);
        // Each offset adds 1 to the lengths of the arrays up to and including the current one.
        // That lands on the right start only because every longTo4Bytes result is 4 bytes long:
        // origX at 5, origY at 9, origA at 13.
        System.arraycopy(dataOrigX, 0, data, 1 + dataOrigX.length, dataOrigX.length);
        byte[] dataOrigY = ConvertUtils.longTo4Bytes(origY);
        System.arraycopy(dataOrigY, 0, data, 1 + dataOrigX.length + dataOrigY.length, dataOrigY.length);

        byte[] dataOrigA = ConvertUtils.longTo4Bytes(origA);
        System.arraycopy(dataOrigA, 0, data, 1 + dataOrigX.length + dataOrigY.length + dataOrigA.length, dataOrigA.length);

        byte[] dataOrigB = ConvertUtils.longTo4Bytes(origB);
        System.arraycopy(dataOrigB, 0, data, 1 + dataOrigX.length + dataOrigY.length + dataOrigA.length + dataOrigB.length, dataOrigB.length);

        byte[] dataCrcCurveP= ConvertUtils.longTo4Bytes(crcCurveP);
        System.arraycopy(dataCrcCurveP, 0, data, 1 + dataOrigX.length + dataOrigY.length + dataOrigA.length + dataOrigB.length + dataCrcCurveP.length, dataCrcCurveP.length);

        byte[] dataCrcCurveA= ConvertUtils.longTo4Bytes(crcCurveA);
        System.arraycopy(dataCrcCurveA, 0, data, 1 + dataOrigX.length + dataOrigY.length + dataOrigA.length + dataOrigB.length + dataCrcCurveP.length + dataCrcCurveA.length, dataCrcCurveA.length);

        byte[] dataCrcCurveB= ConvertUtils.longTo4Bytes(crcCurveB);
        // crcCurveB starts at 1 + 7 * 4 = 29 and fills the last four bytes, indices 29 to 32.
        System.arraycopy(dataCrcCurveB, 0, data, 1 + dataOrigX.length + dataOrigY.length + dataOrigA.length + dataOrigB.length + dataCrcCurveP.length + dataCrcCurveA.length +dataCrcCurveB.length, dataCrcCurveB.length);

        SEND_CMD(convertToBytes(0XF2, data));
    } 
    /**
     * mcu码普通指令
     */
    public static void MCU_ID_FD(IFDListener ifdListener) {
        LmAPILite.ifdListener = ifdListener;
        // Sends the single sub-command 0x16 under opcode 0xF2 and replaces the same ifdListener
        // that KEY_VERIFICATION_FD sets.
        SEND_CMD(convertToBytes(0XF2, new byte[]{0X16}));
    }

    /**
     * 一键自检
     */
    public static void ONE_KEY_TEST(IOneTestListenerLite iOneTestListenerLite) {
        if (!BLEUtils.isGetToken()) {
            return;
        }
        LmAPILite.iOneTestListenerLite = iOneTestListenerLite;
        Logger.show("BLEService", "===一键自检===" + "ONE_KEY_TEST");
        SEND_CMD(convertToBytes(0xf2, new byte[]{24}));
    }

    /**
     * 设备重启
     */
    public static void SET_DEVICE_RESTART() {
        SEND_CMD(convertToBytes(0xf2, new byte[]{}));
    }

    /**
     * 开启常开模式
     */
    public static void START_ALWAYS_ON() {
        SEND_CMD(convertToBytes(0x8b, new byte[]{4}));
    }

    /**
     * 开启免打扰模式
     */
    public static void START_DND_MODE() {
        SEND_CMD(convertToBytes(0x8b, new byte[]{2}));
    }

    /**
     * 启动/停止 音频 通知
     */
    public static void PUSH_AUDIO_INFORMATION(boolean open, IAudioListenerLite iAudioListenerLite) {
        LmAPILite.iAudioListenerLite = iAudioListenerLite;
        byte[] bytes = convertToBytes(0x71, new byte[]{0x02, (byte) (open ? 1 : 0)});
        if (open) {
            SEND_CMD(bytes);
        } else {
            SEND_CMD(bytes);
        }
    }

    /**
     * 读取历史数据
     * type：数据类型
     * time：读取该时间戳≧的数据
     */
    public static void READ_HISTORY(int type, long time, IHistoryListenerLite iHistoryListener) {
        LmAPILite.iHistoryListener = iHistoryListener;
        if (time != 0) {
            byte[] timeBytes = ConvertUtils.longTo4Bytes(time);
            byte[] bytes = new byte[5];
            bytes[0] = (byte) type;
            System.arraycopy(timeBytes, 0, bytes, 1, timeBytes.length);
            SEND_CMD(convertToBytes(0x36, bytes));
        } else {
            SEND_CMD(convertToBytes(0x36, new byte[]{(byte) type, 0, 0, 0, 0}));
        }
    }

    /**
     * 设置自动读取历史数据的回调
     */
    public static void READ_HISTORY_AUTO(IHistoryListenerLite iHistoryListener) {
        LmAPILite.iHistoryListener = iHistoryListener;
    }

    /**
     * 读取历史数据，并将读取的历史数据更新到服务器
     * <p>
     * type：数据类型
     * time：读取该时间戳 ≧ 的数据
     *
     * @param type
     * @param time
     * @param mac2
     * @param iHistoryListener
     * @param iWebHistoryResult
     */
    public static void READ_HISTORY_UPDATE_TO_SERVER(byte type, long time, String mac2, IHistoryListenerLite iHistoryListener,
                                                     IWebHistoryResult iWebHistoryResult) {
        LmAPILite.iHistoryListener = iHistoryListener;
        LmAPILite.iWebHistoryResult = iWebHistoryResult;
        mac = mac2;
        uploadHistoryData.clear();
        if (time != 0) {
            byte[] timeBytes = ConvertUtils.longTo4Bytes(time);
            byte[] bytes = new byte[5];
            bytes[0] = type;
            System.arraycopy(timeBytes, 0, bytes, 1, timeBytes.length);
            SEND_CMD(convertToBytes(0x36, bytes));
        } else {
            SEND_CMD(convertToBytes(0x36, new byte[]{type, 0, 0, 0, 0}));
        }

    }

    /**
     * 自动读取历史数据，并将读取的历史数据更新到服务器
     *
     * @param mac2
     * @param iHistoryListener
     * @param iWebHistoryResult
     */
    public static void READ_HISTORY_AUTO_UPDATE_TO_SERVER(String mac2, IHistoryListenerLite iHistoryListener,
                                                          IWebHistoryResult iWebHistoryResult) {
        LmAPILite.iHistoryListener = iHistoryListener;
        LmAPILite.iWebHistoryResult = iWebHistoryResult;
        mac = mac2;
        uploadHistoryData.clear();

    }

    /**
     * 读取温度
     */
    public static void READ_TEMP(ITempListenerLite iTempListener) {
        LmAPILite.iTempListener = iTempListener;
        SEND_CMD(convertToBytes(0x34, new byte[]{}));
    }

    /**
     * 读取高精度温度
     */
    public static void READ_TEMP_PRECISE(ITempListenerLite iTempListener) {
        LmAPILite.iTempListener = iTempListener;
        SEND_CMD(convertToBytes(0x34, new byte[]{}));
    }

    /**
     * 读取时间
     *
     * @param iSyncTimeListenerLite
     */
    public static void READ_TIME(ISyncTimeListenerLite iSyncTimeListenerLite) {
        LmAPILite.iSyncTimeListenerLite = iSyncTimeListenerLite;
        SEND_CMD(convertToBytes(0x10, new byte[]{0x01}));
    }

    /**
     * 复位
     *
     * @param iSystemControlListenerLite
     */
    public static void RESET(ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        SEND_CMD(convertToBytes(0x37, new byte[]{0x02}));
    }


    /**
     * 采集设置
     * 功能码：0x37，子码：0，后跟 4 字节参数（高字节在前）
     */

    public static void SET_COLLECTION(int on_off, ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        byte[] intToBytes = ConvertUtils.integerTo4Bytes(on_off);
        SEND_CMD(convertToBytes(0x37, new byte[]{0x0, intToBytes[3], intToBytes[2], intToBytes[1], intToBytes[0]}));
    }


    /**
     * 血氧采集波形
     *
     * @param oxstart
     * @param oxend
     * @param iBloodOxygenCollectionListener
     */
    public static void SET_BLOOD_OXYGEN_COLLECTION(int oxstart, int oxend, IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListener) {
        LmAPILite.iBloodOxygenCollectionListenerLite = iBloodOxygenCollectionListener;
        byte[] startBytes = ConvertUtils.intToTwoByteArray(oxstart);
        byte[] endBytes = ConvertUtils.intToTwoByteArray(oxend);
        SEND_CMD(convertToBytes(0x37, new byte[]{0x2b, startBytes[0], startBytes[1], endBytes[0], endBytes[1]}));
    }

    /**
     * 设置血氧采集模式
     *
     * @param oxmode
     * @param iBloodOxygenModeListener
     */
    public static void SET_BLOOD_OXYGEN_MODE( int oxmode,IBloodOxygenModeListenerLite iBloodOxygenModeListener) {
        LmAPILite.iBloodOxygenModeListenerLite = iBloodOxygenModeListener;
        SEND_CMD(convertToBytes(0x37, new byte[]{0x29, (byte) oxmode  }));
    }

    /**
     * 设置HID
     *
     * @param type
     * @param keySwitch
     * @param mContext
     * @param ihidListener
     */
    public static void SET_HID(int type, int keySwitch, Context mContext, IHIDListenerLite ihidListener) {
        byte conduct = 0;
        byte byType;
        byte bySwtich;
        switch (type) {
            case -1:
                byType = -1;
                break;
            case 1:
                byType = 0x01;
                break;
            case 2:
                byType = 0x02;
                break;
            case 3:
                byType = 0x03;
                break;
            case 4:
                byType = 0x04;
                break;
            case 5:
                byType = 0x05;
                break;
            case 10:
                byType = 0x10;
                break;
            case 14:
                byType = 0x14;
                break;
            default:
                byType = 0;
                break;
        }
        switch (keySwitch) {
            case -1:
                bySwtich = -1;
                break;
            case 1:
                bySwtich = 0x01;
                break;
            case 2:
                bySwtich = 0x02;
                break;
            case 3:
                bySwtich = 0x03;
                break;
            case 4:
                bySwtich = 0x04;
                break;
            default:
                bySwtich = 0x00;
                break;
        }
        LmAPILite.ihidListenerLite = ihidListener;
        byte[] bytes1 = new byte[]{byType, bySwtich, conduct};
        String mobileModel = Build.MODEL;
        //屏幕宽高
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        byte[] bytes2 = new byte[28];
        bytes2[0] = 0x01;
        System.arraycopy(bytes1, 0, bytes2, 1, bytes1.length);

        byte[] modelBytes = mobileModel.getBytes();  // 获取型号字节数组
        byte[] fixedSizeModelBytes = new byte[20];     // 定义20字节固定长度数组
        System.arraycopy(modelBytes, 0, fixedSizeModelBytes, 0, Math.min(modelBytes.length, 20)); // 拷贝到固定长度数组
        System.arraycopy(fixedSizeModelBytes, 0, bytes2, 4, fixedSizeModelBytes.length);

        int high = screenHeight;
        byte[] byte22 = new byte[2];
        byte22[1] = (byte) ((high >> 8) & 0xff);   //  高字节在后
        byte22[0] = (byte) (high & 0xff);
        byte[] twoBytes2 = new byte[2];
        System.arraycopy(byte22, 0, twoBytes2, 0, 2);
        System.arraycopy(twoBytes2, 0, bytes2, 24, twoBytes2.length);

        int wigth = screenWidth;
        byte[] byte23 = new byte[2];
        byte23[1] = (byte) ((wigth >> 8) & 0xff);   //  高字节在后
        byte23[0] = (byte) (wigth & 0xff);
        byte[] twoBytes3 = new byte[2];
        System.arraycopy(byte23, 0, twoBytes3, 0, 2);
        System.arraycopy(twoBytes3, 0, bytes2, 26, twoBytes3.length);
        SEND_CMD(convertToBytes(0x85, bytes2));
    }

    /**
     * 设置HID（直接传入参数）
     */
    public static void SET_HID_FENDA(byte type, byte key, byte value, byte extra, IHIDListener ihidListener) {
        LmAPILite.ihidListener = ihidListener;
        SEND_CMD(convertToBytes(0x85, new byte[]{0x04, type, key, value, extra}));
    }

    /**
     * 运输模式
     */
    public static void SET_SHIPMODE() {
        SEND_CMD(convertToBytes(0xf2, new byte[]{}));
    }

    /**
     * 序列号
     *
     * @param num13
     * @param iSystemControlListenerLite
     */
    public static void SET_SERIAL(byte[] num13, ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        byte[] bytes = new byte[16];
        bytes[0] = 0x9;
        System.arraycopy(num13, 0, bytes, 1, num13.length);
        SEND_CMD(convertToBytes(0x37, bytes));
    }


    /**
     * 开启查找戒指
     */
    public static void START_FIND_RING() {
        SEND_CMD(convertToBytes(0x8b, new byte[]{0}));
    }

    /**
     * 设置戒指LED模式
     */
    public static void SET_RING_LED_MODE(int type, int value) {
        SEND_CMD(convertToBytes(0x8d, new byte[]{0x01, (byte) type, (byte) value}));
    }


    /**
     * 设置戒指马达模式
     */
    public static void SET_RING_MOTOR_MODE(int type, int value) {
        SEND_CMD(convertToBytes(0x8d, new byte[]{0x02, (byte) type, (byte) value}));
    }

    /**
     * 开启运动监测
     */
    public static void START_SPORT(int type, ISportListenerLite iSportListenerLite) {
        LmAPILite.iSportListenerLite = iSportListenerLite;
        SEND_CMD(convertToBytes(0x38, new byte[]{0x01, (byte) type}));
    }

    /**
     * 启动灯光震动效果
     */
    public static void START_LIGHT_VIBRATION_EFFECT(byte light, byte net) {
        SEND_CMD(convertToBytes(0x8b, new byte[]{0x06, light, net}));
    }

    /**
     * 设置灯效序列
     */
    public static void SET_LIGHT_EFFECT(List<LightEffectBean> lightEffectBeanList, ILightEffectListenerLite iLightEffectListenerLite) {
        LmAPILite.iLightEffectListenerLite = iLightEffectListenerLite;
        int channel = 0;
        int size = lightEffectBeanList.size();
        byte[] sendData = new byte[(2) + (size * 19)];
        sendData[0] = (byte) channel;
        sendData[1] = (byte) size;
        int index = 2;
        for (LightEffectBean lightEffectBean : lightEffectBeanList) {
            sendData[index] = (byte) lightEffectBean.getEffectIndex();

            sendData[index + 1] = (byte) lightEffectBean.getFirstMode();
            sendData[index + 2] = (byte) lightEffectBean.getFirstLoopCount();//循环次数

            sendData[index + 3] = (byte) lightEffectBean.getFirstStartBrightness();
            sendData[index + 4] = (byte) lightEffectBean.getFirstMiddleBrightness();
            sendData[index + 5] = (byte) lightEffectBean.getFirstEndBrightness();//亮度

            int delayOneBto = lightEffectBean.getFirstRiseStepDelay();
            byte[] twoBytes = ConvertUtils.intToTwoByteArray(delayOneBto);
            System.arraycopy(twoBytes, 0, sendData, index + 6, twoBytes.length);

            int delayTwoBto = lightEffectBean.getFirstFallStepDelay();
            byte[] twoBytes2 = ConvertUtils.intToTwoByteArray(delayTwoBto);
            System.arraycopy(twoBytes2, 0, sendData, index + 8, twoBytes2.length);

            sendData[index + 10] = (byte) lightEffectBean.getSecondMode();
            sendData[index + 11] = (byte) lightEffectBean.getSecondLoopCount();//循环次数

            sendData[index + 12] = (byte) lightEffectBean.getSecondStartBrightness();
            sendData[index + 13] = (byte) lightEffectBean.getSecondMiddleBrightness();
            sendData[index + 14] = (byte) lightEffectBean.getSecondEndBrightness();//亮度

            int delayTreeBto = lightEffectBean.getSecondRiseStepDelay();
            byte[] twoBytes3 = ConvertUtils.intToTwoByteArray(delayTreeBto);
            System.arraycopy(twoBytes3, 0, sendData, index + 6 + 9, twoBytes3.length);

            int delayFourBto = lightEffectBean.getSecondFallStepDelay();
            byte[] fourBytes4 = ConvertUtils.intToTwoByteArray(delayFourBto);
            System.arraycopy(fourBytes4, 0, sendData, index + 8 + 9, fourBytes4.length);
            index += 19;
        }
        SEND_CMD(convertToBytes(0x8a, sendData));
    }

    /**
     * 开始电测量
     */
    public static void STAR_ELEC(IECGListenerLite iecgListener) {
        LmAPILite.iecgListener = iecgListener;
        byte[] datas = new byte[]{(byte) 0xc2, 0};
        SEND_CMD(datas);
    }

    /**
     * 设置告警参数
     *
     * @param alarmParamBean
     */
    public static void SET_ALARM_PARAM(AlarmParamBean alarmParamBean) {
        byte[] datas = new byte[]{
                (byte) 0,// 该位固定为 0
                alarmParamBean.getAlarmEnable(),
                (byte) alarmParamBean.getHeartRateThreshold(),
                (byte) alarmParamBean.getStressThreshold(),
                (byte) alarmParamBean.getWalkDelayMinutes(),
                (byte) alarmParamBean.getRunDelayMinutes(),

        };
        SEND_CMD(convertToBytes(0x8c, datas));

    }

    public static void SET_ALARM_UPLOAD_LISTENER(IAlarmUploadListenerLite iAlarmUploadListenerLite) {
        LmAPILite.iAlarmUploadListenerLite = iAlarmUploadListenerLite;
    }

    /**
     * 设置马达
     *
     * @param mode
     * @param value 震动强度
     */
 public static void SET_MOTOR(int mode, int value) {
     byte[] datas = new byte[6];
     datas[0] = 3;
     System.arraycopy(ConvertUtils.intToByteArray(mode), 0, datas, 1, 4);
     datas[5] = (byte) (value & 0xff);
     SEND_CMD(convertToBytes(0x83, datas));
 }

  /**
   * 设置马达参数
   *
   * @param type
   * @param motorNum 马达编号
   * @param value
   * @param duration 两字节参数，低字节在前
   */
  public static void SET_MOTOR_PARAM(int type, int motorNum, int value, int duration) {
    byte[] datas = new byte[7];
    datas[0] = 49;
    datas[1] = (byte) type;
    System.arraycopy(ConvertUtils.intToTwoByteArray(motorNum), 0, datas, 2, 2);
    datas[4] = (byte) value;
    byte[] durationBytes = new byte[2];
    durationBytes[1] = (byte) ((duration >> 8) & 0xFF);
    durationBytes[0] = (byte) (duration & 0xFF);
    System.arraycopy(durationBytes, 0, datas, 5, 2);
    SEND_CMD(convertToBytes(0xF2, datas));
  }

    /**
     * 设置振动序列
     *
     * @param vibrationEffectList 序列集合
     */
    public static void SET_VIBRATION_EFFECT(List<VibrationEffectBean> vibrationEffectList, IVibrationEffectListenerLite iVibrationEffectListener) {
        LmAPILite.iVibrationEffectListenerLite = iVibrationEffectListener;
        int size = vibrationEffectList.size();
        byte[] sendData = new byte[(2) + (size * 7)];
        sendData[0] = 2;
        sendData[1] = (byte) size;
        int index = 2;
        for (VibrationEffectBean vibrationEffectBean : vibrationEffectList) {
            sendData[index] = vibrationEffectBean.getEffectIndex();
            sendData[index + 1] = vibrationEffectBean.getLoopCount();
            sendData[index + 2] = vibrationEffectBean.getIntensity();

            int delayOneBto = vibrationEffectBean.getVibrationDelay();
            byte[] twoBytes = ConvertUtils.intToTwoByteArray(delayOneBto);
            System.arraycopy(twoBytes, 0, sendData, index + 3, twoBytes.length);

            int delayTwoBto = vibrationEffectBean.getPauseDelay();
            byte[] twoBytes2 = ConvertUtils.intToTwoByteArray(delayTwoBto);
            System.arraycopy(twoBytes2, 0, sendData, index + 5, twoBytes2.length);
            index += 7;
        }

        SEND_CMD(convertToBytes(0x8a, sendData));
    }

    /**
     * 设置震动配置
     *
     * @param validityPeriod
     * @param vibrationCount
     * @param interval
     * @param optionalVibrationTime
     */
    public static void SET_VIBRATION_CONFIG(int validityPeriod, int vibrationCount, int interval, int optionalVibrationTime, IVibrationConfigListenerLite iVibrationConfigListener) {
        LmAPILite.iVibrationConfigListenerLite = iVibrationConfigListener;
        byte[] sendData = new byte[5];
        sendData[0] = 0x07;
        sendData[1] = (byte) validityPeriod;
        sendData[2] = (byte) vibrationCount;
        sendData[3] = (byte) interval;
        sendData[4] = (byte) optionalVibrationTime;
        SEND_CMD(convertToBytes(0x83, sendData));
    }

    /**
     * 设置线性马达计数回调
     */
    public static void SET_LINEAR_MOTOR_COUNT_LISTENER(ILinearMotorCountListenerLite iLinearMotorCountListener) {
        LmAPILite.iLinearMotorCountListenerLite = iLinearMotorCountListener;
    }

    /**
     * 线性马达输出
     */
    public static void SET_LINEAR_MOTOR_TARGET(int target, ILinearMotorTargetListenerLite iLinearMotorTargetListener) {
        LmAPILite.iLinearMotorTargetListenerLite = iLinearMotorTargetListener;
        SEND_CMD(convertToBytes(0x83, new byte[]{0x09, (byte) target, (byte) (target >> 8), (byte) (target >> 16), (byte) (target >> 24)}));
    }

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

    /**
     * The listener is stored before SEND_CMD so that a reply arriving immediately already finds
     * it. This sends command 53 with the one-byte payload {0}.
     */
    public static void STEP_COUNTING(IStepListenerLite iStepListenerLite) {
        LmAPILite.iStepListenerLite = iStepListenerLite;
        byte[] bytes = {0};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_STEP_COUNTING, bytes));
    }


    /**
     * Sends command 56 with payload {3}.
     */
    public static void STOP_SPORT(ISportListenerLite iSportListenerLite) {
        LmAPILite.iSportListenerLite = iSportListenerLite;
        byte[] bytes = {3};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_SPORT_TYPE, bytes));
    }



    /**
     * Sends command 49 with payload {4}.
     */
    public static void STOP_HEART(IHeartListenerLite iHeartListener) {
        LmAPILite.iHeartListener = iHeartListener;
        byte[] bytes = {4};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_GET_HEART_ROTA, bytes));
    }

    /**
     * Sends command 59 with payload {3}. bloodPressure later reports frames to the listener stored
     * here, so this call must come before any such frame is handled.
     */
    public static void STOP_BLOOD_PRESSURE_M(IBloodPressureListenerLite iBloodPressureListener) {
        LmAPILite.iBloodPressureListener = iBloodPressureListener;
        byte[] bytes = {3};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_BLOOD_PRESSURE_M, bytes));
    }

    /**
     * 实时血压
     */
    public static void STOP_REAL_TIME_BP(IRealTimePPGBpListenerLite iRealTimePPGBpListener) {
        // Sends command 58 with payload {2}.
        LmAPILite.iRealTimePPGBpListener = iRealTimePPGBpListener;
        byte[] bytes = {2};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_REALTIME_BP, bytes));
    }

    /**
     * 血氧
     */
    public static void STOP_Q2(IBloodOxygenListenerLite iBloodOxygenListenerLite) {
        // Sends command 50 with payload {6}.
        LmAPILite.iBloodOxygenListenerLite = iBloodOxygenListenerLite;
        byte[] bytes = {6};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_GET_HEART_Q2, bytes));
    }

    /**
     * ppg
     */
    public static void STOP_PPG_WAVE(IPPGStopListenerLite ippgStopListenerLite) {
        // Sends command 61 with payload {6}, then writes a log line.
        LmAPILite.ippgStopListenerLite = ippgStopListenerLite;
        byte[] bytes = {6};
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_PPG_WAVE, bytes));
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
        SEND_CMD(BaseLmAPi.convertToBytes(RING_CONTROL, value));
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
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_SYNC_TIME, bytes));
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
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_SYNC_TIME, bytes));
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
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_SYSTEM_CONTROL, bytes));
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
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_SYSTEM_CONTROL, bytes));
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
        SEND_CMD(BaseLmAPi.convertToBytes(RING_CONTROL, value));
    }


    /**
     * stop always on
     */
    public static void STOP_ALWAYS_ON() {
        // Command 139 with payload {5}.
        byte[] value = {5};
        SEND_CMD(BaseLmAPi.convertToBytes(RING_CONTROL, value));
    }

    /**
     *stop 血壓手機端
     */
    public static void STOP_BLOOD_PRESSURE_APP() {
        byte[] value = {6};
        // Command 62 with payload {6}.
        SEND_CMD(BaseLmAPi.convertToBytes(CMD_BLOOD_PRESSURE_APP, value));
    }


    /**
     *stop 停止震动光效
     */
    public static void STOP_LIGHT_VIBRATION_EFFECT() {
        byte[] value = {7};
        // Command 139 with payload {7}.
        SEND_CMD(BaseLmAPi.convertToBytes(RING_CONTROL, value));
    }


    /**
     * 添加一个监听
     */
    public static void addWLSCmdListener(Context context, final IResponseListenerLite iResponseListener) {
        Logger.show("#############", "addWLSCmdListener" + context.getClass().getSimpleName());
        if (broadcastReceiverMap_cmd.containsKey(context)) {
            removeWLSCmdListener(context);
        }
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
        // localBroadcastManager.registerReceiver, so clearWLSCmdListener can find it later.
        localBroadcastManager.registerReceiver(receiver, filter);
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
        localBroadcastManager.registerReceiver(bleBroadcastReceiver, bleFilter);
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
        if (data[3] == (byte) 0xff) {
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
     * Each Context in the data map has both of its receivers passed to localBroadcastManager.unregisterReceiver.
     */
    public static void clearWLSCmdListener() {
        Set<Context> context = broadcastReceiverMap_cmd.keySet();
        Iterator<Context> iterator = context.iterator();
        while (iterator.hasNext()) {
            Context context1 = iterator.next();
            BroadcastReceiver broadcastReceiver = broadcastReceiverMap_cmd.get(context1);
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            BroadcastReceiver broadcastReceiver1 = broadcastReceiverMap_bleStare.get(context1);
            localBroadcastManager.unregisterReceiver(broadcastReceiver1);
        }
        // The maps are cleared only after the loop, because removing entries while iterating over
        // keySet would throw ConcurrentModificationException.
        broadcastReceiverMap_cmd.clear();
        broadcastReceiverMap_bleStare.clear();
    }

    /*
     * Decodes byte frames received from a connected device and forwards the parsed values to static
     * listeners for history, blood pressure, heart rate, PPG waveform, blood oxygen and temperature.
     * Each handler reads a sub-type from byte 3 and a status or error code from byte 4. It then pulls
     * fixed-offset fields or fixed-width waveform records and calls the matching listener's error,
     * progress, resultData, waveformData or success method. History frames that carry data are queued
     * in the shared dataDeque before startRepeatingTask is called. getSystemControl turns a device
     * information frame into a SystemControlLiteBean, reading fixed offsets first and optional
     * trailing bytes only when the frame is long enough.
     */

    /**
     * Package-private setter that replaces the stored runnable; the last call wins.
     */
    static void setRunnable(Runnable runnable1) {
        runnable = runnable1;
    }

    /**
     * Routes one history frame: sub-type 3 and sub-type 0xFF are errors, and every other sub-type
     * is treated as a data-count frame.
     */
    private static void handlerHistory(byte[] bytes) {
        // Byte 3 is read as a signed byte, so a raw 0xFF arrives here as -1 and takes the second
        // branch.
        int type = bytes[3];
        if (type == 3) {
            iHistoryListener.error(3);
        } else if (type == -1) {
            byte err = bytes[4];
            iHistoryListener.error(err);
        } else {
            // Reads four bytes starting at offset 4 through ByteKit. Zero means there is nothing
            // new, so success and then noNewDataAvailable are sent and the frame is not queued.
            long count = ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4);
            if (count == 0) {
                iHistoryListener.success();
                iHistoryListener.noNewDataAvailable();
                return;
            }
            // Non-zero counts keep the whole frame, header included, at the end of the deque
            // before the repeating task is started.
            dataDeque.addLast(bytes);
            startRepeatingTask();
        }
    }

    /**
     * Passes the frame and listener straight to setIBLEResponseListener; nothing is parsed here.
     */
    static void handleIBLEResponse(byte[] bytes, IResponseListenerLite iResponseListener) {
        setIBLEResponseListener(bytes, iResponseListener);
    }

    /**
     * Returns two fixed frames built from hex text by hexStringToByteArray. Arrays.asList gives a
     * fixed-size list, so adding or removing entries throws UnsupportedOperationException.
     */
    public static List<byte[]> getDataList() {
        return Arrays.asList(new byte[][]{
                hexStringToByteArray("000036050071e7796a0d3c7a6a6901060000006301000063016926a6008b04f91de50306002a00150124004e0191b984420000c8420000c84217cd5b42aa25d741000080bf000080bfff000000002b595442"),
                hexStringToByteArray("0003360503")
        });
    }

    /**
     * Sub-type 0 reports an outcome keyed by byte 4. Code 3 carries systolic, diastolic and heart
     * rate as unsigned bytes 5 to 7; codes 0, 2, 4 and 5 go to error; any other code is ignored.
     * Sub-type 1 is waveform data and sub-type 0xFF (-1) is progress.
     */
    private static void handlerBloodPressure(byte[] bytes) {
        byte type = bytes[3];
        byte err = bytes[4];
        //progress error resultData waveformData
        switch (type) {
            case 0:
                if (err == 0) {
                    iBloodPressureAPPListener.error(0);
                } else if (err == 2) {
                    iBloodPressureAPPListener.error(2);
                } else if (err == 3) {
                    int sbp = bytes[5] & 0xff;
                    int dbp = bytes[6] & 0xff;
                    int hr = bytes[7] & 0xff;
                    //4.血压计
                    iBloodPressureAPPListener.resultData(sbp, dbp, hr);
                } else if (err == 4) {
                    iBloodPressureAPPListener.error(4);
                } else if (err == 5) {
                    iBloodPressureAPPListener.error(5);
                }
                break;
            case 1:
                //5.波形数据
                byte len = bytes[5];
                int length = 14;
                int index = 6;
                // Records are 14 bytes starting at offset 6. With len 3 the frame must hold 6 + 14
                // × 3 = 48 bytes; a shorter frame or a negative count is dropped without a
                // callback.
                if (len < 0 || index + length * len > bytes.length) {
                    break;
                }
                byte[] data = new byte[length * len];
                System.arraycopy(bytes, index, data, 0, data.length);
                String data_str = spo2hr(data);
                iBloodPressureAPPListener.waveformData(err, len, data_str);
                break;
            case -1:
                // Progress is the signed byte 4, so only values 100 to 127 reach success.
                iBloodPressureAPPListener.progress(err);
                if (err >= 100) {
                    iBloodPressureAPPListener.success();
                }
                break;
        }
    }

    /**
     * Same sub-type scheme as blood pressure, plus sub-type 2 for RR interval data. Outcome errors
     * are sent with a fixed text next to the code.
     */
    private static void handlerHeart(byte[] bytes) {
        byte type = bytes[3];
        byte err = bytes[4];
        switch (type) {
            case 0:
                if (err == 0) {
                    iHeartListener.error(0, "未佩戴");
                } else if (err == 2) {
                    iHeartListener.error(2, "充电不允许采集");
                } else if (err == 3) {

                    int sbp = bytes[5] & 0xff;
                    int dbp = bytes[6] & 0xff;
                    int hr = bytes[7] & 0xff;
                    // HRV is a two-byte value at offsets 8 and 9 parsed by ByteKit, while the
                    // other three results are single unsigned bytes.
                    int hrv = ByteKit.getInstance().parseIntFromBytes(bytes, 8, 2);
                    iHeartListener.resultData(sbp, dbp, hr, hrv);

                } else if (err == 4) {

                    iHeartListener.error(4, "繁忙，不执行");
                } else if (err == 5) {

                    iHeartListener.error(5, "数据采集超时");
                }
                break;
            case 1:
                //5.波形数据
                byte len = bytes[5];
                int length = 10;
                int index = 6;
                // Heart waveform records are 10 bytes starting at offset 6. For example, len 5
                // needs 6 + 50 = 56 bytes.
                if (len < 0 || index + length * len > bytes.length) {
                    break;
                }
                byte[] data = new byte[length * len];
                System.arraycopy(bytes, index, data, 0, data.length);
                // The same copied block is rendered once as text and once as a list of rows, and
                // both go to the listener.
                String data_str = hrhrv(data);
                List<String[]> hrhrvDataList = hrhrvDataList(data);

                iHeartListener.waveformData(err, len, data_str, hrhrvDataList);
                break;
            case -1:
                // Progress is masked to 0..255 for the callback, but the success test still uses
                // the signed byte.
                iHeartListener.progress(err & 0xff);
                if (err >= 100) {
                    iHeartListener.success();
                }
                break;
            // RR intervals are two bytes each from offset 6. With a count of 4, bytes 6 to 13 are
            // copied and the frame must be at least 14 bytes long.
            case 2:
                byte rrCount = bytes[5];
                int rrLength = 2;
                int rrIndex = 6;
                if (rrCount < 0 || rrIndex + rrLength * rrCount > bytes.length) {
                    break;
                }
                byte[] rrData = new byte[rrLength * rrCount];
                System.arraycopy(bytes, rrIndex, rrData, 0, rrData.length);
                String rr_str = convertToRR(rrData);
                iHeartListener.rriData(err, rrCount, rr_str);
                // progress is reported after the RRI data as well
                iHeartListener.progress(err & 0xff);
                if (err >= 100) {
                    iHeartListener.success();
                }
                break;
            default:
                break;
        }
    }

    /**
     * PPG waveform handler; every callback is guarded by a null check on the start listener.
     * Sub-type 1 is a typed waveform frame, sub-type 2 a per-channel frame that is also written to
     * a file, 0xFF is progress and 6 signals stop.
     */
    private static void handlerHeartWave(byte[] bytes) {
        byte type = bytes[3];
        byte err = bytes[4];
        //progress error resultData waveformData
        switch (type) {
            case 0:
                if (err == 0) {
                    if (iPPGStartListener != null) {
                        iPPGStartListener.error(0, "未佩戴");
                    }
                } else if (err == 2) {
                    if (iPPGStartListener != null) {
                        iPPGStartListener.error(2, "充电不允许采集");
                    }
                } else if (err == 3) {

                    // Only bytes 5 and 6 are read for a result; the last two resultData arguments
                    // are always zero.
                    int sbp = bytes[5] & 0xff;
                    int dbp = bytes[6] & 0xff;

                    if (iPPGStartListener != null) {
                        iPPGStartListener.resultData(sbp, dbp, 0, 0);
                    }

                } else if (err == 4) {
//                    繁忙 不执行
                    if (iPPGStartListener != null) {
                        iPPGStartListener.error(4, "繁忙，不执行");
                    }
                } else if (err == 5) {
//                    数据采集超时
                    if (iPPGStartListener != null) {
                        iPPGStartListener.error(5, "数据采集超时");
                    }

                }
                break;
            case 1:
                //5.波形数据
                int len = bytes[5] & 0xff;
                int index = 6;
                int length = 1;
                byte[] data = new byte[length];
                System.arraycopy(bytes, index, data, 0, data.length);
                String result_str = "";
                // Byte 6 selects the line type, which sets both the expected record size and how
                // ppgWave parses the data.
                int lineType = data[0] & 0xff;

                int ppg_lenth = 18;
                int ir_lenth = 10;

                // Stays 0 for any line type not listed below, and then no minimum length applies.
                int all_len = 0;

                int CHL_INTENSITY = 5;
                int IR_INTENSITY = 6;
                int RED_INTENSITY = 7;
                int SMOKE_INTENSITY = 8;
                int LINE_CALCULATION = 9;

                int ECG_INTENSITY = 10;


                List<String[]> ppg_data_lits;

                if (LINE_CALCULATION == lineType) {
                    // Line type 9 uses 54-byte records, so len 2 expects 108 bytes of records.
                    all_len = len * 54;
                }

                int index2 = 7;

                // The payload runs from offset 7 to the end of the frame with no length check, and
                // ppgWave receives the line type cast back to a byte.
                int lenth2 = bytes.length - index2;
                byte[] ppg_data = new byte[lenth2];
                System.arraycopy(bytes, index2, ppg_data, 0, ppg_data.length);
                ppg_data_lits = ppgWave(ppg_data, (byte) lineType);

                if (lineType == IR_INTENSITY || lineType == RED_INTENSITY || lineType == SMOKE_INTENSITY) {
                    all_len = len * ir_lenth;
                }


                if (lineType == CHL_INTENSITY) {
                    all_len = len * ppg_lenth;
                }


                if (lineType == ECG_INTENSITY) {
                    all_len = len * 22;
                }

                // frames that are too short or carry a bad timestamp are passed on as raw hex
                int len_flag = 17;
                try {
                    if (!ppg_data_lits.isEmpty()) {
                        if (lineType == CHL_INTENSITY || lineType == IR_INTENSITY || lineType == RED_INTENSITY ||
                                lineType == SMOKE_INTENSITY || lineType == LINE_CALCULATION || lineType == ECG_INTENSITY) {
                            String val0 = ppg_data_lits.get(0)[0];
                            // Checks the first column of the first parsed row through
                            // isTimestampInvalid with the argument 10.
                            boolean timestampInvalid = isTimestampInvalid(val0, 10);
                            if (bytes.length < all_len + len_flag || timestampInvalid) {
                                result_str = CMDUtils.toHexString(bytes);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the check is only printed; result_str keeps its value and
                    // the parsed list is still delivered.
                    e.printStackTrace();
                }


                if (iPPGStartListener != null) {
                    iPPGStartListener.waveformData(err, len, result_str, ppg_data_lits);

                }
                break;
            case -1:

                if (iPPGStartListener != null) {
                    // Progress is the signed byte, so success fires only for 100 to 127.
                    iPPGStartListener.progress(err);
                    if (err >= 100) {
                        iPPGStartListener.success();
                    }
                }
                break;
            case 2:
                // Byte 5 holds a channel type rather than a count, and the channel's samples start
                // at offset 6 and run to the end of the frame.
                int channelType = bytes[5] & 0xff;
                int index3 = 6;
                int lenth3 = bytes.length - index3;
                byte[] ppg_data2 = new byte[lenth3];
                System.arraycopy(bytes, index3, ppg_data2, 0, ppg_data2.length);
                List<String[]> setppg_data_lits = parseWaveformFromExtendedField(ppg_data2, channelType);

                // Builds a text log of the raw hex followed by one line per parsed row.
                StringBuilder sb = new StringBuilder();
                sb.append(" 原始数据").append(CMDUtils.toHexString(bytes)).append("\n");
                for (int i = 0; i < setppg_data_lits.size(); i++) {
                    String[] all_xy_val = setppg_data_lits.get(i);
                    sb.append("ppg[").append(i).append("]: ").append(Arrays.toString(all_xy_val)).append("\n");
                }
                // Writes the log through mApplication on every such frame, inside this handler,
                // into a file named after the current day.
                ImageSaverUtil.saveImageToInternalStorage(mApplication, sb.toString(), "ppg采集", DateUtils.getCurrentDay() + "_" + "ppg.txt", true);
                if (iPPGStartListener != null) {
                    // The channel type is passed in the count position with an empty text
                    // argument.
                    iPPGStartListener.waveformData(err, channelType, "", setppg_data_lits);
                }
                break;
            case 6:
                //停止监听
                if (ippgStopListenerLite != null) {
                    // After the stop callback, control falls through to default, which only
                    // breaks.
                    ippgStopListenerLite.stop();
                }

            default:
                break;
        }
    }

    /**
     * Blood oxygen frames use the same sub-type scheme. Result code 3 carries unsigned bytes 5 and
     * 6 and a two-byte value at offsets 7 and 8; codes 0, 2 and 4 are errors and other codes are
     * ignored.
     */
    private static void handlerQ2(byte[] bytes) {
        byte type = bytes[3];
        byte err = bytes[4];
        switch (type) {
            case 0:
                if (err == 0) {
                    iBloodOxygenListenerLite.error(0, "请正确佩戴好再测试");
                } else if (err == 2) {
                    iBloodOxygenListenerLite.error(2, "充电中不允许测试");
                } else if (err == 3) {
                    int blood = bytes[5] & 0xff;
                    int restQuota = bytes[6] & 0xff;
                    int bloodNum = ByteKit.getInstance().parseIntFromBytes(bytes, 7, 2);
                    //4.血氧
                    iBloodOxygenListenerLite.resultData(blood, restQuota, bloodNum);
                } else if (err == 4) {
                    iBloodOxygenListenerLite.error(4, "繁忙，不能执行");
                }
                break;
            case 1:
                //5.波形数据
                byte len = bytes[5];
                int length = 14;
                int index = 6;
                // Records are 14 bytes starting at offset 6, so len 2 needs 34 bytes. The block is
                // rendered as text with spo2hr and as rows with spo2hrList.
                if (len < 0 || index + length * len > bytes.length) {
                    break;
                }
                byte[] data = new byte[length * len];
                System.arraycopy(bytes, index, data, 0, data.length);
                String data_str = spo2hr(data);

                List<String[]> spo2hrList = spo2hrList(data);

                iBloodOxygenListenerLite.waveformData(err, len, data_str, spo2hrList);

                break;
            case -1:
                // Progress is the signed byte; success needs 100 to 127.
                iBloodOxygenListenerLite.progress(err);
                if (err >= 100) {
                    iBloodOxygenListenerLite.success();
                }
                break;
        }
    }


    /**
     * Switches on byte 4 only and never reads the sub-type byte. Code 0 is an in-progress reading,
     * 1 a final one, 2 to 5 errors, and anything else is ignored.
     */
    private static void handlerTemp(byte[] bytes) {
        byte err = bytes[4];
        switch (err) {
            case 0:
                //测量中
                int temperature = ByteKit.getInstance().parseIntFromBytes(bytes, 5, 2);
                iTempListener.testing(temperature);

                break;

            case 1:
                //测量结果
                int temperatureres = ByteKit.getInstance().parseIntFromBytes(bytes, 5, 2);
                iTempListener.resultData(temperatureres);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                iTempListener.error(err);
                break;
        }
    }

    /**
     * Touch mode support is true only when the byte renders as eight zeros. The other flags are
     * read from the bit characters counted from the end: last is photograph, second last short
     * video, third last music and fifth last audio; the fourth last is not read.
     */
    private static TouchSupport getTouchSupport(char[] bits, byte bit) {

        TouchSupport bean = new TouchSupport();
        String binaryString = byteToBitString(bit);

        bean.setTouchModeSupport("00000000".equals(binaryString));
        bean.setPhotograph(bits[bits.length - 1] == '1');
        bean.setShortVideo(bits[bits.length - 2] == '1');
        bean.setMusic(bits[bits.length - 3] == '1');
        bean.setAudio(bits[bits.length - 5] == '1');
        return bean;
    }

    /**
     * Uses the same layout as getTouchSupport, except the fifth-from-last bit sets snap fingers
     * instead of audio.
     */
    private static GestureSupport getGestureSupport(char[] bits, byte bit) {

        GestureSupport bean = new GestureSupport();
        String binaryString = byteToBitString(bit);

        bean.setGestureModeSupport("00000000".equals(binaryString));
        bean.setPhotograph(bits[bits.length - 1] == '1');
        bean.setShortVideo(bits[bits.length - 2] == '1');
        bean.setMusic(bits[bits.length - 3] == '1');
        bean.setSnapFingers(bits[bits.length - 5] == '1');
        return bean;
    }


    /**
     * Bytes 0 to 3 are skipped. Every field up to offset 63 is read unconditionally, so the frame
     * must be at least 64 bytes or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static SystemControlLiteBean getSystemControl(byte[] blueData) {
        SystemControlLiteBean mSystemControl = new SystemControlLiteBean();
        //固件版本
        byte[] version = new byte[10];
        // Versions are 10-byte fields at offsets 4 to 13 and 14 to 23, decoded as UTF-8 without
        // trimming, so padding bytes remain in the strings.
        System.arraycopy(blueData, 4, version, 0, 10);
        mSystemControl.setFirmwareVersion(new String(version, StandardCharsets.UTF_8));
        //硬件版本
        byte[] hVersion = new byte[10];
        System.arraycopy(blueData, 14, hVersion, 0, 10);
        mSystemControl.setHardwareVersion(new String(hVersion, StandardCharsets.UTF_8));
        //电量
        mSystemControl.setBattery(blueData[24]);
        //充电状态
        mSystemControl.setChargingStatus(blueData[25]);
        //数据采集间隔
        byte[] collectionInterval = new byte[4];
        System.arraycopy(blueData, 26, collectionInterval, 0, 4);
        // The collection interval is four bytes at offsets 26 to 29, converted by ConvertUtils;
        // steps and key test are two-byte fields at offsets 30 and 32.
        mSystemControl.setCollectionInterval(ConvertUtils.BytesToInt(collectionInterval));
        //总步数
        byte[] steps = new byte[2];
        System.arraycopy(blueData, 30, steps, 0, 2);
        mSystemControl.setStepCounting(new BitOperator().byteToInteger(steps));
        //按键测试
        byte[] key = new byte[2];
        System.arraycopy(blueData, 32, key, 0, 2);
        mSystemControl.setKeyTest(new BitOperator().byteToInteger(key));

        //能力 17
        byte[] ability = new byte[17];
        // The 17 capability bytes occupy offsets 34 to 50; only indexes 0, 1 and 9 are interpreted
        // here.
        System.arraycopy(blueData, 34, ability, 0, 17);

        char[] touchArr = byteToBitString(ability[1]).toCharArray();

        char[] gestureArr = byteToBitString(ability[9]).toCharArray();

        // HID support is true only when the byte equals exactly 1.
        mSystemControl.setHIDSupport(ability[0] == 1);

        mSystemControl.setTouchSupport(getTouchSupport(touchArr, ability[1]));

        mSystemControl.setGestureSupport(getGestureSupport(gestureArr, ability[9]));


        //模式 3
        byte[] models = new byte[3];
        // Three mode bytes at offsets 51 to 53, stored as signed bytes.
        System.arraycopy(blueData, 51, models, 0, 3);
        mSystemControl.setHidTouch(models[0]);
        mSystemControl.setHidGesture(models[1]);
        mSystemControl.setHidSystem(models[2]);
        //其他
        mSystemControl.setHeartRate(blueData[54]);
        mSystemControl.setBlood(blueData[55]);
        mSystemControl.setVariability(blueData[56]);
        mSystemControl.setPressure(blueData[57]);
        mSystemControl.setTemperature(blueData[58]);
        mSystemControl.setWomenHealth(blueData[59]);
        mSystemControl.setVibration(blueData[60]);
        mSystemControl.setElectrocardiogram(blueData[61]);
        mSystemControl.setMicrophone(blueData[62]);
        mSystemControl.setSport(blueData[63]);

        // Each optional byte is read only when the frame reaches index plus one, so shorter frames
        // leave those bean fields at their defaults.
        if (blueData.length >= 65) {
            mSystemControl.setBloodPressure(blueData[64]);
        }

        if (blueData.length >= 66) {
            mSystemControl.setBloodSugar(blueData[65]);
        }

        if (blueData.length >= 67) {
            mSystemControl.setFileSystem(blueData[66]);
        }


        if (blueData.length >= 68) {
            mSystemControl.setGomoreSleep(blueData[67]);
        }
        if (blueData.length >= 69) {
            mSystemControl.setGomoreAge(blueData[68]);
        }
        if (blueData.length >= 70) {
            mSystemControl.setGomoreSex(blueData[69]);
        }
        if (blueData.length >= 71) {
            // Height is masked to 0..255, while weight and the other single bytes are passed as
            // signed values.
            mSystemControl.setGomoreHeight(0xFF & blueData[70]);
        }
        if (blueData.length >= 72) {
            mSystemControl.setGomoreWeight(blueData[71]);
        }
        // Needs 74 bytes because the value spans offsets 72 and 73. It is little-endian, so bytes
        // 0x2C, 0x01 give 0x012C = 300, and the mask keeps 0..65535 rather than a negative short.
        if (blueData.length >= 74) {

            byte[] gomoreMaxHeartRate = new byte[2];

            System.arraycopy(blueData, 72, gomoreMaxHeartRate, 0, 2);

            ByteBuffer buffer = ByteBuffer.wrap(gomoreMaxHeartRate);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int gomoreMaxHeartRateValue = 0xFFFF & buffer.getShort();

            mSystemControl.setGomoreMaxHeartRate(gomoreMaxHeartRateValue);
        }
        if (blueData.length >= 75) {
            mSystemControl.setGomoreNormalHeartRate(0xFF & blueData[74]);
        }
        if (blueData.length >= 76) {
            mSystemControl.setGomoreOxygen(0xFF & blueData[75]);
        }
        if (blueData.length >= 77) {
            mSystemControl.setBloodPressureSupport(blueData[76]);
        }
        if (blueData.length >= 78) {
            mSystemControl.setGomoreAuthorization(blueData[77]);
        }

        return mSystemControl;
    }


    /**
     * Maps channel types 1 to 20 to light and photodiode labels; 0 and anything above 20 give
     * "unknown".
     */
    private static String getChannelName(int channelType) {
        switch (channelType) {
            case 1:
                return "green1-PD1";
            case 2:
                return "green1-PD2";
            case 3:
                return "green2-PD3";
            case 4:
                return "green2-PD4";
            case 5:
                return "ir1-PD1";
            case 6:
                return "ir1-PD2";
            case 7:
                return "ir2-PD3";
            case 8:
                return "ir2-PD4";
            case 9:
                return "ir1-PD3";
            case 10:
                return "ir1-PD4";
            case 11:
                return "ir2-PD1";
            case 12:
                return "ir2-PD2";
            case 13:
                return "red1-PD1";
            case 14:
                return "red1-PD2";
            case 15:
                return "red2-PD3";
            case 16:
                return "red2-PD4";
            case 17:
                return "red1-PD3";
                case 18:
                return "red1-PD4";
                case 19:
                return "red2-PD1";
                case 20:
                return "red2-PD2";
            default:
                return "unknown";
        }
    }

    /**
     * Second label table with a different order for types 1 to 16. Types 17 to 20 return the same
     * lowercase labels as getChannelName.
     */
    private static String getChannelNameV2(int channelType) {
        switch (channelType) {
            case 1:
                return "GREEN1-PD1";
            case 2:
                return "GREEN1-PD2";
            case 3:
                return "GREEN2-PD2";
            case 4:
                return "GREEN2-PD3";
            case 5:
                return "RED1-PD1";
            case 6:
                return "RED1-PD2";
            case 7:
                return "RED2-PD2";
            case 8:
                return "RED2-PD3";
            case 9:
                return "RED1-PD3";
            case 10:
                return "RED2-PD1";
            case 11:
                return "IR1-PD3";
            case 12:
                return "IR2-PD1";
            case 13:
                return "IR1-PD1";
            case 14:
                return "IR1-PD2";
            case 15:
                return "IR2-PD2";
            case 16:
                return "IR2-PD3";
            case 17:
                return "red1-PD3";
            case 18:
                return "red1-PD4";
            case 19:
                return "red2-PD1";
            case 20:
                return "red2-PD2";
            default:
                return "unknown";
        }
    }

    /*
     * Decodes byte payloads from a device into listener callbacks, strings and lists, and holds the
     * static application setup. init stores the Application in two static fields and starts OtaApi,
     * DataApi and LmLibrary in that order. isInit only reports whether init has run. The remaining
     * helpers keep no state. Each reads fixed-width fields, little-endian through ByteBuffer or by
     * manual shifts, and trims its group count to what the array actually holds. mapPPGChannels writes
     * parsed PPG strings into a caller's map keyed by channel number, using a fixed
     * position-to-channel table per type.
     */
    /**
     * All members are static, so every caller shares one application reference, one broadcaster and
     * one temperature listener for the whole process.
     */

    /**
     * 处理测温实时返回，状态位于第 4 字节，温度值位于第 6、7 字节
     */
    private static void handlerTempPrecise(byte[] data) {
        // Byte 4 selects the branch. Any status outside 0 to 5 falls through the switch and no
        // callback fires. Frames reaching statuses 0 or 1 must be at least 8 bytes long, because
        // bytes 6 and 7 are read for the value.
        switch (data[4]) {
            case (byte) 0:
                // 测量中
                iTempListener.testing(ByteKit.getInstance().parseIntFromBytes(data, 6, 2));
                break;
            case (byte) 1:
                // 测量结果
                iTempListener.resultData(ByteKit.getInstance().parseIntFromBytes(data, 6, 2));
                break;
            case (byte) 2:
            case (byte) 3:
            case (byte) 4:
            case (byte) 5:
                // 错误状态
                iTempListener.error(data[4]);
                break;
        }

    }

    /**
     * 将十六进制字符串转换为字节数组
     * 例如: "a1a750516db5013c" -> byte[]
     */
    public static byte[] hexStringToByteArray(String hex) {
        // Each pair of hex characters fills one byte, so the length must be even. With an odd
        // length, charAt(i + 1) throws StringIndexOutOfBoundsException on the final pair.
        int len = hex.length();
        byte[] byteArray = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted left 4 and the low digit added. For "a1" that is (10 << 4)
            // + 1 = 161, which the byte cast stores as -95. Upper- and lower-case digits give the
            // same result.
            byteArray[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return byteArray;
    }

    /**
     * 将 data 数组转换为字符串格式的加速度数据
     *
     * @param data 每 10 个字节为一组，格式如下：
     *             前 4 个字节为 green (整型)
     *             后 6 个字节为 xyz 方向，每 2 个字节一个方向
     * @return 字符串，例如: "green:1234;accX:1000;accY:-344;accZ:4353\r\n"
     */
    private static String hrhrv(byte[] data) {
        StringBuilder sb = new StringBuilder();

        // Only whole 10-byte records are read. A 23-byte array gives 2 records and drops its last
        // 3 bytes. A null array throws NullPointerException here.
        int count = data.length / 10;
        for (int i = 0; i < count; i++) {
            // wrap with an offset sets the position to i * 10, so the relative reads below walk
            // through that record's bytes in order.
            ByteBuffer bb = ByteBuffer.wrap(data, i * 10, 10);
            bb.order(ByteOrder.LITTLE_ENDIAN); // 使用小端序

            // This is a signed 32-bit read, so a green value with its top bit set prints as
            // negative.
            int green = bb.getInt(); // 读取前 4 字节作为 green
            short x = bb.getShort(); // 读取 2 字节作为 x
            short y = bb.getShort(); // 读取 2 字节作为 y
            short z = bb.getShort(); // 读取 2 字节作为 z

            // Every record ends with CRLF, so a 20-byte input yields exactly two lines.
            sb.append("green:").append(green)
                    .append(";accX:").append(x)
                    .append(";accY:").append(y)
                    .append(";accZ:").append(z)
                    .append("\r\n");
        }

        return sb.toString();
    }

    /**
     * 解析绿光与加速度数据
     *
     * @param data 字节数组，每 10 个字节为一组
     * @return 每组为 [green, accX, accY, accZ]
     */
    public static List<String[]> hrhrvDataList(byte[] data) {
        // Uses the same 10-byte layout as hrhrv, but each record becomes its own four-element
        // array instead of a text line. Leftover bytes short of a full record are ignored.
        List<String[]> resultList = new ArrayList<>();

        int count = data.length / 10;
        for (int i = 0; i < count; i++) {
            String[] result = new String[4];
            ByteBuffer bb = ByteBuffer.wrap(data, i * 10, 10);
            bb.order(ByteOrder.LITTLE_ENDIAN); // 使用小端序

            // Concatenating with an empty string gives decimal text of the signed values, in the
            // order green, x, y, z.
            result[0] = bb.getInt() + ""; // green
            result[1] = bb.getShort() + "";
            result[2] = bb.getShort() + "";
            result[3] = bb.getShort() + "";
            resultList.add(result);
        }

        return resultList;
    }

    /**
     * 初始化
     *
     * @param _app 应用实例
     */
    public static void init(Application _app) {
        // application and the inherited mApplication receive the same instance. isInit looks only
        // at the first.
        application = _app;
        mApplication = _app;
        // The broadcaster is fetched after application is assigned, from that same instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(application);
        // init ota
        OtaApi.init(_app);
        // init data
        DataApi.instance.init(_app);
        // init lm
        LmLibrary.init(_app);
    }

    /**
     * True once init has stored a non-null Application. Calling init with null leaves it false.
     */
    public static boolean isInit() {
        return application != null;
    }

    /**
     * 校验时间戳是否超过指定阈值（单位：秒）
     *
     * @param timestampStr  秒级时间戳的字符串表示
     * @param thresholdSecs 时间差阈值（单位：秒）
     * @return true=超过阈值或格式错误, false=未超过
     */
    public static boolean isTimestampInvalid(String timestampStr, int thresholdSecs) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text. That
        // lands in the catch and counts as invalid.
        try {
            long inputTime = Long.parseLong(timestampStr);
            // Integer division truncates the current milliseconds to whole seconds, matching the
            // seconds-based input.
            long currentTime = System.currentTimeMillis() / 1000; // 毫秒转秒
            // abs makes the check two-sided, so a timestamp ahead of the clock is judged the same
            // way as one behind it.
            long diff = Math.abs(inputTime - currentTime);
            // The comparison is strictly greater. With the clock at 1000 s and a threshold of 60,
            // input 940 gives diff 60 and returns false, while input 939 gives 61 and returns
            // true. A negative threshold makes every parsable timestamp invalid.
            return diff > thresholdSecs;
        } catch (NumberFormatException e) {
            return true; // 格式错误视为无效
        }
    }

    /**
     * 按类型将PPG数据列表中的各项映射到对应的通道号
     *
     * @param ppgResult PPG结果映射（通道号 -> 数据）
     * @param ppgData   PPG数据列表
     * @param typeBg    类型
     */
    private static void mapPPGChannels(Map<Integer, String> ppgResult, List<String> ppgData, int typeBg) {
        // Null or empty input leaves the caller's map untouched. Otherwise entries are only added
        // or overwritten for the same channel key, and nothing is ever removed.
        if (ppgData == null || ppgData.isEmpty()) return;

        // typeBg selects a fixed table from list position to channel key. In every loop i and
        // count start equal and rise together, so position p lands on key p plus that loop's
        // offset. The first position past the end of the list returns from the whole method, which
        // leaves later positions unmapped but keeps what was already put. Unknown types change
        // nothing.
        switch (typeBg) {
            // Positions 0 to 7 map to keys 23 to 30. Items after position 7 are ignored.
            case 0: {
                // 0-3（4个数据）
                for (int i = 0, count = 0; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                // 4-7（4个数据）
                for (int i = 4, count = 4; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                break;
            }
            // Positions 0 to 7 map to keys 23 to 30, and positions 8 to 15 map to keys 7 to 14. A
            // 10-item list therefore ends by setting keys 7 and 8 from positions 8 and 9.
            case 1: {
                // 0-3（4个数据）
                for (int i = 0, count = 0; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                // 4-7（4个数据）
                for (int i = 4, count = 4; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                //8-11（4个数据）
                for (int i = 8, count = 8; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    // The offset here is -1, so position 8 goes to key 7 and position 11 goes to
                    // key 10.
                    ppgResult.put(i -1, ppgData.get(count));
                    count++;
                }
                //12-15（4个数据）
                for (int i = 12, count = 12; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i -1, ppgData.get(count));
                    count++;
                }

                break;
            }
            // Positions 0 to 7 map to keys 23 to 30, and positions 8 to 15 map to keys 15 to 22,
            // for example position 8 to key 15.
            case 2: {
                // 0-3（4个数据）
                for (int i = 0, count = 0; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                // 4-7（4个数据）
                for (int i = 4, count = 4; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                //8-11（4个数据）
                for (int i = 8, count = 8; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i +7, ppgData.get(count));
                    count++;
                }
                //12-15（4个数据）
                for (int i = 12, count = 12; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i +7, ppgData.get(count));
                    count++;
                }

                break;
            }
            // Only the first four positions are used, mapped to keys 7 to 10. Items beyond index 3
            // are ignored.
            case 3: {
                for (int i = 0,count = 0; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                break;
            }
            // Pairs map as follows: 0–1 to 7–8, 2–3 to 13–14, 4–5 to 9–10, 6–7 to 11–12, 8–9 to
            // 23–24, 10–11 to 29–30, 12–13 to 25–26, 14–15 to 27–28.
            case 4: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                for (int i = 8,count = 8; count < 10; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 15, ppgData.get(count));
                    count++;
                }
                for (int i = 10,count = 10; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 19, ppgData.get(count));
                    count++;
                }
                for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                break;
            }

            // Pairs map as follows: 0–1 to 23–24, 2–3 to 29–30, 4–5 to 25–26, 6–7 to 27–28, 8–9 to
            // 15–16, 10–11 to 21–22, 12–13 to 17–18, 14–15 to 19–20.
            case 5: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 27, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 21, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 21, ppgData.get(count));
                    count++;
                }
                for (int i = 8,count = 8; count < 10; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 10,count = 10; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                break;
            }
            // Positions 0 to 15 follow the same table as type 4. After that, 16–17 map to 15–16,
            // 18–19 to 21–22, 20–21 to 17–18, and 22–23 to 19–20.
            case 6: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 5, ppgData.get(count));
                    count++;
                }
                for (int i = 8,count = 8; count < 10; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 15, ppgData.get(count));
                    count++;
                }
                for (int i = 10,count = 10; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 19, ppgData.get(count));
                    count++;
                }
                for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                for (int i = 16,count = 16; count < 18; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    // The offset here is -1, so position 16 goes to key 15.
                    ppgResult.put(i - 1, ppgData.get(count));
                    count++;
                }
                for (int i = 18,count = 18; count < 20; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 3, ppgData.get(count));
                    count++;
                }
                for (int i = 20,count = 20; count < 22; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i - 3, ppgData.get(count));
                    count++;
                }
                for (int i = 22,count = 22; count < 24; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i - 3, ppgData.get(count));
                    count++;
                }
                break;
            }
            // Pairs map as follows: 0–1 to 7–8, 2–3 to 13–14, 4–5 to 23–24, 6–7 to 29–30, 8–9 to
            // 25–26, 10–11 to 27–28, 12–13 to 15–16, 14–15 to 21–22, 16–17 to 17–18, 18–19 to
            // 19–20.
            case 7: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 19, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                for (int i = 8,count = 8; count < 10; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 17, ppgData.get(count));
                    count++;
                }
                for (int i = 10,count = 10; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 17, ppgData.get(count));
                    count++;
                }
                for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 3, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 16,count = 16; count < 18; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 1, ppgData.get(count));
                    count++;
                }
                for (int i = 18,count = 18; count < 20; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 1, ppgData.get(count));
                    count++;
                }
                break;
            }
            // Uses the first eight positions of type 7's table: 0–1 to 7–8, 2–3 to 13–14, 4–5 to
            // 23–24, 6–7 to 29–30. Anything after position 7 is ignored.
            case 8: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 19, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 23, ppgData.get(count));
                    count++;
                }
                break;
            }

            // Pairs map as follows: 0–1 to 7–8, 2–3 to 12–13, 4–5 to 15–16, 6–7 to 20–21. Then
            // single items go 8 to 17, 9 to 19, 10 to 25 and 11 to 27. Finally 12–13 map to 23–24
            // and 14–15 to 28–29.
            case 9: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 10, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 11, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 14, ppgData.get(count));
                    count++;
                }
                // 第 8-11 项各自映射到固定通道
                if (ppgData.size() > 8) {
                    // These four puts check the size one at a time and never return. A 10-item
                    // list therefore still sets keys 17 and 19 before the following loop returns
                    // at position 12.
                    ppgResult.put(17, ppgData.get(8));
                }

                if (ppgData.size() > 9) {
                    ppgResult.put(19, ppgData.get(9));
                }

                if (ppgData.size() > 10) {
                    ppgResult.put(25, ppgData.get(10));
                }

                if (ppgData.size() > 11) {
                    ppgResult.put(27, ppgData.get(11));
                }
                 for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    // The offset is 11, so positions 12–13 go to keys 23–24. The next loop uses
                    // offset 14 and puts positions 14–15 at 28–29.
                    ppgResult.put(i +11, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i +14, ppgData.get(count));
                    count++;
                }
                break;
            }

            // Pairs map as follows: 0–1 to 7–8, 2–3 to 12–13, 4–5 to 23–24, 6–7 to 28–29.
            // Positions after 7 are ignored.
            case 10: {
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 10, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 19, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 22, ppgData.get(count));
                    count++;
                }
                break;
            }


            // Pairs map as follows: 0–1 to 7–8, 2–3 to 31–32, 4–5 to 13–14, 6–7 to 33–34, 8–9 to
            // 23–24, 10–11 to 29–30, 12–13 to 25–26, 14–15 to 27–28.
            case 11:{
                for (int i = 0,count = 0; count < 2; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 7, ppgData.get(count));
                    count++;
                }
                for (int i = 2,count = 2; count < 4; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 29, ppgData.get(count));
                    count++;
                }
                for (int i = 4,count = 4; count < 6; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 9, ppgData.get(count));
                    count++;
                }
                for (int i = 6,count = 6; count < 8; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 27, ppgData.get(count));
                    count++;
                }
                for (int i = 8,count = 8; count < 10; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 15, ppgData.get(count));
                    count++;
                }
                for (int i = 10,count = 10; count < 12; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i +19, ppgData.get(count));
                    count++;
                }
                for (int i = 12,count = 12; count < 14; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                for (int i = 14,count = 14; count < 16; i++) {
                    if (i >= ppgData.size()) {
                        return;
                    }
                    ppgResult.put(i + 13, ppgData.get(count));
                    count++;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 解析PPG数据 - 无前缀版本（直接处理字节数组）
     *
     * @param data 字节数组（不包含命令头前缀）
     * @return PPG值字符串列表，20位有符号整数，范围在-524288~524287
     */
    private static List<String> parsePPGDataNoPrefix(byte[] data) {
        List<String> ppgList = new ArrayList<>();
        // Null or empty input returns an empty list, never null.
        if (data == null || data.length < 1) return ppgList;

        // 第一个字节为数据组数
        int groupCount = data[0] & 0xFF;

        // 根据组数计算期望的数据长度
        int expectedLength = 1 + groupCount * 3;
        // The count byte is read unsigned, allowing up to 255 groups of 3 bytes after it. If the
        // array is shorter, the count drops to the whole groups present. For example, a header of
        // 5 with 8 bytes in total parses (8 - 1) / 3 = 2 groups.
        if (data.length < expectedLength) {
            // 数据长度不足，尽可能解析
            groupCount = (data.length - 1) / 3;
        }

        // 解析PPG数据
        for (int i = 0; i < groupCount; i++) {
            // offset is counted without the header, so a group's bytes sit at offset + 1 through
            // offset + 3. The break below is a second bound that the trimmed count already
            // satisfies.
            int offset = i * 3;
            if (offset + 1 + 3 > data.length) break; // 防止越界

            // PPG用3个字节表示，低字节在前（小端序）
            // 第0字节是最低8位，第1字节是次低8位，第2字节是最高8位
            int ppgValue = ((data[offset + 3] & 0xFF) << 16) |
                    ((data[offset + 2] & 0xFF) << 8) |
                    (data[offset + 1] & 0xFF);

            // 处理负数（第19位为1时）
            if ((ppgValue & 0x80000) != 0) {
                // 20位有符号数转换为负数
                ppgValue = ppgValue - (1 << 20);
            }

            // Values with bit 19 set were shifted down by 2^20 before this point. For example, the
            // bytes 01 00 08 form 0x080001 = 524289, which becomes 524289 - 1048576 = -524287. The
            // value is stored as decimal text.
            ppgList.add(String.valueOf(ppgValue));
        }
        return ppgList;
    }

    /**
     * 解析加速度数据 - 无前缀版本（直接处理字节数组）
     *
     * @param data 字节数组（不包含命令头前缀）
     * @return 依次为每组x,y,z轴的加速度数据（16位有符号数）
     */
    private static List<String> parseAccelerometerDataNoPrefix(byte[] data) {
        List<String> accList = new ArrayList<>();
        // Null or empty input returns an empty list.
        if (data == null || data.length < 1) return accList;

        // 第一个字节为数据组数
        int groupCount = data[0] & 0xFF;

        // 根据组数计算期望的数据长度
        int expectedLength = 1 + groupCount * 6;
        // Each group is six bytes, holding three signed shorts. A short array keeps only whole
        // groups: 14 bytes with a header of 3 gives (14 - 1) / 6 = 2 groups.
        if (data.length < expectedLength) {
            // 数据长度不足，尽可能解析
            groupCount = (data.length - 1) / 6;
        }

        // 解析加速度/陀螺仪数据
        for (int i = 0; i < groupCount; i++) {
            int offset = 1 + i * 6; // 第一个字节是数据组数，所以从第1个字节开始

            // 从低位到高位解析x,y,z轴（小端序）
            ByteBuffer buffer = ByteBuffer.wrap(data, offset, 6);
            // Little-endian order means the first byte of each pair is the low byte, so the bytes
            // 0x10 0xFF read as -240.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            short x = buffer.getShort();
            short y = buffer.getShort();
            short z = buffer.getShort();

            // The output is flat, with three entries per group in x, y, z order, so group g's x
            // value is at index 3 * g.
            accList.add(String.valueOf(x));
            accList.add(String.valueOf(y));
            accList.add(String.valueOf(z));
        }
        return accList;
    }

    /**
     * 解析统计数据 - 无前缀版本（直接处理字节数组）
     *
     * @param data 字节数组（不包含命令头前缀）
     * @return 6个无符号DWORD：ppg0,ppg1,acc0,acc1,green0,green1 小端序
     */
    private static List<String> parseStatisticsDataNoPrefix(byte[] data) {
        List<String> statsList = new ArrayList<>();
        // Bytes past the first 24 are ignored.
        if (data == null || data.length < 24) return statsList; // 6个DWORD = 24字节

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // 读取6个DWORD值（小端序）
        long ppg0 = (long) buffer.getInt() & 0xFFFFFFFFL;
        // Masking after widening drops the sign. An int of -1 reads as 4294967295, so every field
        // prints in the range 0 to 2^32 - 1.
        long ppg1 = (long) buffer.getInt() & 0xFFFFFFFFL;
        long acc0 = (long) buffer.getInt() & 0xFFFFFFFFL;
        long acc1 = (long) buffer.getInt() & 0xFFFFFFFFL;
        long green0 = (long) buffer.getInt() & 0xFFFFFFFFL;
        long green1 = (long) buffer.getInt() & 0xFFFFFFFFL;

        // On success the list always holds six entries in read order, so callers can index it by
        // position.
        statsList.add(String.valueOf(ppg0));
        statsList.add(String.valueOf(ppg1));
        statsList.add(String.valueOf(acc0));
        statsList.add(String.valueOf(acc1));
        statsList.add(String.valueOf(green0));
        statsList.add(String.valueOf(green1));

        return statsList;
    }

    /**
     * 解析配置数据 - 无前缀版本
     *
     * @param data 字节数组（不包含命令头前缀），第一个字节为后续数据的字节数
     * @return 配置参数字符串
     */
    private static String parseConfigDataNoPrefix(byte[] data) {
        // Null or empty input yields an empty string.
        if (data == null || data.length < 1) return "";

        // 第一个字节表示后续数据的字节数
        int payloadLength = data[0] & 0xFF;

        // 总长度应该是 1 + payloadLength
        int expectedLength = payloadLength + 1;

        // The length byte is unsigned, so expectedLength runs from 1 to 256. A shorter array logs
        // a warning and returns an empty string. Bytes beyond expectedLength are never read.
        if (data.length < expectedLength) {
            Log.w("LmAPILite", "配置数据长度不足: 期望" + expectedLength + "字节，实际" + data.length + "字节");
            return "";
        }

        StringBuilder resultString = new StringBuilder();
        resultString.append("配置字节解析:\n");

        int dataIndex = 1; // 跳过第一个字节（长度）
        // 每个通道3个字节（CURRENT + INTEGRATION + DacOffset）
        for (int channel = 1; dataIndex + 2 < expectedLength; channel++) {
            // The loop takes only whole 3-byte triples inside the payload. With a length byte of
            // 7, expectedLength is 8 and triples start at indexes 1 and 4. At index 7 the loop
            // stops because 9 < 8 fails, leaving the last byte unread. A length byte of 0 produces
            // only the heading.
            int currentByte = data[dataIndex] & 0xFF;
            int integrationByte = data[dataIndex + 1] & 0xFF;
            int dacOffsetByte = data[dataIndex + 2] & 0xFF;

            // Channel numbers start at 1 and are passed to the inherited convertCurrent, so the
            // current conversion can vary by channel. The integration-time conversion receives
            // only its byte.
            double current = convertCurrent(currentByte, channel);
            double integrationTime = convertIntegrationTime(integrationByte);
            String channelName = getChannelName(channel);

            // DacOffset is printed as the raw byte times 4.0, so 5 shows as 20.0. String.format
            // uses the default locale, which can change the decimal separator in the text.
            resultString.append(String.format("Channel%d (%s): 电流=%d->%.3fmA, 积分时间=%d->%.1fus, DacOffset=%d->%.1fua\n",
                    channel, channelName, currentByte, current, integrationByte, integrationTime, dacOffsetByte, dacOffsetByte * 4.0));

            // Advancing by 3 keeps dataIndex aligned on triple starts, which the loop condition
            // relies on.
            dataIndex += 3; // 每个通道3个字节
        }

        return resultString.toString();
    }

    /**
     * 解析配置数据 - V2版本（使用新的转换函数）
     *
     * @param data 字节数组（不包含命令头前缀），第一个字节为后续数据的字节数
     * @return 配置参数字符串
     */
    private static String parseConfigDataNoPrefixV2(byte[] data) {
        // Uses the same framing, length check and triple walk as parseConfigDataNoPrefix. Only the
        // heading text and the three conversion helpers differ.
        if (data == null || data.length < 1) return "";

        // 第一个字节表示后续数据的字节数
        int payloadLength = data[0] & 0xFF;

        // 总长度应该是 1 + payloadLength
        int expectedLength = payloadLength + 1;

        // A short array logs a warning and returns an empty string, exactly as in the first
        // version.
        if (data.length < expectedLength) {
            Log.w("LmAPILite", "配置数据V2长度不足: 期望" + expectedLength + "字节，实际" + data.length + "字节");
            return "";
        }

        StringBuilder resultString = new StringBuilder();
        resultString.append("配置字节V2解析:\n");

        int dataIndex = 1; // 跳过第一个字节（长度）
        // 每个通道3个字节（CURRENT + INTEGRATION + DacOffset）
        for (int channel = 1; dataIndex + 2 < expectedLength; channel++) {
            int currentByte = data[dataIndex] & 0xFF;
            int integrationByte = data[dataIndex + 1] & 0xFF;
            int dacOffsetByte = data[dataIndex + 2] & 0xFF;

            // 使用新的转换函数
            double current = convertCurrentV2(currentByte, channel);
            // The V2 helpers receive the same raw bytes and 1-based channel index as the
            // first-version helpers.
            double integrationTime = convertIntegrationTimeV2(integrationByte);
            String channelName = getChannelNameV2(channel);

            // DacOffset uses the same raw-byte-times-4.0 rule as the first version, so the two
            // outputs differ only in the converted values and channel names.
            resultString.append(String.format("Channel%d (%s): 电流=%d->%.3fmA, 积分时间=%d->%.1fus, DacOffset=%d->%.1fua\n",
                    channel, channelName, currentByte, current, integrationByte, integrationTime, dacOffsetByte, dacOffsetByte * 4.0));

            dataIndex += 3; // 每个通道3个字节
        }

        return resultString.toString();
    }

    /**
     * 解析测量类型数据 - 无前缀版本
     *
     * @param data 字节数组（不包含命令头前缀）
     * @return 测量类型（第一个字节的无符号值）
     */
    private static List<String> parseMeasurementTypeNoPrefix(byte[] data) {
        List<String> typeList = new ArrayList<>();
        if (data == null || data.length < 1) return typeList;

        // Only the first byte is read, as a value from 0 to 255. The list holds exactly one entry,
        // or none for null or empty input.
        int type = data[0] & 0xFF;
        typeList.add(String.valueOf(type));
        return typeList;
    }


    /**
     * Reads consecutive 4-byte signed little-endian integers and writes one CRLF-terminated line
     * each, labelled ir. A 9-byte array gives two lines and drops its last byte. A null array
     * throws NullPointerException.
     */
    private static String parseBPData(byte[] data) {
        StringBuilder resultString = new StringBuilder();
        int count = data.length / 4;
        for (int i = 0; i < count; i++) {
            ByteBuffer bb = ByteBuffer.wrap(data, i * 4, 4);
            bb.order(ByteOrder.LITTLE_ENDIAN); // 小端序
            int ir = bb.getInt(); // 4字节整数
            resultString.append("ir:").append(ir).append("\r\n");
        }

        return resultString.toString();
    }

    /*
     * Turns raw byte payloads from a device into rows of decimal strings and hands real-time
     * blood-pressure packets to a listener. parseWaveformFromExtendedField walks a chain of
     * length/type blocks, sends each block to a small decoder, and joins timestamp, temperature,
     * accelerometer and PPG values into 35-column rows. The ppgWave family decodes fixed-size
     * little-endian records; ppgWave picks the decoder from a measure-type byte. Static fields hold
     * the broadcast hub, the per-Context receivers and the blood-pressure listener, so callers must
     * set them before use.
     */

    /**
     * 解析数据，无命令字前缀标识
     * 温度：[帧数][温度值][温度值][温度值]...
     *
     * @param value
     * @return 温度列表，解析失败返回空列表
     */
    private static List<String> parseTemperatureDataNoPrefix(byte[] value) {
        // Always returns a list; for a null or empty input it stays empty and the three-slot
        // padding below is skipped.
        List<String> temperatureList = new ArrayList<>();
        if (value == null || value.length < 1) {
            return temperatureList;
        }

        int index = 0;
        int frameCount = value[index++] & 0xFF; // 读取帧数

        // 检查数据长度是否足够
        if (value.length < 1 + frameCount * 2) {
            // Clamps the declared count to what the bytes can hold, e.g. a length-6 array
            // declaring 5 frames needs 11 bytes, so the count drops to (6-1)/2 = 2.
            frameCount = (value.length - 1) / 2; // 调整帧数为实际可解析的数量
        }

        for (int i = 0; i < frameCount; i++) {
            // Each value is an unsigned 16-bit little-endian number, e.g. bytes 2C 01 give 0x2C |
            // 0x01<<8 = 300.
            int temp = (value[index++] & 0xFF) | ((value[index++] & 0xFF) << 8);
            temperatureList.add(String.valueOf(temp));
        }

        // 如果解析的温度值不足3个，用空字符串填充到3个
        while (temperatureList.size() < 3) {
            // Pads to three entries so callers can always read indexes 0..2. A block declaring
            // zero frames yields ["", "", ""].
            temperatureList.add("");
        }

        return temperatureList;
    }

    /**
     * 解析数据，无命令字前缀标识
     * 时间戳：[时间戳(6字节)]...
     *
     * @param value
     * @return 时间戳列表（字符串格式），解析失败返回空列表
     */
    private static List<String> parseTimestampDataNoPrefix(byte[] value) {
        List<String> timestampList = new ArrayList<>();
        if (value == null || value.length < 6) {
            return timestampList;
        }

        int index = 0;
        // Each timestamp is 6 bytes; leftover bytes are ignored, so 13 bytes give 2 values and the
        // last byte is dropped.
        int timestampCount = value.length / 6;

        for (int i = 0; i < timestampCount; i++) {
            long time = 0;
            for (int idx = 0; idx < 6; idx++) {
                // Builds an unsigned 48-bit little-endian value. Byte idx is shifted by idx*8, so
                // the first byte is the lowest.
                time |= (((long) value[index++] & 0xFF) << (idx * 8));
            }
            timestampList.add(String.valueOf(time));
        }

        return timestampList;
    }

    /**
     * 从拓展字段解析多类型数据
     * 数据块格式：[长度][类型][内容]，长度包含类型字节
     * - 类型1：时间戳
     * - 类型2：温度
     * - 类型3：加速度
     * - 类型4：PPG
     * - 类型5：采集类型
     * - 类型6：采集配置
     * - 类型7：统计数据
     * - 类型8：采集配置新版
     *
     * @param value 完整的拓展字段数据
     * @param originalTimestampFlag 输出的最少行数
     * @return 转换后的数据（每行35个字符串），解析失败返回空列表
     */
    public static List<String[]> parseWaveformFromExtendedField(byte[] value, int originalTimestampFlag) {
        // Null or empty input returns an empty list even when originalTimestampFlag asks for rows.
        if (value == null || value.length == 0) {
            return new ArrayList<>();
        }

        List<String> temperatureList = new ArrayList<>();
        List<List<String>> accelerometerList = new ArrayList<>();
        List<String> ppgList = new ArrayList<>();
        String timestamp = "";
        // Stays -1 when no type-5 block appears. Rows are then produced only if
        // getChannelsPerMeasureType accepts -1 with a positive count.
        int measureType = -1;

        int index = 0;

        // 解析每个数据块
        while (index < value.length) {
            // A single trailing byte cannot hold length plus type, so parsing stops there.
            if (index + 2 > value.length) break; // 至少需要长度+类型两个字节

            int length = value[index++] & 0xFF; // 数据块长度（包含类型字节）
            int type = value[index++] & 0xFF; // 数据类型

            // Length counts the type byte, so the content is length-1 bytes starting at index.
            // Example: block 04 02 01 2C 01 has length 4, type 2 and 3 content bytes, and decodes
            // to temperature ["300", "", ""]. A zero length or a block running past the end stops
            // the loop, and blocks already read are kept.
            if (length == 0 || index + length - 1 > value.length) {
                break; // 避免无效长度
            }

            // 提取数据块内容
            byte[] blockData = new byte[length - 1];
            System.arraycopy(value, index, blockData, 0, blockData.length);
            index += length - 1;

            // 根据类型解析数据
            switch (type) {
                case 0x01:
                    List<String> parsedTimestamp = parseTimestampDataNoPrefix(blockData);
                    // 每次遇到新时间戳，都更新时间戳
                    if (!parsedTimestamp.isEmpty()) {
                        // Only the first decoded value of the block is kept, and a later timestamp
                        // block overwrites an earlier one; every row gets this single value.
                        timestamp = parsedTimestamp.get(0);
                    }
                    break;
                case 0x02:
                    // Replaces rather than merges, so only the last temperature block survives.
                    temperatureList = parseTemperatureDataNoPrefix(blockData);
                    break;
                case 0x03:
                    // 加速度数据
                    List<String> parsedData = parseAccelerometerDataNoPrefix(blockData);
                    int dataIndex = 0;
                    // 一次取3个元素
                    while (dataIndex + 2 < parsedData.size()) {
                        List<String> oneAccData = new ArrayList<>();
                        oneAccData.add(parsedData.get(dataIndex++));
                        oneAccData.add(parsedData.get(dataIndex++));
                        oneAccData.add(parsedData.get(dataIndex++));

                        accelerometerList.add(oneAccData);
                    }
                    break;
                case 0x04:
                    // PPG values from every type-4 block are appended into one flat list, split
                    // into frames later.
                    ppgList.addAll(parsePPGDataNoPrefix(blockData));
                    break;
                case 0x05:
                    List<String> parsedMeasurementType = parseMeasurementTypeNoPrefix(blockData);
                    if (!parsedMeasurementType.isEmpty()) {
                        // Only the first decoded entry sets the measure type, and a later type-5
                        // block overrides it.
                        measureType = Integer.parseInt(parsedMeasurementType.get(0));
                    }
                    break;
                case 0x06:
                    String parsedConfig = parseConfigDataNoPrefix(blockData);
                    // 保存解析信息到文件
                    if (parsedConfig != null && !parsedConfig.isEmpty()) {
                        Log.d("LmAPILite", parsedConfig);
                        // Type-6 config is not part of the rows; it is only logged and passed to
                        // ImageSaverUtil with a file name made from the current day plus
                        // "_ppg.txt". The text gets a leading space.
                        ImageSaverUtil.saveImageToInternalStorage(mApplication, " " + parsedConfig, "ppg采集", DateUtils.getCurrentDay() + "_ppg.txt", true);
                    }
                    break;
                case 0x07:
                    // 统计数据
                    List<String> parsedStatisticsData = parseStatisticsDataNoPrefix(blockData);
                    // 保存解析信息到文件
                    if (parsedStatisticsData.size() >= 6) {
                        String text = "统计数据 - totalSent: " + parsedStatisticsData.get(0) +
                                ", success: " + parsedStatisticsData.get(1) +
                                ", overflowDrop: " + parsedStatisticsData.get(2) +
                                ", timeoutDrop: " + parsedStatisticsData.get(3) +
                                ", mtuExceeded: " + parsedStatisticsData.get(4) +
                                ", otherDrop: " + parsedStatisticsData.get(5) + "\n";
                        Log.d("LmAPILite", text);
                        ImageSaverUtil.saveImageToInternalStorage(mApplication, " " + text, "ppg采集", DateUtils.getCurrentDay() + "_ppg.txt", true);
                    }
                    break;
                case 0x08:
                    // 采集配置新版
                    String parsedConfigV2 = parseConfigDataNoPrefixV2(blockData);
                    // 保存解析信息到文件
                    if (parsedConfigV2 != null && !parsedConfigV2.isEmpty()) {
                        Log.d("LmAPILite", parsedConfigV2);
                        // Type-8 config goes to the same per-day file name as type 6.
                        ImageSaverUtil.saveImageToInternalStorage(mApplication, " " + parsedConfigV2, "ppg采集", DateUtils.getCurrentDay() + "_ppg.txt", true);
                    }
                    break;
                default:
                    break;
            }
        }

        // 根据测量类型对ppg原始数据进行通道分配
        int channelsPerMeasureType = getChannelsPerMeasureType(measureType);
        // Without a positive channel count there is no way to split PPG into frames, so the whole
        // result is empty even if accelerometer or temperature data was parsed.
        if (channelsPerMeasureType <= 0) {
            return new ArrayList<>();
        }

        // Integer division drops a partial frame, e.g. 10 PPG values with 4 channels give 2 rows
        // and 2 unused values.
        int ppgRows = ppgList.size() / channelsPerMeasureType;
        // Row count is the largest of PPG frames, accelerometer triples and originalTimestampFlag.
        // Example: 2 PPG rows, 3 triples and a flag of 1 give 3 rows; extra rows carry only the
        // timestamp.
        int maxRows = Math.max(Math.max(ppgRows, accelerometerList.size()), originalTimestampFlag);
        List<String[]> result = new ArrayList<>();

        for (int i = 0; i < maxRows; i++) {
            // Fixed layout: column 0 timestamp, 1-3 temperature, 4-6 accelerometer. PPG columns
            // come from mapPPGChannels.
            String[] row = new String[35];

            // 填充时间戳（如果有）
            row[0] = timestamp;

            // 填充温度数据（第一行数据）
            if (i == 0) {
                for (int j = 0; j < Math.min(temperatureList.size(), 3); j++) {
                    row[1 + j] = temperatureList.get(j);
                }
            }

            // 填充加速度数据
            if (i < accelerometerList.size()) {
                List<String> accData = accelerometerList.get(i);
                row[4] = accData.get(0);
                row[5] = accData.get(1);
                row[6] = accData.get(2);
            }

            // 填充PPG数据（如果有）
            if (i < ppgRows) {
                int startIndex = i * channelsPerMeasureType;
                // Since i < ppgRows, the frame is always a full channelsPerMeasureType values; the
                // min only guards the bound.
                int endIndex = Math.min(startIndex + channelsPerMeasureType, ppgList.size());
                List<String> ppgFrame = ppgList.subList(startIndex, endIndex);

                // 根据测量类型映射PPG数据到对应通道
                Map<Integer, String> ppgMapping = new HashMap<>();
                mapPPGChannels(ppgMapping, ppgFrame, measureType);
                // 将映射的PPG数据填充到row数组的对应位置
                for (Map.Entry<Integer, String> entry : ppgMapping.entrySet()) {
                    // mapPPGChannels decides which column each value goes to. Its keys must fall
                    // within 0..34 or this write throws.
                    row[entry.getKey()] = entry.getValue();
                }
            }

            // 填充剩余空位为空字符串（避免null值）
            for (int j = 0; j < row.length; j++) {
                // Every empty cell becomes "", so callers never see null in a returned row.
                if (row[j] == null) {
                    row[j] = "";
                }
            }

            result.add(row);
        }

        return result;
    }

    private static List<String[]> ppgWave(byte[] value, byte measureType) {
        // Masks to unsigned so values above 0x7F compare correctly. Types 0 and 4 share the
        // one-column decoder, 6-8 share one, and any unlisted type returns an empty list.
        int measureTypeInt = measureType & 0xFF;

        if (measureTypeInt == 0x00 || measureTypeInt == 0x04) {
            return ppgWave1(value);
        } else if (measureTypeInt == 0x01) {
            return ppgWave2(value);
        } else if (measureTypeInt == 0x03) {
            return ppgWave3(value);
        } else if (measureTypeInt == 0x05) {
            return ppgWave5(value);
        } else if (measureTypeInt == 0x06 || measureTypeInt == 0x07 || measureTypeInt == 0x08) {
            return ppgWave678(value);
        } else if (measureTypeInt == 0x09) {
            return ppgWave9(value);
        } else if (measureTypeInt == 0x0a) {
            return ppgWaveA(value);
        } else if (measureTypeInt == 0x0d) {
            return ppgWaveD(value);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 数据拆包 原数据结构：无数据头+数据
     * 每4字节为一个ppg数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWave1(byte[] data) {
        List<String[]> strings = new ArrayList<>();
        // Trailing bytes that don't fill 4 are ignored. Each row holds one signed little-endian
        // int, e.g. 01 00 00 00 gives "1".
        for (int i = 0; i < data.length / 4; i++) {
            String[] ppg = new String[1];
            ByteBuffer buffer = ByteBuffer.wrap(data, i * 4, 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ppg[0] = "" + buffer.getInt();
            strings.add(ppg);
        }

        return strings;
    }

    /**
     * 数据拆包 原数据结构：无数据头+数据
     * 每8字节为一组ppg数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWave2(byte[] data) {
        List<String[]> strings = new ArrayList<>();
        for (int i = 0; i < data.length / 8; i++) {
            String[] ppg = new String[2];
            ByteBuffer buffer = ByteBuffer.wrap(data, i * 8, 8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ppg[0] = "" + buffer.getInt();
            // The row is added before its second slot is set, but the list holds the same array,
            // so the stored row still ends with both ints.
            strings.add(ppg);
            ppg[1] = "" + buffer.getInt();
        }

        return strings;
    }

    /**
     * 数据拆包 原数据结构：时间戳（8字节） + 数据
     * 前8字节为时间戳 后面为每24字节一个数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWave3(byte[] data) {
        // Input shorter than the 8-byte header gives no rows; exactly 8 bytes gives a header but
        // zero records.
        if (data == null || data.length < 8) {
            return new ArrayList<>();
        }

        // 时间戳
        byte[] timeByte = new byte[8];
        System.arraycopy(data, 0, timeByte, 0, timeByte.length);
        Date timestamp = LmApiDataUtils.bytesToTimestampSmall(timeByte);

        // 将 Date 转换为指定格式的字符串
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat uses the device's default time zone, so the same bytes can print
        // differently on different devices. All rows share this one string.
        String formattedTime = dateFormat.format(timestamp);

        byte[] values = new byte[data.length - 8];
        System.arraycopy(data, 8, values, 0, values.length);

        List<String[]> strings = new ArrayList<>();
        // Each 24-byte record is 3 ints then 6 shorts, all signed little-endian. Example: 8+50
        // bytes give 2 rows, and 2 bytes are left over.
        for (int i = 0; i < values.length / 24; i++) {
            // 时间戳
            // 9轴数据
            String[] ppg = new String[10];
            ppg[0] = formattedTime;

            ByteBuffer buffer = ByteBuffer.wrap(values, i * 24, 24);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ppg[1] = "" + buffer.getInt();
            ppg[2] = "" + buffer.getInt();
            ppg[3] = "" + buffer.getInt();

            ppg[4] = "" + buffer.getShort();
            ppg[5] = "" + buffer.getShort();
            ppg[6] = "" + buffer.getShort();

            ppg[7] = "" + buffer.getShort();
            ppg[8] = "" + buffer.getShort();
            ppg[9] = "" + buffer.getShort();
            strings.add(ppg);
        }

        return strings;
    }

    /**
     * 数据拆包 原数据结构：时间戳（4字节） + sequence（6字节） + 数据
     * 前面一共10字节为时间戳和sequence 后面为每18字节一个数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWave5(byte[] data) {
        List<String[]> strings = new ArrayList<>();

        if (data == null || data.length < 10) {
            return strings;
        }

        // 解析4字节时间戳（帧头中的时间戳）
        ByteBuffer frameBuffer = ByteBuffer.wrap(data, 0, 4);
        frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The mask keeps the 32-bit header time unsigned, so a high bit set does not make it
        // negative.
        long upperTime = frameBuffer.getInt() & 0xFFFFFFFFL;

        // 解析sequence（6字节：tail1(2) + tail2(2) + tail3(2)）
        ByteBuffer seqBuffer = ByteBuffer.wrap(data, 4, 6);
        seqBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The three sequence fields are unsigned 16-bit, and every row repeats the same header
        // values.
        int tail1 = seqBuffer.getShort() & 0xFFFF;
        int tail2 = seqBuffer.getShort() & 0xFFFF;
        int tail3 = seqBuffer.getShort() & 0xFFFF;

        // 提取数据部分（从索引10开始）
        byte[] values = new byte[data.length - 10];
        System.arraycopy(data, 10, values, 0, values.length);

        // 每18字节为一组PPG数据
        for (int i = 0; i < values.length / 18; i++) {
            // 构造10个元素的数组：时间戳(1) + sequence(3个) + int数据(3) + short数据(3)
            String[] ppg = new String[10];

            // 第0: 上32位时间戳（字符串类型）
            ppg[0] = String.valueOf(upperTime);

            // 第1-3: sequence（3个短整型，转换为字符串）
            ppg[1] = String.valueOf(tail1);
            ppg[2] = String.valueOf(tail2);
            ppg[3] = String.valueOf(tail3);

            // 解析PPG数据（从每个18字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(values, i * 18, 18);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 第4-6: 3个int，第7-9: 3个short
            ppg[4] = String.valueOf(buffer.getInt());
            ppg[5] = String.valueOf(buffer.getInt());
            ppg[6] = String.valueOf(buffer.getInt());
            ppg[7] = String.valueOf(buffer.getShort());
            ppg[8] = String.valueOf(buffer.getShort());
            ppg[9] = String.valueOf(buffer.getShort());

            strings.add(ppg);
        }

        return strings;
    }

    /**
     * 数据拆包 原数据结构：时间戳（4字节） + sequence（6字节） + 数据
     * MeasureType为6、7、8三种格式
     * 前面一共10字节为时间戳和sequence 后面为每10字节一个数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWave678(byte[] data) {
        List<String[]> strings = new ArrayList<>();
        if (data == null || data.length < 10) {
            return strings;
        }

        // 解析4字节时间戳（帧头中的时间戳）
        ByteBuffer frameBuffer = ByteBuffer.wrap(data, 0, 4);
        frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
        long upperTime = frameBuffer.getInt() & 0xFFFFFFFFL;

        // 解析sequence（6字节：tail1(2) + tail2(2) + tail3(2)）
        ByteBuffer seqBuffer = ByteBuffer.wrap(data, 4, 6);
        seqBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int tail1 = seqBuffer.getShort() & 0xFFFF;
        int tail2 = seqBuffer.getShort() & 0xFFFF;
        int tail3 = seqBuffer.getShort() & 0xFFFF;

        // 提取数据部分（从索引10开始）
        byte[] values = new byte[data.length - 10];
        System.arraycopy(data, 10, values, 0, values.length);

        // 每10字节为一组PPG数据
        for (int i = 0; i < values.length / 10; i++) {
            // 构造8个元素的数组：时间戳(1) + sequence(3个) + PPG数据(1) + 加速度数据(3)
            String[] ppg = new String[8];

            // 第0: 上32位时间戳（字符串类型）
            ppg[0] = String.valueOf(upperTime);

            // 第1-3: sequence（3个短整型，转换为字符串）
            ppg[1] = String.valueOf(tail1);
            ppg[2] = String.valueOf(tail2);
            ppg[3] = String.valueOf(tail3);

            // 解析PPG数据（从每个10字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(values, i * 10, 10);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 第4-7: PPG数据(1个int + 3个short)
            ppg[4] = String.valueOf(buffer.getInt() & 0xFFFFFFFFL);     // PPG数据
            ppg[5] = String.valueOf(buffer.getShort());     // 加速度X
            ppg[6] = String.valueOf(buffer.getShort());     // 加速度Y
            ppg[7] = String.valueOf(buffer.getShort());     // 加速度Z
            strings.add(ppg);
        }

        return strings;
    }


    /**
     * Same 10-byte header as ppgWave5 (unsigned time plus three unsigned sequence values),
     * followed by 54-byte records of green, infrared and ambient values.
     */
    public static List<String[]> ppgWave9(byte[] data) {
        List<String[]> strings = new ArrayList<>();
        if (data == null || data.length < 10) {
            return strings;
        }

        // 解析4字节时间戳（帧头中的时间戳）
        ByteBuffer frameBuffer = ByteBuffer.wrap(data, 0, 4);
        frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
        long upperTime = frameBuffer.getInt() & 0xFFFFFFFFL;

        // 解析sequence（6字节：tail1(2) + tail2(2) + tail3(2)）
        ByteBuffer seqBuffer = ByteBuffer.wrap(data, 4, 6);
        seqBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int tail1 = seqBuffer.getShort() & 0xFFFF;
        int tail2 = seqBuffer.getShort() & 0xFFFF;
        int tail3 = seqBuffer.getShort() & 0xFFFF;


        int valueLength = data.length - 10;
        // An input of exactly 10 bytes has a header but no payload, so it returns no rows.
        if (valueLength <= 0) {
            return strings;
        }

        byte[] values = new byte[valueLength];
        System.arraycopy(data, 10, values, 0, values.length);

        // 每54字节为一组数据
        for (int i = 0; i < values.length / 54; i++) {
            // 构造19个元素的数组：时间戳(1) + sequence(3个) + 绿光数据(6) + 红外光数据(6) + 环境光数据(3)
            String[] ppg = new String[19];

            // 第0: 上32位时间戳（字符串类型）
            ppg[0] = String.valueOf(upperTime);

            // 第1-3: sequence（3个短整型，转换为字符串）
            ppg[1] = String.valueOf(tail1);
            ppg[2] = String.valueOf(tail2);
            ppg[3] = String.valueOf(tail3);

            // 解析数据（从每个54字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(values, i * 54, 54);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 第4-9: 绿光数据（6个int）
            ppg[4] = String.valueOf(buffer.getInt());    // 绿光1
            ppg[5] = String.valueOf(buffer.getInt());    // 绿光2
            ppg[6] = String.valueOf(buffer.getInt());    // 绿光3
            ppg[7] = String.valueOf(buffer.getInt());    // 绿光4
            ppg[8] = String.valueOf(buffer.getInt());    // 绿光5
            ppg[9] = String.valueOf(buffer.getInt());    // 绿光6

            // 第10-15: 红外光数据（6个int）
            ppg[10] = String.valueOf(buffer.getInt());   // 红外光1
            ppg[11] = String.valueOf(buffer.getInt());   // 红外光2
            ppg[12] = String.valueOf(buffer.getInt());   // 红外光3
            ppg[13] = String.valueOf(buffer.getInt());   // 红外光4
            ppg[14] = String.valueOf(buffer.getInt());   // 红外光5
            ppg[15] = String.valueOf(buffer.getInt());   // 红外光6

            // 第16-18: 环境光数据（3个short）
            ppg[16] = String.valueOf(buffer.getShort()); // 环境光1
            ppg[17] = String.valueOf(buffer.getShort()); // 环境光2
            ppg[18] = String.valueOf(buffer.getShort()); // 环境光3

            strings.add(ppg);
        }

        return strings;
    }

    /**
     * 解析协议值为 0x0a 的数据
     * 原数据结构：时间戳（4字节） + sequence（6字节） + 数据
     * 前面一共10字节为时间戳和sequence 后面为每22字节一个数据
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWaveA(byte[] data) {
        List<String[]> strings = new ArrayList<>();

        if (data == null || data.length < 10) {
            return strings;
        }

        // 解析4字节时间戳（帧头中的时间戳）
        ByteBuffer frameBuffer = ByteBuffer.wrap(data, 0, 4);
        frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
        long upperTime = frameBuffer.getInt() & 0xFFFFFFFFL;

        // 解析sequence（6字节：tail1(2) + tail2(2) + tail3(2)）
        ByteBuffer seqBuffer = ByteBuffer.wrap(data, 4, 6);
        seqBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int tail1 = seqBuffer.getShort() & 0xFFFF;
        int tail2 = seqBuffer.getShort() & 0xFFFF;
        int tail3 = seqBuffer.getShort() & 0xFFFF;

        int valueLength = data.length - 10;
        if (valueLength <= 0) {
            return strings;
        }
        byte[] values = new byte[valueLength];
        System.arraycopy(data, 10, values, 0, values.length);

        // 每22字节为一组数据
        for (int i = 0; i < values.length / 22; i++) {
            // 构造11个元素的数组：时间戳(1) + sequence(3个) + 绿光数据(4) + 加速度数据(3) = 11个字符串
            String[] ppg = new String[11];

            // 第0: 上32位时间戳（字符串类型）
            ppg[0] = String.valueOf(upperTime);

            // 第1-3: sequence（3个短整型，转换为字符串）
            ppg[1] = String.valueOf(tail1);
            ppg[2] = String.valueOf(tail2);
            ppg[3] = String.valueOf(tail3);

            // 解析数据（从每个22字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(values, i * 22, 22);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 第4-7: 4个int（绿光数据）
            ppg[4] = String.valueOf(buffer.getInt());    // 绿光1
            ppg[5] = String.valueOf(buffer.getInt());    // 绿光2
            ppg[6] = String.valueOf(buffer.getInt());    // 绿光3
            ppg[7] = String.valueOf(buffer.getInt());    // 绿光4

            // 第8-10: 3个short（加速度数据）
            ppg[8] = String.valueOf(buffer.getShort());  // 加速度X
            ppg[9] = String.valueOf(buffer.getShort());  // 加速度Y
            ppg[10] = String.valueOf(buffer.getShort()); // 加速度Z

            strings.add(ppg);
        }

        return strings;
    }

    /**
     * 数据拆包 原数据结构：每14字节一组数据，无数据头
     * MeasureType为0x0d
     *
     * @param data
     * @return
     */
    public static List<String[]> ppgWaveD(byte[] data) {
        List<String[]> strings = new ArrayList<>();

        // 校验最小数据长度
        if (data == null || data.length < 14) {
            return strings;
        }

        // 每14字节为一组数据：前8字节为两个32位时间戳，后6字节为3个short
        int recordLength = 14;
        // No header here; each 14-byte record stands alone. Example: 28 bytes give 2 rows, 20
        // bytes give 1 and drop 6.
        for (int i = 0; i < data.length / recordLength; i++) {
            // 构造5个元素的数组：时间戳(2) + 数据(3) = 5个字符串
            String[] ppg = new String[5];

            // 解析数据（从每个14字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(data, i * recordLength, recordLength);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 第0: 第一个时间戳（无符号32位）
            ppg[0] = String.valueOf(buffer.getInt() & 0xFFFFFFFFL);
            // 第1: 第二个时间戳（无符号32位）
            ppg[1] = String.valueOf(buffer.getInt() & 0xFFFFFFFFL);
            // 第2-4：3个short
            ppg[2] = String.valueOf(buffer.getShort());
            ppg[3] = String.valueOf(buffer.getShort());
            ppg[4] = String.valueOf(buffer.getShort());
            strings.add(ppg);
        }

        return strings;
    }

    private static void realtimeBP(byte[] value) {
        // Bytes 0-2 are not read. Byte 3 is the packet type, byte 4 a one-byte value, and for type
        // 2 byte 5 is the payload size in 4-byte units.
        if (value == null || value.length < 5) {
            return;
        }
        byte type = value[3];
        byte rawValue = value[4];
        int progressOrResult;
        byte[] modelData;
        String bpModelData;
        // Types other than -1, 1 and 2 are ignored without a callback.
        switch (type) {
            // Type -1 is byte 0xFF. The signed byte rawValue is widened as-is, so values above 127
            // reach the listener as negatives.
            case -1:
                progressOrResult = rawValue;
                iRealTimePPGBpListener.progress(progressOrResult);
                break;
            case 1:
                progressOrResult = rawValue;
                iRealTimePPGBpListener.bpResult(progressOrResult);
                break;
            case 2:
                if (value.length < 6) {
                    break;
                }
                // The signed size byte times 4 gives the payload length, e.g. 3 means 12 bytes
                // from index 6, so the packet needs at least 18 bytes. A negative byte or a short
                // packet skips the callback.
                int length = value[5] * 4;
                if (length < 0 || length > value.length - 6) {
                    break;
                }
                modelData = new byte[length];
                System.arraycopy(value, 6, modelData, 0, modelData.length);
                bpModelData = parseBPData(modelData);
                iRealTimePPGBpListener.resultData(bpModelData);
                break;
        }
    }

    public static void removeWLSCmdListener(Context context) {
        // The Context must be non-null, because its class name is read for the log.
        Logger.show("#############", "removeWLSCmdListener" + context.getClass().getSimpleName());
        // Unregisters both receivers stored for this Context before dropping the map entries, so
        // nothing stays registered after the entries are gone.
        localBroadcastManager.unregisterReceiver(broadcastReceiverMap_cmd.get(context));
        localBroadcastManager.unregisterReceiver(broadcastReceiverMap_bleStare.get(context));
        broadcastReceiverMap_cmd.remove(context);
        broadcastReceiverMap_bleStare.remove(context);
    }


    public static void sendBroadcast(Intent intent) {
        // Drops the intent without notice unless both application and the hub are set.
        if (application != null && localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public static void setDebug(boolean isShow) {
        // Static, so the change affects every user of the class in the process.
        LmAPILite.isShowLog = isShow;
    }

    /*
     * Decodes reply frames that arrive from the ring over BLE and routes each one to the callback
     * registered for its kind. setIBLEResponseListener takes a raw frame and renders it as hex for
     * logging. It then either hands the frame whole to a one-shot custom-command listener, or drops it
     * when it repeats the previous frame. Otherwise it saves the frame through the supplied response
     * listener and switches on the command byte at index 2, with index 3 selecting the sub-command.
     * Replies are decoded in place into numbers, strings and bean lists, or handed to helper handlers
     * such as handlerHeart and handleFileOperations. The listeners and the last-frame string are
     * static, so every caller shares them, and a listener left null means its reply kind produces no
     * callback.
     */

    /**
     * Entry point for one received frame. The decoding below assumes the command byte at index 2,
     * the sub-command at index 3 and the payload from index 4. Reading past the end of a short
     * frame throws, and the catch at the bottom absorbs it, so that frame gives no further
     * callbacks. Listeners run synchronously on the calling thread. iResponseListener is called
     * for every non-duplicate frame before the switch, so dispatch only happens when it is
     * non-null.
     */
    private static void setIBLEResponseListener(byte[] bytes, IResponseListenerLite iResponseListener) {
        try {


            String hexString = CMDUtils.toHexString(bytes);

            Logger.show("BLEService", "===原始数据=== " + hexString);
            // A frame that renders as empty text stops here, before the custom-command listener or
            // any handler sees it.
            if (TextUtils.isEmpty(hexString)) {
                return;
            }
            // A pending custom-command listener receives the hex of exactly one frame and is then
            // cleared. That frame skips the PPG and key handlers, the duplicate test and normal
            // dispatch, and it is not stored in lastCmdStrData, so the following frame is handled
            // normally.
            if (iCustomizeCmdListener != null) {
                iCustomizeCmdListener.cmdData(hexString);
                iCustomizeCmdListener = null;

                return;
            }
            // These two handlers run on every frame before the duplicate test, so they also see
            // repeated frames that the switch below never gets.
            handlerRealPPG(bytes);
            handlerKeyDown(bytes);
            // lastCmdStrData is updated before any parsing. If a branch throws on a frame, an
            // immediate resend of the same bytes is therefore still treated as a duplicate and
            // dropped.
            if (!lastCmdStrData.equals(hexString)) {
                lastCmdStrData = hexString;
                // 保存数据
                iResponseListener.saveData(hexString);
                // The switch is on a signed byte, so the (byte) casts are what make values above
                // 0x7F, such as 0xf2 or 0x8A, legal case labels.
                byte cmd = bytes[2];
                switch (cmd) {
                    case (byte) 0x10:
                        if (iSyncTimeListenerLite!=null){
                            // Sub-command 0 reports true with two zero values. Any other value
                            // reports false with the 8 bytes at indices 4 to 11, converted by
                            // ConvertUtils.BytesToLong, and byte 12 as the third argument.
                            if (bytes[3]==0){
                                iSyncTimeListenerLite.syncTime(true,0L,0L);
                            }else {
                                byte[] bytesTimeStamp = new byte[8];
                                System.arraycopy(bytes, 4, bytesTimeStamp, 0, bytesTimeStamp.length);
                                iSyncTimeListenerLite.syncTime(false,ConvertUtils.BytesToLong(bytesTimeStamp),bytes[12]);
                            }
                        }
                        // Appends the hex of this reply to command.txt under LM through
                        // ImageSaverUtil. Most branches repeat this call, some before and some
                        // after their own decoding. The 0x3b, 0x3d, 0x40, 0x81, 0x91, 0xb1, 0x36,
                        // 0x04 and 0x71 branches skip it.
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x11:
                        // Byte 3 selects which of the two string arguments receives the 10-byte
                        // text from indices 4 to 13. A 0 fills the first argument and any other
                        // value the second, leaving the other one empty. The listener is only
                        // called for a frame of exactly 14 bytes: three leading bytes, the
                        // selector and the text.
                        byte verCmd = bytes[3];
                        byte[] bytesDataVer = new byte[10];
                        System.arraycopy(bytes, 4, bytesDataVer, 0, bytesDataVer.length);
                        if (iVersionListenerLite!=null&&bytes.length==14) {
                            if (verCmd == 0) {
                                   iVersionListenerLite.versionResult(new String(bytesDataVer),"");
                            }else {
                                iVersionListenerLite.versionResult("",new String(bytesDataVer));
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x12:
                        // Sub-command 2 goes to battery_push and every other value to battery,
                        // both with bytes 3 and 4. A sub-command 5 frame therefore reaches battery
                        // as well as the electricity-meter listener below when both are set.
                        if (iBatteryListenerLite != null) {
                            if (bytes[3] == 2) {
                                iBatteryListenerLite.battery_push(bytes[3], bytes[4]);
                            } else {
                                iBatteryListenerLite.battery(bytes[3], bytes[4]);
                            }
                        }
                        if (iElectricityMeterListenerLite!=null){
                            if (bytes[3] == 5) {
                                // Wraps indices 4 to 27 and reads six consecutive little-endian
                                // ints in argument order. For example, bytes E8 03 00 00 at
                                // indices 4 to 7 give 1000 as the first argument.
                                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 4, 4*6);
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                iElectricityMeterListenerLite.battery(byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt(),byteBuffer.getInt());
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x35:
                        if (iStepListenerLite != null) {
                            // Sub-command 1 clears the count. Sub-commands 0 and 2 carry a
                            // two-byte count at indices 4 and 5, converted by
                            // ConvertUtils.BytesToInt. Other values give no callback.
                            if (bytes[3] == 1) {
                                iStepListenerLite.clearStepCount();
                            } else if (bytes[3] == 0 || bytes[3] == 2) {
                                byte[] bytesData = new byte[2];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                iStepListenerLite.stepCount(ConvertUtils.BytesToInt(bytesData));
                            }
                        }
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        break;
                    case (byte) 0x31:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-command 4 ends the heart measurement. Every other value goes to
                        // handlerHeart, which is called whether or not iHeartListener is set.
                        if (bytes[3] == 4) {
                            if (iHeartListener != null) {
                                iHeartListener.stopHeart();
                            }
                        } else {
                            handlerHeart(bytes);
                        }
                        break;
                    case (byte) 0x32:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Same pattern for blood oxygen, with 6 as the stop sub-command and
                        // handlerQ2 for everything else.
                        if (bytes[3] == 6) {
                            if (iBloodOxygenListenerLite != null) iBloodOxygenListenerLite.stopQ2();
                        } else {
                            handlerQ2(bytes);
                        }
                        break;
                    case (byte) 0x34:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        handlerTemp(bytes);
                        break;
                    case (byte) 0x37:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Both helper handlers run for every 0x37 frame before any listener check.
                        // The blocks for sub-commands 39 to 44 further down test only their own
                        // listeners, so they fire even when iSystemControlListenerLite is null.
                        handleCollection37Operations(bytes, bytes[3]);
                        handleGoMoreUserInfo(bytes, bytes[3]);
                        if (iSystemControlListenerLite != null) {
                            // Sub-commands 2, 3, 4, 8, 9, 0xa0, 1 and 0 form one else-if chain. At
                            // most one of these callbacks runs per frame, and only while
                            // iSystemControlListenerLite is set.
                            if (bytes[3] == 2) {
                                iSystemControlListenerLite.reset();
                            } else if (bytes[3] == 3) {
                                iSystemControlListenerLite.setBlueToolName(bytes[4] == 1);
                            } else if (bytes[3] == 4) {
                                // The name length is read from byte 4 and the name bytes follow
                                // from index 5. For example, a length of 3 copies indices 5 to 7
                                // and decodes them as UTF-8.
                                byte[] bytesBlueToolName = new byte[bytes[4]];
                                System.arraycopy(bytes, 5, bytesBlueToolName, 0, bytesBlueToolName.length);
                                iSystemControlListenerLite.readBlueToolName(bytes[4], new String(bytesBlueToolName, StandardCharsets.UTF_8));
                            } else if (bytes[3] == 8) {
                                // The 15 bytes at indices 4 to 18 are passed on as hex text, not
                                // decoded to characters.
                                byte[] TestSN = new byte[15];
                                System.arraycopy(bytes, 4, TestSN, 0, TestSN.length);
                                String cmdHexString = CMDUtils.toHexString(TestSN);
                                iSystemControlListenerLite.getSerialNum(cmdHexString);
                            } else if (bytes[3] == 9) {
                                iSystemControlListenerLite.setSerialNum(bytes[4] == 1);
                            } else if (bytes[3] == (byte) 0xa0) {
                                // The refresh callback here needs both iSystemControlListenerLite
                                // and iBindConnectRefreshListenerLite to be set. The 0xa0 command
                                // case further down needs only the latter.
                                if (iBindConnectRefreshListenerLite != null) {
                                    iBindConnectRefreshListenerLite.appRefresh(getSystemControl(bytes));
                                }
                            } else if (bytes[3] == 0x01) {
                                // The four bytes at indices 4 to 7 become the collection count
                                // through ConvertUtils.BytesToInt.
                                byte[] bytesData = new byte[4];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                int readCount = ConvertUtils.BytesToInt(bytesData);
                                iSystemControlListenerLite.getCollection(readCount);
                            }else if (bytes[3] == 0x00) {
                                iSystemControlListenerLite.setCollection(bytes[4]==1);
                            }
                        }
                        // Both 39 and 40 report the same three bytes, indices 4 to 6, to
                        // collectSetResult.
                        if (bytes[3] == 39||bytes[3]==40){
                            if (ijmAutoCollectionListenerLite!=null){
                                ijmAutoCollectionListenerLite.collectSetResult(bytes[4],bytes[5],bytes[6]);
                            }
                        }
                        if (bytes[3] == 41){
                            if (iBloodOxygenModeListenerLite!=null){
                                iBloodOxygenModeListenerLite.setBloodOxygenModeResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 42){
                            if (iBloodOxygenModeListenerLite!=null){
                                // Masked with 0xff so a mode byte above 0x7F arrives as 128 to 255
                                // rather than as a negative number.
                                iBloodOxygenModeListenerLite.getBloodOxygenModeResult(bytes[4]&0xff);
                            }
                        }
                        if (bytes[3] == 43){
                            if (iBloodOxygenCollectionListenerLite!=null){
                                iBloodOxygenCollectionListenerLite.setBloodOxygenCollectionResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 44){
                            if (iBloodOxygenCollectionListenerLite!=null){
                               // Each time is a 16-bit little-endian value, low byte first. Bytes
                               // 2C 01 at indices 4 and 5 give 0x012C = 300, and the end time is
                               // built the same way from indices 6 and 7.
                               int startTime = (bytes[4]&0xff)|(bytes[5]&0xff)<<8;
                               int endTime = (bytes[6]&0xff)|(bytes[7]&0xff)<<8;
                                iBloodOxygenCollectionListenerLite.getBloodOxygenCollectionResult(startTime,endTime);
                            }
                        }


                        break;
                    case (byte) 0x3a:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 3) {
                            // Sub-command 3 stops real-time blood pressure; all other values go to
                            // realtimeBP.
                            if (iRealTimePPGBpListener != null) iRealTimePPGBpListener.stopRealTimeBP();
                        } else {
                            realtimeBP(bytes);
                        }
                        break;
                    case (byte) 0x3b:
                        // Same split as the 0x3a case but for the blood-pressure listener, and
                        // this branch writes nothing to command.txt.
                        if (bytes[3] == 3) {
                            if (iBloodPressureListener != null) iBloodPressureListener.stopBloodPressure();
                        } else {
                            bloodPressure(bytes);
                        }
                        break;

                    case 0x04:
                        if (iecgListener!=null){
                            // The rate byte is read unsigned and doubled, so 0x7D (125) becomes
                            // 250.
                            int sampleRate= bytes[7]&0xff;    // 采样率
                            sampleRate*=2;
                            int ecgEnd =  bytes.length - 2;
                            // Samples run from index 17 up to, but not including, the last two
                            // bytes. A 41-byte frame hands indices 17 to 38, which is 22 bytes, to
                            // the conversion.
                            int[] leadIIData = DataCovertUtils.convertByteArrayToUShortArray(Arrays.copyOfRange(bytes, 17, ecgEnd));
                            iecgListener.result(sampleRate,leadIIData);
                        }
                        break;
                    case 0x71:
                        // Without an audio listener nothing in this branch is decoded. The return
                        // leaves the method, which here has the same effect as break because
                        // nothing follows the switch.
                        if (iAudioListenerLite==null){
                            return;
                        }
                        if (bytes[3] == 3) {
                            iAudioListenerLite.getControlAudioAdpcmResult(bytes[4] == 1);
                        }else if (bytes[3] == 2) {
                            iAudioListenerLite.pushAudioInformationResult(bytes[4] == 1);
                        }else if (bytes[3] == 4){
                            iAudioListenerLite.TOUCH_AUDIO_FINISH_XUN_FEI();
                        }else if (bytes[3] == 5){
                            iAudioListenerLite.recordingResult(bytes[4] == 1);
                        }
                        else if (bytes[3] == 12){
                            // Masked so a status byte above 0x7F is reported as 128 to 255.
                            iAudioListenerLite.getOfflineRecordingStatus(bytes[4] & 0xFF);
                        }
                        else if (bytes[3] == 6|| bytes[3] == 7) {
                            //硬件
                            handleHardLine(bytes, bytes[3]);
                        } else if (bytes[3] == 1 || bytes[3] == 8|| bytes[3] == 9) {
                            //录音回传一部分
                            int dataLength= ByteKit.getInstance().parseIntFromBytes(bytes,4,2);
                            // For sub-commands 1, 8 and 9 the frame has three parts. ByteKit reads
                            // a payload length from indices 4 and 5, a 4-byte little-endian
                            // sequence number sits at indices 6 to 9, and the payload starts at
                            // index 10. A length of 100 copies indices 10 to 109.
                            byte[] serialNumberArray = new byte[4];
                            System.arraycopy(bytes, 6, serialNumberArray, 0, 4);
                            int serialNumber = DataCovertUtils.byteArray2LittleInt(serialNumberArray);
                            byte[]fifthCommand=new byte[dataLength];
                            System.arraycopy(bytes, 10, fifthCommand, 0, dataLength);
                            // Sub-command 1 is decoded through the JNI ADPCM path and reported
                            // with 0, 1, 1 in the positions that the sub-command 10 branch fills
                            // with stereo, sampleRate and bps. Sub-command 8 decodes mono ADPCM,
                            // reported as 1, 1, 1. Sub-command 9 decodes dual-channel ADPCM,
                            // reported as 2, 2, 1.
                            if (bytes[3] == 1){
                                byte[] byPcm16;
                                byPcm16=new AdPcmTool().adpcmToPcmFromJNI(fifthCommand);
                                iAudioListenerLite.controlAudioResult(byPcm16,0,1,1);
                            }
                            if (bytes[3] == 8||bytes[3] == 9){
                                byte[] byPcm16;
                                if (bytes[3]==8){
                                    byPcm16=new AdPcmTool().decodeADPCMMonoChannel(fifthCommand,dataLength);
                                    iAudioListenerLite.controlAudioResult(byPcm16,1,1,1);
                                }else{
                                    byPcm16=new AdPcmTool().decodeADPCMDualChannel(fifthCommand,dataLength);
                                    iAudioListenerLite.controlAudioResult(byPcm16,2,2,1);
                                }
                            }
                            // The undecoded payload and its sequence number go out for every
                            // sub-command of this group, after any decoded PCM.
                            iAudioListenerLite.controlAudioRawDataResult(serialNumber,fifthCommand);
                        }else if (bytes[3] == 10) {
                            // Sub-command 10 describes its own audio in bytes 4 to 7, read as
                            // signed bytes, followed by a 2-byte little-endian sequence number at
                            // indices 8 and 9. The payload is everything from index 10 to the end
                            // of the frame.
                            int audioType=bytes[4];
                            int sampleRate=bytes[5];
                            int bps=bytes[6];
                            int audioFormat=bytes[7];
                            byte[] serialNumberArray = new byte[2];
                            System.arraycopy(bytes, 8, serialNumberArray, 0, 2);
                            int serialNumber = DataCovertUtils.byteArray2LittleInt(serialNumberArray);
                            byte[]tenCommand=new byte[bytes.length-10];
                            System.arraycopy(bytes, 10, tenCommand, 0, bytes.length-10);
                            byte[] pcm=null;
                            int stereo=0;
                            // Format 1 uses the JNI ADPCM decoder and leaves stereo at 0. Format 2
                            // picks mono or dual ADPCM from the audio type. Format 3 decodes Opus
                            // and takes stereo from the type. Format 4 passes the payload through
                            // unchanged. Any other format leaves pcm null, and that null is still
                            // passed to controlAudioResult.
                            if (audioFormat == 1) {
                             pcm= new AdPcmTool().adpcmToPcmFromJNI(tenCommand);

                            }
                            if (audioFormat == 2) {
                                if (audioType == 1) {
                                    stereo=1;
                                    pcm = new AdPcmTool().decodeADPCMMonoChannel(tenCommand, tenCommand.length);
                                }
                                if (audioType == 2) {
                                    stereo=2;
                                    pcm = new AdPcmTool().decodeADPCMDualChannel(tenCommand, tenCommand.length);
                                }
                            }
                            if (audioFormat==3){
                                if (audioType == 2) {
                                    stereo=2;
                                }else if (audioType == 1){
                                    stereo=1;
                                }
                                 pcm = new AdPcmTool().decodeOpusToPcm(tenCommand,tenCommand.length);
                            }
                            if (audioFormat ==4){
                                pcm=tenCommand;
                            }
                            iAudioListenerLite.controlAudioResult(pcm,stereo,sampleRate,bps);
                            iAudioListenerLite.controlAudioRawDataResult(serialNumber,tenCommand);
                        }
                        break;
                    case (byte) 0xf2:
                        // handlerSN runs for every 0xf2 frame before any sub-command test.
                        handlerSN(bytes);
                        if (iBloodPressureTestListenerLite != null || bytes[3] == 24) {
                            // Sub-command 24 (one-key test) is handled here with or without this
                            // listener. With it set, 29 is handled too and every other
                            // sub-command is read as waveform data, including values that the
                            // blocks below also handle.
                            if (bytes[3] == 29) {
                                iBloodPressureTestListenerLite.motionCalibration(bytes[4]);
                            } else if (bytes[3] == 24) {
                                ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                                byte[] errorCodeBytes = new byte[2];
                                System.arraycopy(bytes, 4, errorCodeBytes, 0, errorCodeBytes.length);
                                int errorCode = new BitOperator().byteToInteger(errorCodeBytes);
                                if (iOneTestListenerLite != null) iOneTestListenerLite.oneTestErrorCode(errorCode);
                            } else {
                                // Byte 4 is a code and byte 5 the count of 22-byte waveform
                                // records starting at index 6. A count of 2 copies 44 bytes,
                                // indices 6 to 49, which BPdata turns into the string passed on.
                                byte code = bytes[4];
                                byte len = bytes[5];
                                //有效波形数据个数
                                byte[] data = new byte[len * 22];
                                //血压波形数据
                                System.arraycopy(bytes, 6, data, 0, data.length);
                                String strData = BPdata(data);
                                iBloodPressureTestListenerLite.BPwaveformData(code, len, strData);
                            }
                        }

                        // Sub-command 73 forwards byte 4 to key_verification; 22 forwards the 8
                        // bytes at indices 4 to 11 to mcu_id_fd.
                        if (ifdListener != null) {
                            if (bytes[3] == 73) ifdListener.key_verification(bytes[4]);
                            if (bytes[3] == 22) {
                                byte[] cpu_id = new byte[8];
                                System.arraycopy(bytes, 4, cpu_id, 0, 8);
                                ifdListener.mcu_id_fd(cpu_id);
                            }
                        }
                        // Both rate-test replies need more than 6 bytes. Sub-command 58 passes
                        // byte 4 and the 4 bytes at indices 5 to 8 as an int. Sub-command 59
                        // passes the 4 bytes at indices 4 to 7 as an int and byte 7.
                        if (iRateTestListenerLite != null) {
                            if (bytes[3] == 58) {
                                if (bytes.length > 6) {
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 5, bytesData, 0, bytesData.length);
                                    iRateTestListenerLite.result(bytes[4], ConvertUtils.BytesToInt(bytesData));
                                }
                            }
                            if (bytes[3] == 59) {
                                if (bytes.length > 6) {
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                    iRateTestListenerLite.result(ConvertUtils.BytesToInt(bytesData), bytes[7]);
                                }
                            }
                        }
                        // Sub-command 66 is handed to handlerLaoHua regardless of any listener.
                        if (bytes[3] == 66) {
                            handlerLaoHua(bytes);
                        }
                        // 不 break：继续按 0x38 处理
                    case (byte) 0x38:
                        // Reached by 0x38 frames and, through the fall-through from the 0xf2 case,
                        // by every 0xf2 frame. 0xf2 replies are therefore also logged here, passed
                        // to handleCollection38Operations, and can reach onSport when their
                        // sub-command is 1 to 4.
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        handleCollection38Operations(bytes, bytes[3]);
                        if (iSportListenerLite != null) {
                            if (bytes[3] == 1 || bytes[3] == 2)
                            {




                                // A 5-byte frame with sub-command 1 or 2 gives no callback. Longer
                                // frames carry a 4-byte time at indices 4 to 7, a 2-byte value at
                                // 8 and 9, and one byte each at 10 and 11, all read by ByteKit.
                                if (bytes.length != 5)
                                {
                                    int quickHeart = ByteKit.getInstance().parseIntFromBytes(bytes, 8, 2);
                                    int step = ByteKit.getInstance().parseIntFromBytes(bytes, 10, 1);
                                    int distance = ByteKit.getInstance().parseIntFromBytes(bytes, 11, 1);
                                    long time = ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4);
                                    iSportListenerLite.onSport(bytes[3], quickHeart, step, distance, time);
                                }
                            } else if (bytes[3] == 3) {
                                // Sub-commands 3 and 4 are reported as their own state with every
                                // value zero.
                                iSportListenerLite.onSport(3, 0, 0, 0, 0L);
                            } else if (bytes[3] == 4) {
                                iSportListenerLite.onSport(4, 0, 0, 0, 0L);
                            }
                        }
                        break;
                    case (byte) 0x3d:
                        // Sub-command 6 stops the PPG stream; other values go to handlerHeartWave,
                        // and this branch writes no command.txt entry.
                        if (bytes[3] == 6) {
                            if (ippgStopListenerLite != null) {
                                ippgStopListenerLite.stop();
                            }
                        } else {
                            handlerHeartWave(bytes);
                        }
                        break;
                    case (byte) 0x3e:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-command 6 stops the app blood-pressure measurement; other values go
                        // to handlerBloodPressure.
                        if (bytes[3] == 6) {
                            if (iBloodPressureAPPListener != null) iBloodPressureAPPListener.stop();
                        } else {
                            handlerBloodPressure(bytes);
                        }
                        break;
                    case (byte) 0x40:
                        handleCollection40Operations(bytes, bytes[3]);
                        break;
                    case (byte) 0x81:
                        handleGoMoreKey(bytes, bytes[3]);
                        break;
                    case (byte) 0x91:
                        if (iBreathLightListenerLite != null) {
                            // Only byte 4 is forwarded; the sub-command is not checked.
                            iBreathLightListenerLite.breathLight(bytes[4]);
                        }
                        break;
                    case (byte) 0xa0:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Sub-commands 0, 1 and 2 map to bind, connect and refresh, each built by
                        // getSystemControl from the whole frame. Other values give no callback.
                        if (iBindConnectRefreshListenerLite != null) {
                            if (bytes[3] == 0) {
                                iBindConnectRefreshListenerLite.appBind(getSystemControl(bytes));
                            } else if (bytes[3] == 1) {
                                iBindConnectRefreshListenerLite.appConnect(getSystemControl(bytes));
                            } else if (bytes[3] == 2) {
                                iBindConnectRefreshListenerLite.appRefresh(getSystemControl(bytes));
                            }
                        }
                        break;
                    case (byte) 0xb1:
                        handleWifiperations(bytes, bytes[3]);
                        break;
                    case (byte) 0x36:
                        // handleFileOperations sees every 0x36 frame first. The inner switch then
                        // adds callbacks for specific sub-commands, and sub-commands it does not
                        // list reach only handleFileOperations.
                        handleFileOperations(bytes, bytes[3]);
                        switch (bytes[3]) {
                            case (byte) 0x10:
                                // A zero at index 4 is reported as an empty record: zeros, an
                                // empty name and a null byte array.
                                if (bytes[4] == 0) {
                                    if (iFileListListener != null) iFileListListener.file(0, 0, 0, "", null);
                                } else {
                                    // The start number, end number and size are 4-byte
                                    // little-endian ints at indices 4, 8 and 12. The size is
                                    // divided by 1024 with integer division, so 5000 becomes 4.
                                    // The name is every byte from index 16 to the end, decoded as
                                    // UTF-8, and its raw bytes are passed along too.
                                    byte[] bytesData = new byte[4];
                                    System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                    int startNumber = DataCovertUtils.byteArray2LittleInt(bytesData);
                                    byte[] bytesDataEnd = new byte[4];
                                    System.arraycopy(bytes, 8, bytesDataEnd, 0, bytesDataEnd.length);
                                    int endNumber = DataCovertUtils.byteArray2LittleInt(bytesDataEnd);
                                    byte[] bytesDataSize = new byte[4];
                                    System.arraycopy(bytes, 12, bytesDataSize, 0, bytesDataSize.length);
                                    int fileSize = DataCovertUtils.byteArray2LittleInt(bytesDataSize) / 1024;
                                    byte[] bytesFileName = new byte[bytes.length - 16];
                                    System.arraycopy(bytes, 16, bytesFileName, 0, bytesFileName.length);
                                    String fileName = new String(bytesFileName, StandardCharsets.UTF_8);
                                    Logger.show("fileSize", fileSize + "");
                                    Logger.show("result", fileName);
                                    if (iFileListListener != null) {
                                        iFileListListener.file(startNumber, endNumber, fileSize, fileName, bytesFileName);
                                    }
                                }
                                break;
                            case (byte) 0x11:
                                // A zero at index 4 sends both an empty string and an empty byte
                                // array, so both the text and the audio callback fire.
                                if (bytes[4] == 0) {
                                    if (iFileListListener != null) {
                                        iFileListListener.fileContent("");
                                        iFileListListener.AudioFileContent(new byte[0]);
                                    }
                                } else {
                                    if (iFileListListener != null) {
                                        // fileType picks the decoder. The listed codes go through
                                        // fileContentAudioType to AudioFileContent; any other
                                        // value goes through fileContentType to fileContent.
                                        if (fileType.equals("8") ||fileType.equals("9")||fileType.equals("D")||fileType.equals("E")||fileType.equals("F")||fileType.equals("G")){
                                            iFileListListener.AudioFileContent(LmApiDataUtils.fileContentAudioType(bytes, fileType));
                                        }else {
                                            iFileListListener.fileContent(LmApiDataUtils.fileContentType(bytes, fileType));
                                        }
                                        // Two little-endian ints are read from indices 9 to 12 and
                                        // 13 to 16. When they are equal, say 7 and 7, the finish
                                        // callback follows the content callback for the same
                                        // frame.
                                        byte[] bytesDataNumber = new byte[4];
                                        System.arraycopy(bytes, 9, bytesDataNumber, 0, bytesDataNumber.length);
                                        int currentNumber = DataCovertUtils.byteArray2LittleInt(bytesDataNumber);
                                        byte[] bytesDataEndNumber = new byte[4];
                                        System.arraycopy(bytes, 13, bytesDataEndNumber, 0, bytesDataEndNumber.length);
                                        int endNumber = DataCovertUtils.byteArray2LittleInt(bytesDataEndNumber);
                                        if (currentNumber == endNumber) {
                                            iFileListListener.getFileContentFinish();
                                        }
                                    }
                                }
                                break;
                            case (byte) 0x12:
                                // Byte 4 of 1 reports success and 0 reports failure; any other
                                // value gives no callback.
                                if (iCommonalityListenerLite!=null){
                                    if (bytes[4]==1) {
                                        iCommonalityListenerLite.success();
                                    }
                                    if (bytes[4]==0) {
                                        iCommonalityListenerLite.fail();
                                    }
                                }
                                break;
                            // Sub-commands 0x00, 0x01 and 0xff share handlerHistory.
                            case (byte) 0x00:
                            case (byte) 0x01:
                            case (byte) 0xff:
                                handlerHistory(bytes);
                                break;
                            case (byte) 0x03:
                                if (iHistoryListener != null) {
                                    iHistoryListener.clearHistory();
                                }
                                break;
                            case (byte) 0x05:
                                handleGoMoreSleepOperations(bytes);
                                break;
                        }
                        break;
                    case (byte) 0x85:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // For the lite HID listener, 1 is a set result and 2 carries three info
                        // bytes. Every other sub-command, including 4 and 5, is read as a 17-byte
                        // block from index 4.
                        if (ihidListenerLite != null) {
                            if (bytes[3] == 0x01) {
                                ihidListenerLite.setHIDResut(bytes[4] == 0x01);
                            } else if (bytes[3] == 0x02) {
                                ihidListenerLite.getHIDInfo(bytes[4], bytes[5], bytes[6]);
                            } else {
                                byte[] bytesData = new byte[17];
                                System.arraycopy(bytes, 4, bytesData, 0, bytesData.length);
                                // Within the block, byte 0 equal to 1 sets clockwise. Bytes 1 and
                                // 9 are expanded to bit strings, which getTouchSupport and
                                // getGestureSupport read together with the raw bytes.
                                char[] charsTouch = byteToBitString(bytesData[1]).toCharArray();
                                char[] charsGesture = byteToBitString(bytesData[9]).toCharArray();
                                boolean clockwise = bytesData[0] == 0x01;
                                ihidListenerLite.getHidCode(clockwise, getTouchSupport(charsTouch, bytesData[1]),
                                        getGestureSupport(charsGesture, bytesData[9]));
                            }
                        }
                        // This second switch serves the IHIDListener slot independently, so a 4 or
                        // 5 frame can reach both HID listeners.
                        switch (bytes[3]) {
                            case (byte) 0x04:
                                if (ihidListener != null) ihidListener.setHIDSetting(bytes[4] == 1);
                                break;
                            case (byte) 0x05:
                                if (ihidListener != null) ihidListener.getHIDSetting(bytes[4], bytes[5], bytes[6], bytes[7]);
                                break;
                        }
                        break;
                    case (byte) 0x8A:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        switch (bytes[3]) {
                            case (byte) 0x02:
                                // For both the vibration and the light set results, a zero at byte
                                // 4 is passed as true.
                                if (iVibrationEffectListenerLite != null) {
                                    iVibrationEffectListenerLite.setVibrationEffectResult(bytes[4] == 0x0);
                                }
                                break;
                            case (byte) 0x00:
                                if (iLightEffectListenerLite != null) {
                                    iLightEffectListenerLite.setLightEffectResult(bytes[4] == 0x0);
                                }
                                break;
                            case (byte) 0x03:
                                if (iVibrationEffectListenerLite != null) {
                                    // A zero count is reported as null rather than an empty list;
                                    // the light list below does the same.
                                    if (bytes[4] == 0) {
                                        iVibrationEffectListenerLite.result(null);
                                    }else {
                                        // Byte 4 counts the 7-byte effect groups that start at
                                        // index 5. Each group holds the effect, loop count and
                                        // intensity, then vibration and pause times as 2-byte
                                        // little-endian values. For the second group, i = 1, the
                                        // fields sit at indices 12, 13, 14, 15 to 16 and 17 to 18.
                                        List<VibrationEffectBean> modeBeans=new ArrayList<>();
                                        int modeCount = bytes[4] & 0xFF;
                                        for (int i = 0; i < modeCount; i++) {
                                            //每组 7 个字节
                                            int groupIndex = 5 + i * 7;
                                            VibrationEffectBean modeBean = new VibrationEffectBean();
                                            //效果
                                            modeBean.setEffectIndex(bytes[groupIndex]);
                                            //循环 次数
                                            modeBean.setLoopCount(bytes[6 + i * 7 ]);
                                            //强度
                                            modeBean.setIntensity(bytes[7 + i * 7 ]);
                                            byte[] vibrationTime = {bytes[8 + i * 7 ], bytes[9 + i * 7 ]};
                                            //震动时间
                                            modeBean.setVibrationDelay(DataCovertUtils.byteArray2LittleInt(vibrationTime));
                                            //暂停时间
                                            byte[]pauseTime={bytes[10 + i * 7 ],bytes[11 + i * 7 ]};
                                            modeBean.setPauseDelay(DataCovertUtils.byteArray2LittleInt(pauseTime));
                                            modeBeans.add(modeBean);
                                        }
                                        iVibrationEffectListenerLite.result(modeBeans);
                                    }
                                }
                                break;
                            case (byte) 0x01:
                                if (iLightEffectListenerLite != null) {
                                    if (bytes[4] == 0) {
                                        iLightEffectListenerLite.result(null);
                                    }else {
                                        // Light effects use 19-byte groups from index 5. Each
                                        // group has an index byte, then two phases, each with a
                                        // mode, a loop count, three brightness bytes and two
                                        // 2-byte little-endian step delays. Group i = 1 spans
                                        // indices 24 to 42. Single bytes are masked with 0xFF so
                                        // values above 0x7F stay positive.
                                        List<LightEffectBean> modeBeans=new ArrayList<>();
                                        int modeCount = bytes[4] & 0xFF;
                                        for (int i = 0; i < modeCount; i++) {
                                            int startIndex = 5 + i * 19;
                                            LightEffectBean modeBean = new LightEffectBean();
                                            modeBean.setEffectIndex(bytes[startIndex] & 0xFF);
                                            modeBean.setFirstMode(bytes[startIndex + 1] & 0xFF);
                                            modeBean.setFirstLoopCount(bytes[startIndex + 2] & 0xFF);
                                            modeBean.setFirstStartBrightness(bytes[startIndex + 3] & 0xFF);
                                            modeBean.setFirstMiddleBrightness(bytes[startIndex + 4] & 0xFF);
                                            modeBean.setFirstEndBrightness(bytes[startIndex + 5] & 0xFF);
                                            byte[] riseStepArray = {bytes[startIndex + 6], bytes[startIndex + 7]};
                                            modeBean.setFirstRiseStepDelay(DataCovertUtils.byteArray2LittleInt(riseStepArray));
                                            byte[] fallStepArray = {bytes[startIndex + 8], bytes[startIndex + 9]};
                                            modeBean.setFirstFallStepDelay(DataCovertUtils.byteArray2LittleInt(fallStepArray));
                                            modeBean.setSecondMode(bytes[startIndex + 10] & 0xFF);
                                            modeBean.setSecondLoopCount(bytes[startIndex + 11] & 0xFF);
                                            modeBean.setSecondStartBrightness(bytes[startIndex + 12] & 0xFF);
                                            modeBean.setSecondMiddleBrightness(bytes[startIndex + 13] & 0xFF);
                                            modeBean.setSecondEndBrightness(bytes[startIndex + 14] & 0xFF);
                                            byte[] secondRiseStepArray = {bytes[startIndex + 15], bytes[startIndex + 16]};
                                            modeBean.setSecondRiseStepDelay(DataCovertUtils.byteArray2LittleInt(secondRiseStepArray));
                                            byte[] secondFallStepArray = {bytes[startIndex + 17], bytes[startIndex + 18]};
                                            modeBean.setSecondFallStepDelay(DataCovertUtils.byteArray2LittleInt(secondFallStepArray));
                                            modeBeans.add(modeBean);
                                        }
                                        iLightEffectListenerLite.result(modeBeans);
                                    }
                                }
                                break;
                        }
                        break;
                    case (byte) 0x8C:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            // Sub-command 1 maps bytes 4 to 8 one-to-one onto the AlarmParamBean
                            // fields, in the order they are set below.
                            if (iAlarmParamListenerLite!=null){
                                AlarmParamBean alarmParamBean=new AlarmParamBean();
                                alarmParamBean.setAlarmEnable(bytes[4]);
                                alarmParamBean.setHeartRateThreshold(bytes[5]);
                                alarmParamBean.setStressThreshold(bytes[6]);
                                alarmParamBean.setWalkDelayMinutes(bytes[7]);
                                alarmParamBean.setRunDelayMinutes(bytes[8]);
                                iAlarmParamListenerLite.result(alarmParamBean);
                            }
                        }
                        if (bytes[3] == 0x03){
                            // Sub-command 3 forwards bytes 4 to 6 unchanged.
                            if (iAlarmUploadListenerLite!=null){
                                iAlarmUploadListenerLite.onAlarmUpload(bytes[4],bytes[5],bytes[6]);
                            }
                        }
                        break;
                    case (byte) 0x8B:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        // Only sub-command 8 is decoded; byte 4 equal to 1 is passed as true.
                        if (bytes[3] == 0x08){
                            if (iDndModeListenerLite!=null){
                                iDndModeListenerLite.getDndModeResult(bytes[4]==1);
                            }
                        }
                        break;
                    case (byte) 0x83:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x06){
                            // Sub-command 6 reports four unsigned bytes from indices 4 to 7.
                            // Sub-command 7 reports byte 4 equal to zero as true, the opposite of
                            // the 1-is-true results in the 0x37 and 0x87 branches.
                            if (iVibrationConfigListenerLite!=null){
                                int vibrationMode=bytes[4]&0xff;
                                int effectIndex=bytes[5]&0xff;
                                int vibrationTimes=bytes[6]&0xff;
                                int vibrationIntensity=bytes[7]&0xff;
                                iVibrationConfigListenerLite.getVibrationConfigResult(vibrationMode,effectIndex,vibrationTimes,vibrationIntensity);
                            }
                        }
                        if (bytes[3] == 0x07){
                            if (iVibrationConfigListenerLite!=null){
                                iVibrationConfigListenerLite.setVibrationConfigResult(bytes[4]==0);
                            }
                        }
                        if (bytes[3] == 0x08){
                            if (iLinearMotorTargetListenerLite!=null){
                                // Assembled low byte first, so bytes 10 27 00 00 at indices 4 to 7
                                // give 0x2710 = 10000. A top byte of 0x80 or more makes the int
                                // negative; the count below is built the same way.
                                int target=(bytes[4]&0xff)|(bytes[5]&0xff)<<8|(bytes[6]&0xff)<<16|(bytes[7]&0xff)<<24;
                                iLinearMotorTargetListenerLite.getTargetResult(target);
                            }
                        }
                        if (bytes[3] == 0x09){
                            if (iLinearMotorTargetListenerLite!=null){
                                iLinearMotorTargetListenerLite.setTargetResult(bytes[4]==0);
                            }
                        }
                        if (bytes[3] == 0x0A){
                            if (iLinearMotorCountListenerLite!=null){
                                int count=(bytes[4]&0xff)|(bytes[5]&0xff)<<8|(bytes[6]&0xff)<<16|(bytes[7]&0xff)<<24;
                                iLinearMotorCountListenerLite.onCountResult(count);
                            }
                        }
                        if (bytes[3] == 0x0B){
                            if (iLinearMotorCountListenerLite!=null){
                                iLinearMotorCountListenerLite.onClearResult(bytes[4]==0);
                            }
                        }
                        break;
                    case (byte) 0x8E:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            // Sub-command 1 goes to the LED listener and 2 to the motor listener,
                            // each with bytes 4 and 5 read unsigned.
                            if (iRingLedModeListenerLite!=null){
                                iRingLedModeListenerLite.onRingLedModeResult(bytes[4]&0xff,bytes[5]&0xff);
                            }
                        }
                        if (bytes[3] == 0x02){
                            if (iRingMotorModeListenerLite!=null){
                                iRingMotorModeListenerLite.onRingMotorModeResult(bytes[4]&0xff,bytes[5]&0xff);
                            }
                        }
                        break;
                    case (byte) 0x87:
                        ImageSaverUtil.saveImageToInternalStorage(application,"反馈指令="+hexString, "LM", "command.txt", true);
                        if (bytes[3] == 0x01){
                            if (iAlarmClockListenerLite!=null){
                                // A zero at byte 4 is reported as null. Otherwise everything from
                                // index 4 is cut into per-alarm records by
                                // ConvertUtils.splitBytes. Each record gives a 4-byte
                                // little-endian time, then repeat type, vibration effect, on/off
                                // byte and a weekday mask at offsets 4 to 7.
                                if (bytes[4]==0){
                                    iAlarmClockListenerLite.result(null);
                                }else {
                                    List<AlarmClockBean> alarmClockBeans=new ArrayList<>();
                                    byte[] dataAlarmClock = new byte[bytes.length - 4];
                                    System.arraycopy(bytes, 4, dataAlarmClock, 0, dataAlarmClock.length);

                                    for (byte[] ss : ConvertUtils.splitBytes(dataAlarmClock)) {

                                        byte[] timeBytes = new byte[4];
                                        System.arraycopy(ss, 0, timeBytes, 0, timeBytes.length);

                                        AlarmClockBean alarmClockBean=new AlarmClockBean();
                                        alarmClockBean.setTime(ConvertUtils.fourBytesToLongLittleEndian(timeBytes));
                                        alarmClockBean.setRepetitiveType(ss[4]);
                                        alarmClockBean.setVibrationEffect(ss[5]);
                                        alarmClockBean.setOnOrOff(ss[6]);
                                        //星期几设置
                                        int[] weekdays = new int[8];
                                        // Each of the 8 mask bits becomes one array entry, bit 0
                                        // first, so a mask of 0x05 gives 1, 0, 1, 0, 0, 0, 0, 0.
                                        for (int i = 0; i < 8; i++) {
                                            weekdays[i] = (ss[7] >> i) & 1;
                                        }
                                        alarmClockBean.setWeekday(weekdays);
                                        // Records without a ninth byte get 0xFF as the lighting
                                        // effect, so the field is set for every alarm.
                                        if (ss.length >= 9) {
                                            alarmClockBean.setLightingEffect(ss[8]);
                                        }else {
                                            alarmClockBean.setLightingEffect((byte) 0xFF);
                                        }
                                        alarmClockBeans.add(alarmClockBean);
                                    }
                                    iAlarmClockListenerLite.result(alarmClockBeans);
                                }
                            }
                        }
                        if (bytes[3] == 0x04){
                            if (iAlarmClockListenerLite!=null){
                                iAlarmClockListenerLite.setHolidayResult(bytes[4]==1);
                            }
                        }
                        if (bytes[3] == 0x05){
                            if (iAlarmClockListenerLite!=null){
                                if (bytes[4]==0){
                                    iAlarmClockListenerLite.holidayResult(null);
                                }else {
                                    // The year is a 2-byte little-endian value at indices 4 and 5,
                                    // and the holiday count n is at 6, followed by n 2-byte
                                    // entries from index 7. The count m of weekend working days is
                                    // at 7 + 2n, with its m entries from 8 + 2n. With n = 2 the
                                    // holidays fill indices 7 to 10, m sits at 11 and its entries
                                    // start at 12.
                                    HolidayResult holidayResult=new HolidayResult();
                                    byte[] year = new byte[2];
                                    System.arraycopy(bytes, 4, year, 0, year.length);
                                    holidayResult.setYear(DataCovertUtils.byteArray2LittleInt(year)+"");

                                    holidayResult.setNonWeekendHolidayCount(bytes[6]);
                                    int nonWeekendHolidayIndexLength=holidayResult.getNonWeekendHolidayCount()*2;
                                    byte[] nonWeekendHolidayIndex = new byte[nonWeekendHolidayIndexLength];
                                    System.arraycopy(bytes, 7, nonWeekendHolidayIndex, 0, nonWeekendHolidayIndexLength);
                                    holidayResult.setNonWeekendHolidayIndexList(DataCovertUtils.byteArrayToIntList(nonWeekendHolidayIndex));

                                    holidayResult.setWorkingDaysOnWeekends(bytes[7+bytes[6]*2]);
                                    int workingDaysOnWeekendsIndex=8+bytes[6]*2;
                                    int workingDaysOnWeekendsLength=holidayResult.getWorkingDaysOnWeekends()*2;
                                    byte[] workingDaysOnWeekendsIndexDate = new byte[workingDaysOnWeekendsLength];
                                    System.arraycopy(bytes, workingDaysOnWeekendsIndex, workingDaysOnWeekendsIndexDate, 0, workingDaysOnWeekendsLength);
                                    holidayResult.setWorkingDaysOnWeekendsList(DataCovertUtils.byteArrayToIntList(workingDaysOnWeekendsIndexDate));
                                    iAlarmClockListenerLite.holidayResult(holidayResult);
                                }
                            }
                        }
                        // Sub-command 3 reports byte 4 equal to 1 as true for setting an alarm.
                        if (bytes[3] == 0x03){
                            if (iAlarmClockListenerLite!=null){
                                iAlarmClockListenerLite.setAlarmResult(bytes[4]==1);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while decoding, such as reading past the end of a short frame, is
            // printed and the rest of the frame is dropped. Listeners already called for it are
            // not undone, and lastCmdStrData keeps its hex.
            e.printStackTrace();
        }

    }

    /*
     * Turns raw byte records from the device into readable values. Queued history records are drained
     * in batches by a task on the main looper, which fills a HistoryDataBean per record, reports
     * progress, stores the batch and then posts itself again. Other helpers format PPG and motion
     * samples, write stored history to a text log, print test parses to the console, and scale current
     * values per channel.
     */

    /**
     * Splits the input into 14-byte little-endian samples: a 4-byte red value, a 4-byte ied value,
     * then three signed 2-byte axes, one text line per sample. Bytes past the last full sample are
     * dropped, so 30 bytes give two lines and 2 unread bytes.
     */
    private static String spo2hr(byte[] bytes) {
        String str="";
        for (int i = 0; i < (bytes.length/14); i++) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, i*14, 14);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int red = byteBuffer.getInt();
            int ied = byteBuffer.getInt();
            int accX = byteBuffer.getShort();
            int accY = byteBuffer.getShort();
            int accZ = byteBuffer.getShort();
            str = str+"red:"+red+";ied:"+ied+";accX:"+accX+";accY:"+accY+";accZ:"+accZ+"\r\n";
        }
        return str;
    }
    /**
     * Reads the same 14-byte layout as spo2hr, but returns each sample as a five-entry array in
     * the order red, ied, accX, accY, accZ; an input shorter than 14 bytes gives an empty list.
     */
    public static List<String[]> spo2hrList(byte[] bytes) {
        List<String[]> list=new ArrayList<>();
        for (int i = 0; i < (bytes.length/(14)); i++) {
            String[] strArray=new String[5];
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, i*14, 14);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int red = byteBuffer.getInt();
            int ied = byteBuffer.getInt();
            int accX = byteBuffer.getShort();
            int accY = byteBuffer.getShort();
            int accZ = byteBuffer.getShort();
            strArray[0]=red+"";
            strArray[1]=ied+"";
            strArray[2]=accX+"";
            strArray[3]=accY+"";
            strArray[4]=accZ+"";
            list.add(strArray);
        }
        return list;
    }

    /**
     * 开始执行定时任务
     */
    public static void startRepeatingTask() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // An empty queue on entry ends the cycle: the pending post is removed and the
                    // task does not post itself again.
                    if (dataDeque.isEmpty()) {
                        stopRepeatingTask();
                        setRunnable(null);
                    } else {

                        List<HistoryDataBean> list = new ArrayList<>();
                        // 每次最多处理200条
                        for (int i = 0; i < 200; i++) {
                            if (dataDeque.isEmpty()) {
                                setRunnable(null);
                                break;
                            }
                            // Record layout, from offset 4: total count (4 bytes), index (4), time
                            // (4), steps (2), then one byte each for heart rate, oxygen,
                            // variability, stress, a 2-byte temperature, then one byte each for
                            // intensity, sleep type, marker, reserve and RR count at 28; offsets 0
                            // to 3 are not read here.
                            byte[] bytes = dataDeque.removeFirst();
                            HistoryDataBean historyDataBean = new HistoryDataBean();
                            historyDataBean.setMac(BLEUtils.mac);
                            historyDataBean.setTotalNumber(ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4));
                            historyDataBean.setIndexNumber(ByteKit.getInstance().parseLongFromBytes(bytes, 8, 4));
                            historyDataBean.setTime(ByteKit.getInstance().parseLongFromBytes(bytes, 12, 4));
                            historyDataBean.setStepCount(ByteKit.getInstance().parseIntFromBytes(bytes, 16, 2));
                            historyDataBean.setHeartRate(ByteKit.getInstance().parseIntFromBytes(bytes, 18, 1));
                            historyDataBean.setBloodOxygen(ByteKit.getInstance().parseIntFromBytes(bytes, 19, 1));
                            historyDataBean.setHeartRateVariability(ByteKit.getInstance().parseIntFromBytes(bytes, 20, 1));
                            historyDataBean.setStressIndex(ByteKit.getInstance().parseIntFromBytes(bytes, 21, 1));
                            historyDataBean.setTemperature(ByteKit.getInstance().parseIntFromBytes(bytes, 22, 2));
                            historyDataBean.setExerciseIntensity(ByteKit.getInstance().parseIntFromBytes(bytes, 24, 1));
                            historyDataBean.setSleepType(ByteKit.getInstance().parseIntFromBytes(bytes, 25, 1));
                            historyDataBean.setMeasurementMarker(ByteKit.getInstance().parseIntFromBytes(bytes, 26, 1));
                            historyDataBean.setReserve(ByteKit.getInstance().parseIntFromBytes(bytes, 27, 1));
                            int rrCount = ByteKit.getInstance().parseIntFromBytes(bytes, 28, 1);
                            historyDataBean.setRrCount(rrCount);
                            try {
                                // 复制第29字节起的 rrCount*2 个字节
                                byte[] newBytes = new byte[rrCount * 2];
                                // The RR bytes are copied only when the record holds all of them,
                                // e.g. rrCount 3 needs 6 bytes from offset 29, so a length of at
                                // least 35.
                                if (bytes.length > 29 && (bytes.length - 29) >= (rrCount * 2)) {
                                    System.arraycopy(bytes, 29, newBytes, 0, rrCount * 2);
                                    historyDataBean.setRrBytes(newBytes);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            byte[] rrBytes = historyDataBean.getRrBytes();
                            // The whole record and its RR bytes are passed on so the bytes after
                            // the RR block can be read into the same bean.
                            BaseLmAPi.handlerextendedField(bytes, rrBytes, historyDataBean);
                            historyDataBean.setTimeZone(TimeUtils.getTimeZone());
                            // Integer division, so a heart rate of 72 gives "18" and 75 also gives
                            // "18".
                            historyDataBean.setRespiratoryRate(String.valueOf(historyDataBean.getHeartRate() / 4));
                            // Progress is index over total, e.g. 50 of 200 gives 25.0; with both
                            // at 0 the double division yields NaN rather than throwing.
                            double ratio = (double) historyDataBean.getIndexNumber() / (double) historyDataBean.getTotalNumber();
                            double percentage = ratio * 100; // 转换为百分比
                            getHistoryListener().progress(percentage, historyDataBean);
                            // Records older than this fixed timestamp still count toward progress
                            // and completion, but are neither stored nor queued for upload.
                            if (historyDataBean.getTime() >= 1514736000L) {
                                list.add(historyDataBean);
                                if (!StringUtils.isEmpty(getMac())) {
                                    getUploadHistoryData().add(historyDataBean);
                                }
                            }
                            // The record that reaches the total ends the download and starts the
                            // upload, but the loop keeps draining any records still queued in the
                            // same run.
                            if (historyDataBean.getIndexNumber() >= historyDataBean.getTotalNumber()) {
                                getHistoryListener().success();
                                if (getWebHistoryResult() != null) {
                                    LogicalApi.updateHistoryDataToServer(getMac(), getUploadHistoryData(), getWebHistoryResult());
                                }
                                setRunnable(null);
                            }
                        }
                        // The whole batch is stored at once, even when it is empty, and the next
                        // run is posted 2000 ms later.
                        DataApi.instance.insertBatch(list);
                        getHandler().postDelayed(this, 2000L);
                    }
                }
            };
            // 开始执行定时任务
            handler.post(runnable);
        }
    }

    /**
     * 停止执行定时任务
     */
    public static void stopRepeatingTask() {
        // Only removes the pending post; the runnable object itself is kept.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public static void test() {
        // 模拟接收到的0x1D误差数据
        String test1Dfull = "001d3d0209030701208ef0839f0102050b140303c1fe85030001c0fe85032001b7fe85030e019204300a00000b00001400001500001e00001f00002800002900003200003300003c00003d00004600004700005000005100000a00000b00001400001500001e00001f00002800002900003200003300003c00003d00004600004700005000005100000a00000b00001400001500001e00001f00002800002900003200003300003c00003d0000460000470000500000510000";
        byte[] test1Dfull1Db = CMDUtils.hexString2Bytes(test1Dfull);

        // A signed byte, so a count above 127 would come out negative.
        byte ppgCount = test1Dfull1Db[5];  // 取第6个字节(索引5)作为PPG数据点个数
        System.out.println("PPG数据点个数: " + ppgCount);
        // 跳过前6个字节，取后面的数据部分
        byte[] dataWithout1D = new byte[test1Dfull1Db.length - 6];
        System.arraycopy(test1Dfull1Db, 6, dataWithout1D, 0, dataWithout1D.length);

        // 使用传感器波形解析函数（因为数据部分与扩展字段格式相同）
        List<String[]> result1D = parseWaveformFromExtendedField(dataWithout1D, ppgCount);

        System.out.println("\n========== 解析结果 ==========");
        System.out.println("结果数量: " + result1D.size());
        for (int i = 0; i < result1D.size(); i++) {
            String[] sample = result1D.get(i);
            System.out.println("PPG点[" + i + "]: " + Arrays.toString(sample));
        }
    }

    public static void testGomore() {
        // Passes every entry of the list returned by getDataList to the sleep handling, in list
        // order.
        for (byte[] bytes : getDataList()) {
            BaseLmAPi.handleGoMoreSleepOperations(bytes);
        }
    }

    /**
     * 测试配置字节解析功能
     */
    public static void testParseConfigData() {
        // 构造测试数据
        String testDataStr = "3C 02 02 00 02 02 00 03 02 00 03 02 00 01 03 00 " +
                "01 03 00 0A 03 00 0A 03 00 D4 03 00 D4 03 00 D4 03 00 D4 03 00 05 03 00 05 03 00 " +
                "06 03 00 06 03 00 9F 03 00 9F 03 00 9F 03 00 9F 03 00";

        // 按空格拆分并转换为字节
        String[] hexValues = testDataStr.split(" ");
        byte[] configData = new byte[hexValues.length];
        for (int i = 0; i < hexValues.length; i++) {
            configData[i] = (byte) Integer.parseInt(hexValues[i], 16);
        }

        // 调用解析函数（测试版本，无前缀）
        String result = parseConfigDataNoPrefix(configData);

        // 输出结果
        System.out.println("========== 0x06配置字节解析测试结果 ==========");
        System.out.println("测试数据: " + testDataStr);
        System.out.println("数据长度: " + configData.length + " 字节");
        // The first byte is printed as unsigned and shown as the number of config bytes.
        System.out.println("配置字节数: " + (configData[0] & 0xFF));
        System.out.println("\n解析结果:");
        System.out.println(result);
        System.out.println("==========================================");
    }
    public static void writeHistoryLogToTxt(List<HistoryDataBean> dataList){
        StringBuilder stringBuilder=new StringBuilder();
        // A null list writes nothing and saves no file.
        if(dataList==null){
            return;
        }
        for (HistoryDataBean savedData : dataList) {
            String array="";
            StringBuilder stringBuilder1=new StringBuilder();
            long reserve1=0;
            long reserve2=0;
            byte[] rrBytes = savedData.getRrBytes();
            // Records without RR bytes are left out of the log entirely, not written with an empty
            // array.
            if(rrBytes==null){
                continue;
            }
            if(rrBytes.length!=0){
                stringBuilder1.append("[");
                // Each byte is appended as a signed number, e.g. 0xFF prints as -1; the result
                // looks like [12:-1].
                for (byte rrByte : rrBytes) {
                    stringBuilder1.append(rrByte).append(":");
                }
                // Removes the trailing colon; this is reached only when at least one byte was
                // appended.
                stringBuilder1.deleteCharAt(stringBuilder1.length()-1);
                stringBuilder1.append("]");

                array=stringBuilder1.toString();
            }
            // The reserve value is split into its low byte and the next byte; both stay 0 when
            // reserve is 0.
            if (savedData.getReserve()!=0) {
                reserve1 =savedData.getReserve()&0xFF;
                reserve2 =savedData.getReserve()>>8&0xFF;
            }
            // Stored time is in seconds, so it is scaled to milliseconds before formatting.
            String time=DateUtils.longToString(savedData.getTime()*1000L, "yyyy.MM.dd_HH.mm.ss");

            // Fixed-width fields keep the columns lined up, with the total left-aligned and the
            // index right-aligned inside the brackets.
            stringBuilder.append(String.format("[%-4d:%4d]%s step:%5d hr:%3d spo2:%3d hrv:%3d sprit:%d temp:%4d sport:%d sleep:%d pi:%5d res:%5d res1:%5d res2:%5d rr_num:%2d array:%s"
                    ,savedData.getTotalNumber(),savedData.getIndexNumber(),time,savedData.getStepCount(),savedData.getHeartRate()
                            ,savedData.getBloodOxygen(),savedData.getHeartRateVariability(),savedData.getStressIndex(),savedData.getTemperature()
                            ,savedData.getExerciseIntensity(),savedData.getSleepType(),savedData.getMeasurementMarker()
                            ,savedData.getReserve(),reserve1,reserve2
                            ,savedData.getRrCount(),array));
            stringBuilder.append("\n");
        }
        // The whole log is built in memory and handed over in one save call, as
        // LocalHistoryLog.txt under LM.
        ImageSaverUtil.saveImageToInternalStorage(application,stringBuilder.toString(),"LM","LocalHistoryLog.txt",false);
    }

    /**
     * 按通道区间换算电流值
     */
    private static double convertCurrent(int value, int channel) {
        // Channels 9 to 12 use 0.375 per unit, 17 to 20 use 0.25, and all others, including
        // out-of-range numbers, use 0.125; e.g. value 8 on channel 10 gives 3.0 and on channel 5
        // gives 1.0.
        double step = 0.125;
        if (channel >= 9 && channel <= 12) {
            step = 0.375;
        } else if (channel >= 17 && channel <= 20) {
            step = 0.25;
        }
        return value * step;
    }

    /**
     * 按通道区间换算电流值（V2）
     */
    private static double convertCurrentV2(int value, int channel) {
        // Channels 1 to 10 and 13 to 16 use 0.25 per unit, while 11, 12, 17 and above, and
        // anything below 1 use 0.5; e.g. value 8 on channel 12 gives 4.0.
        double step = 0.5;
        if ((channel >= 1 && channel <= 10) || (channel >= 13 && channel <= 16)) {
            step = 0.25;
        }
        return value * step;
    }

    /**
     * 每种测量类型对应的通道数
     */
    private static int getChannelsPerMeasureType(int measureType) {
        // Types 1, 2, 4, 5, 9 and 11 share 16 channels.
        switch (measureType) {
            case 0:
                return 8;
            case 1:
            case 2:
                return 16;
            case 3:
                return 4;
            case 4:
            case 5:
                return 16;
            case 6:
                return 24;
            case 7:
                return 20;
            case 8:
                return 8;
            case 9:
                return 16;
            case 10:
                return 8;
            case 11:
                return 16;
            // Any type not listed, including negatives, reports 0 channels.
            default:
                return 0;
        }
    }
}
