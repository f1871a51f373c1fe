/*
 * Sends one-shot requests to the ring, one static method per request. Each method stores the
 * caller's listener in a static field, or in BaseLmAPi for audio. It then builds a payload whose
 * first byte picks the sub-function, wraps it with an opcode through convertToBytes and hands the
 * result to SEND_CMD. The only shared state is the listener fields, and every call overwrites one,
 * so only the latest listener of each kind is kept. Several methods share a field: GET_SERIAL,
 * GET_COLLECTION and Get_BlueTooth_Name all write iSystemControlListenerLite.
 */
package com.lm.sdk;

import com.lm.sdk.inter.IFDListener;
import com.lm.sdk.inter.IFileListListener;
import com.lm.sdk.inter.IHIDListener;
import com.lm.sdk.library.utils.DateUtils;
import com.lm.sdk.lmApiInter.IAlarmClockListenerLite;
import com.lm.sdk.lmApiInter.IAudioListenerLite;
import com.lm.sdk.lmApiInter.IBatteryListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenCollectionListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite;
import com.lm.sdk.lmApiInter.IBloodOxygenModeListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureTestListenerLite;
import com.lm.sdk.lmApiInter.IDndModeListenerLite;
import com.lm.sdk.lmApiInter.IElectricityMeterListenerLite;
import com.lm.sdk.lmApiInter.IHIDListenerLite;
import com.lm.sdk.lmApiInter.IHeartListenerLite;
import com.lm.sdk.lmApiInter.ILightEffectListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite;
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite;
import com.lm.sdk.lmApiInter.IPPGStartListenerLite;
import com.lm.sdk.lmApiInter.IRealTimePPGBpListenerLite;
import com.lm.sdk.lmApiInter.IRingLedModeListenerLite;
import com.lm.sdk.lmApiInter.IRingMotorModeListenerLite;
import com.lm.sdk.lmApiInter.ISportListenerLite;
import com.lm.sdk.lmApiInter.ISystemControlListenerLite;
import com.lm.sdk.lmApiInter.IVersionListenerLite;
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite;
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite;
import com.lm.sdk.mode.HolidayResult;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.DataCovertUtils;
import com.lm.sdk.utils.ImageSaverUtil;

// Static command senders for the ring: each method stores its listener in a static field and
// sends a command built from the given values.
public class LmAPILite extends BaseLmAPi {

    /**
     * Only GET_FILE_CONTENT sets this, to the caller's file type. It starts as an empty string and
     * keeps the last value passed in.
     */
    private static String fileType = "";

    /**
     * Each listener field holds the callback from the latest call that set it. A later call of the
     * same kind replaces it, and a null argument is stored just as passed.
     */
    private static IHeartListenerLite iHeartListener;
    private static IBloodPressureListenerLite iBloodPressureListener;
    private static ILinearMotorCountListenerLite iLinearMotorCountListenerLite;

    private static ILinearMotorTargetListenerLite iLinearMotorTargetListenerLite;
    private static IVibrationConfigListenerLite iVibrationConfigListenerLite;
    private static IBatteryListenerLite iBatteryListenerLite;

    /**
     * Written by both GET_ELECTRICITY and GET_ELECTRICITY_METER, which send the same 0x12 command
     * with payload 0x05.
     */
    private static IElectricityMeterListenerLite iElectricityMeterListenerLite;
    /**
     * Shared by GET_COLLECTION, GET_SERIAL and Get_BlueTooth_Name, so whichever of these ran last
     * owns this field.
     */
    private static ISystemControlListenerLite iSystemControlListenerLite;
    private static ISportListenerLite iSportListenerLite;
    /**
     * Shared by GET_HOLIDAY_SETTING and HOLIDAY_SETTING.
     */
    private static IAlarmClockListenerLite iAlarmClockListenerLite;
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;
    private static IBloodOxygenModeListenerLite iBloodOxygenModeListenerLite;
    private static IBloodOxygenCollectionListenerLite iBloodOxygenCollectionListenerLite;
    /**
     * Shared by GET_HEART_Q2 and GET_HEART_Q2_WITH_TIME.
     */
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;
    /**
     * Shared by MOTION_CALIBRATION and GET_BPwaveData.
     */
    private static IBloodPressureTestListenerLite iBloodPressureTestListenerLite;
    private static IDndModeListenerLite iDndModeListenerLite;
    /**
     * Shared by GET_FILE_LIST and GET_FILE_CONTENT.
     */
    private static IFileListListener iFileListListener;
    private static IPPGStartListenerLite iPPGStartListener;

    private static IRingMotorModeListenerLite iRingMotorModeListenerLite;
    private static IRingLedModeListenerLite iRingLedModeListenerLite;
    private static IVibrationEffectListenerLite iVibrationEffectListenerLite;
    private static ILightEffectListenerLite iLightEffectListenerLite;
    private static IVersionListenerLite iVersionListenerLite;
    /**
     * Shared by KEY_VERIFICATION_FD and MCU_ID_FD.
     */
    private static IFDListener ifdListener;

    /**
     * Only GET_HID_FENDA sets ihidListener; GET_HID and GET_HID_CODE set ihidListenerLite, so the
     * two kinds never replace each other.
     */
    private static IHIDListener ihidListener;
    private static IHIDListenerLite ihidListenerLite;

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
        SEND_CMD(convertToBytes(0xF2, new byte[]{0x29, (byte) number, (byte) 100, (byte) start, (byte) len, (byte) ntype}));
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
        byte[] dataa = ConvertUtils.longTo4Bytes(randomValue);
        System.arraycopy(dataa, 0, data, 1, dataa.length);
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

}
