package com.lm.sdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import com.lm.sdk.inter.IHIDListener;
import com.lm.sdk.inter.IWebHistoryResult;
import com.lm.sdk.lmApiInter.IAlarmUploadListenerLite;
import com.lm.sdk.lmApiInter.IAudioListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenCollectionListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenModeListenerLite;
import com.lm.sdk.lmApiInter.IECGListenerLite;
import com.lm.sdk.lmApiInter.IHIDListenerLite;
import com.lm.sdk.lmApiInter.IHistoryListenerLite;
import com.lm.sdk.lmApiInter.ILightEffectListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite;
import com.lm.sdk.lmApiInter.IOneTestListenerLite;
import com.lm.sdk.lmApiInter.ISportListenerLite;
import com.lm.sdk.lmApiInter.ISyncTimeListenerLite;
import com.lm.sdk.lmApiInter.ISystemControlListenerLite;
import com.lm.sdk.lmApiInter.ITempListenerLite;
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite;
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite;
import com.lm.sdk.mode.AlarmParamBean;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.mode.LightEffectBean;
import com.lm.sdk.mode.VibrationEffectBean;
import com.lm.sdk.utils.BLEUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Name：LmAPILite
 * USE：所有接口调用入口类
 * 接口分为两部分，1、请求，2、结果回调
 *
 */
public class LmAPILite extends BaseLmAPi {
    private static ITempListenerLite iTempListener;
    private static IBloodOxygenModeListenerLite iBloodOxygenModeListenerLite;
    private static IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite;
    private static IHistoryListenerLite iHistoryListener;
    private static ISyncTimeListenerLite iSyncTimeListenerLite;
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static ISportListenerLite iSportListenerLite;
    private static ILightEffectListenerLite iLightEffectListenerLite;
    private static IVibrationEffectListenerLite iVibrationEffectListenerLite;
    private static IVibrationConfigListenerLite iVibrationConfigListenerLite;
    private static ILinearMotorCountListenerLite iLinearMotorCountListenerLite;
    private static ILinearMotorTargetListenerLite iLinearMotorTargetListenerLite;
    private static IOneTestListenerLite iOneTestListenerLite;
    private static IHIDListenerLite ihidListenerLite;
    private static IWebHistoryResult iWebHistoryResult;
    private static String mac;
    private static List<HistoryDataBean> uploadHistoryData = new ArrayList<>();
    private static IAlarmUploadListenerLite iAlarmUploadListenerLite;
    private static IECGListenerLite iecgListener;
    private static IHIDListener ihidListener;

    /**
     * 一键自检
     */
    public static void ONE_KEY_TEST(IOneTestListenerLite iOneTestListenerLite) {
        if (!BLEUtils.isGetToken()) {
            return;
        }
        LmAPILite.iOneTestListenerLite = iOneTestListenerLite;
        Logger.show("BLEService", "===一键自检===" + "ONE_KEY_TEST");
        SEND_CMD(convertToBytes(0xf2, new byte[]{}));
    }

    /**
     * 设备重启
     */
    public static void SET_DEVICE_RESTART() {
        byte[] bytes = convertToBytes(0xf2, new byte[]{});
        SEND_CMD(bytes);
    }

    /**
     * 开启常开模式
     */
    public static void START_ALWAYS_ON() {
        byte[] bytes = convertToBytes(0x8b, new byte[]{});
        SEND_CMD(bytes);
    }

    /**
     * 开启免打扰模式
     */
    public static void START_DND_MODE() {
        byte[] bytes = convertToBytes(0x8b, new byte[]{});
        SEND_CMD(bytes);
    }

    /**
     * 启动/停止 音频 通知
     */
    public static void PUSH_AUDIO_INFORMATION(boolean open, IAudioListenerLite iAudioListenerLite) {
        LmAPILite.iAudioListenerLite = iAudioListenerLite;
        byte[] bytes = convertToBytes(0x71, new byte[]{});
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
            byte[] longTo2Bytes = ConvertUtils.longTo4Bytes(time);
            byte[] bytes = new byte[5];
            bytes[0] = (byte) type;
            System.arraycopy(longTo2Bytes, 0, bytes, 1, longTo2Bytes.length);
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
            byte[] longTo2Bytes = ConvertUtils.longTo4Bytes(time);
            byte[] bytes = new byte[5];
            bytes[0] = type;
            System.arraycopy(longTo2Bytes, 0, bytes, 1, longTo2Bytes.length);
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
        SEND_CMD(convertToBytes(0x10, new byte[]{}));
    }

    /**
     * 复位
     *
     * @param iSystemControlListenerLite
     */
    public static void RESET(ISystemControlListenerLite iSystemControlListenerLite) {
        LmAPILite.iSystemControlListenerLite = iSystemControlListenerLite;
        SEND_CMD(convertToBytes(0x37, new byte[]{}));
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
     * @param ecgListenerLte
     */
    public static void SET_BLOOD_OXYGEN_COLLECTION(int oxstart, int oxend, IBloodOxygenCollectionListenerLite ecgListenerLte) {
        LmAPILite.iBloodOxygenCollectionListenerLite = ecgListenerLte;
        byte[] startBytes = ConvertUtils.intToTwoByteArray(oxstart);
        byte[] endBytes = ConvertUtils.intToTwoByteArray(oxend);
        SEND_CMD(convertToBytes(0x37, new byte[]{0x2b, startBytes[0], startBytes[1], endBytes[0], endBytes[1]}));
    }

    /**
     * 设置血氧采集模式
     *
     * @param oxmode
     * @param ecgListenerLte
     */
    public static void SET_BLOOD_OXYGEN_MODE( int oxmode,IBloodOxygenModeListenerLite ecgListenerLte) {
        LmAPILite.iBloodOxygenModeListenerLite = ecgListenerLte;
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
        byte[] bytes3 = convertToBytes(0x85, bytes2);
        SEND_CMD(bytes3);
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
        byte[] bytes = convertToBytes(0xf2, new byte[]{});
        SEND_CMD(bytes);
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
        byte[] bytes = convertToBytes(0x8b, new byte[]{});
        SEND_CMD(bytes);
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
     System.arraycopy(new byte[]{}, 0, datas, 1, 4);
     datas[5] = (byte) (value & 0xff);
     byte[] bytes = convertToBytes(0x83, datas);
     SEND_CMD(bytes);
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
    System.arraycopy(new byte[]{}, 0, datas, 2, 2);
    datas[4] = (byte) value;
    byte[] durationBytes = new byte[2];
    durationBytes[1] = (byte) ((duration >> 8) & 0xFF);
    durationBytes[0] = (byte) (duration & 0xFF);
    System.arraycopy(durationBytes, 0, datas, 5, 2);
    byte[] bytes = convertToBytes(0xF2, datas);
    SEND_CMD(bytes);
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
        byte[] bytes = convertToBytes(0x83, sendData);
        SEND_CMD(bytes);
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
        byte[] bytes = convertToBytes(0x83, new byte[]{});
        SEND_CMD(bytes);
    }
}
