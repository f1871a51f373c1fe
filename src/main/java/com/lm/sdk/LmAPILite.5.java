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
package com.lm.sdk;

import com.lm.sdk.library.utils.DateUtils;
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite;
import com.lm.sdk.lmApiInter.IBloodPressureAPPListenerLite;
import com.lm.sdk.lmApiInter.IHeartListenerLite;
import com.lm.sdk.lmApiInter.IHistoryListenerLite;
import com.lm.sdk.lmApiInter.IPPGStartListenerLite;
import com.lm.sdk.lmApiInter.IPPGStopListenerLite;
import com.lm.sdk.lmApiInter.IResponseListenerLite;
import com.lm.sdk.lmApiInter.ITempListenerLite;
import com.lm.sdk.mode.GestureSupport;
import com.lm.sdk.mode.SystemControlLiteBean;
import com.lm.sdk.mode.TouchSupport;
import com.lm.sdk.utils.BitOperator;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ConvertUtils;
import com.lm.sdk.utils.ImageSaverUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class LmAPILite extends BaseLmAPi {
    private static Runnable runnable;
    /**
     * The PPG start and stop listeners are null-checked before every use. The blood pressure,
     * heart, oxygen, temperature and history listeners are called directly, so each must be
     * assigned before a frame of its kind is handled.
     */
    private static IPPGStartListenerLite iPPGStartListener;      //ppg开始 监听

    private static IPPGStopListenerLite ippgStopListenerLite;      //ppg结束 监听

    private static IBloodPressureAPPListenerLite iBloodPressureAPPListener;     //血压监听
    private static IHeartListenerLite iHeartListener;               //心率监听
    private static IBloodOxygenListenerLite iBloodOxygenListenerLite;     //血氧监听
    private static ITempListenerLite iTempListener;     //体温监听
    private static IHistoryListenerLite iHistoryListener;     //历史数据监听
    /**
     * Holds history frames in arrival order. handlerHistory only ever appends to the tail, and the
     * deque is public and static, so it is shared with whatever code reads it.
     */
    public static Deque<byte[]> dataDeque = new ArrayDeque<>();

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
            long typb = ByteKit.getInstance().parseLongFromBytes(bytes, 4, 4);
            if (typb == 0) {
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
                int index = 7;
                // Records are 14 bytes starting at offset 7. With len 3 the frame must hold 7 + 14
                // × 3 = 49 bytes; a shorter frame or a negative count is dropped without a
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
                byte lennl = bytes[5];
                int l = 2;
                int in = 6;
                if (lennl < 0 || in + l * lennl > bytes.length) {
                    break;
                }
                byte[] da = new byte[l * lennl];
                System.arraycopy(bytes, in, da, 0, da.length);
                String data_str1 = convertToRR(da);
                iHeartListener.rriData(err, lennl, data_str1);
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
                int ppg_lenth2 = data[0] & 0xff;
                ppg_data_lits = ppgWave(ppg_data, (byte) ppg_lenth2);

                if (lineType == 6 || lineType == 7 || lineType == SMOKE_INTENSITY) {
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
                            boolean zz = isTimestampInvalid(val0, 10);
                            if (bytes.length < all_len + len_flag || zz) {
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


}
