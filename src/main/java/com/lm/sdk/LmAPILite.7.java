/*
 * Turns raw byte payloads from a device into rows of decimal strings and hands real-time
 * blood-pressure packets to a listener. parseWaveformFromExtendedField walks a chain of
 * length/type blocks, sends each block to a small decoder, and joins timestamp, temperature,
 * accelerometer and PPG values into 35-column rows. The ppgWave family decodes fixed-size
 * little-endian records; ppgWave picks the decoder from a measure-type byte. Static fields hold
 * the broadcast hub, the per-Context receivers and the blood-pressure listener, so callers must
 * set them before use.
 */
package com.lm.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import broadcast.LocalBroadcastHub;
import com.lm.sdk.library.utils.DateUtils;
import com.lm.sdk.lmApiInter.IRealTimePPGBpListenerLite;
import com.lm.sdk.utils.ImageSaverUtil;
import com.lm.sdk.utils.LmApiDataUtils;
import com.lm.sdk.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LmAPILite extends BaseLmAPi {
    /**
     * Global switch shared by every caller; setDebug writes it.
     */
    public static boolean isShowLog = false;
    /**
     * Maps each Context to the receiver registered for it. removeWLSCmdListener looks entries up
     * by the same Context, so one key holds at most one receiver.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_cmd = new HashMap<Context, BroadcastReceiver>();
    /**
     * Holds the second receiver for each Context. removeWLSCmdListener unregisters and removes it
     * together with the matching entry in broadcastReceiverMap_cmd.
     */
    private static Map<Context, BroadcastReceiver> broadcastReceiverMap_bleStare = new HashMap<Context, BroadcastReceiver>();

    /**
     * Shared hub used to send and unregister receivers. removeWLSCmdListener dereferences it with
     * no null check, so it must be set first.
     */
    private static LocalBroadcastHub localBroadcastManager;
    private static Application application;

    /**
     * realtimeBP calls this listener with no null check, so it must be assigned before any
     * blood-pressure packet is handled.
     */
    private static IRealTimePPGBpListenerLite iRealTimePPGBpListener;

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
     * @param date
     * @return
     */
    public static List<String[]> ppgWave2(byte[] date) {
        List<String[]> strings = new ArrayList<>();
        for (int i = 0; i < date.length / 8; i++) {
            String[] ppg = new String[2];
            ByteBuffer buffer = ByteBuffer.wrap(date, i * 8, 8);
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
     * @param date
     * @return
     */
    public static List<String[]> ppgWave3(byte[] date) {
        // Input shorter than the 8-byte header gives no rows; exactly 8 bytes gives a header but
        // zero records.
        if (date == null || date.length < 8) {
            return new ArrayList<>();
        }

        // 时间戳
        byte[] timeByte = new byte[8];
        System.arraycopy(date, 0, timeByte, 0, timeByte.length);
        Date timestamp = LmApiDataUtils.bytesToTimestampSmall(timeByte);

        // 将 Date 转换为指定格式的字符串
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat uses the device's default time zone, so the same bytes can print
        // differently on different devices. All rows share this one string.
        String formattedTime = dateFormat.format(timestamp);

        byte[] values = new byte[date.length - 8];
        System.arraycopy(date, 8, values, 0, values.length);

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
     * @param date
     * @return
     */
    public static List<String[]> ppgWave5(byte[] date) {
        List<String[]> strings = new ArrayList<>();

        if (date == null || date.length < 10) {
            return strings;
        }

        // 解析4字节时间戳（帧头中的时间戳）
        ByteBuffer frameBuffer = ByteBuffer.wrap(date, 0, 4);
        frameBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The mask keeps the 32-bit header time unsigned, so a high bit set does not make it
        // negative.
        long upperTime = frameBuffer.getInt() & 0xFFFFFFFFL;

        // 解析sequence（6字节：tail1(2) + tail2(2) + tail3(2)）
        ByteBuffer seqBuffer = ByteBuffer.wrap(date, 4, 6);
        seqBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The three sequence fields are unsigned 16-bit, and every row repeats the same header
        // values.
        int tail1 = seqBuffer.getShort() & 0xFFFF;
        int tail2 = seqBuffer.getShort() & 0xFFFF;
        int tail3 = seqBuffer.getShort() & 0xFFFF;

        // 提取数据部分（从索引10开始）
        byte[] values = new byte[date.length - 10];
        System.arraycopy(date, 10, values, 0, values.length);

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
     * @param date
     * @return
     */
    public static List<String[]> ppgWaveD(byte[] date) {
        List<String[]> strings = new ArrayList<>();

        // 校验最小数据长度
        if (date == null || date.length < 14) {
            return strings;
        }

        // 每14字节为一组数据：前8字节为两个32位时间戳，后6字节为3个short
        int recordLength = 14;
        // No header here; each 14-byte record stands alone. Example: 28 bytes give 2 rows, 20
        // bytes give 1 and drop 6.
        for (int i = 0; i < date.length / recordLength; i++) {
            // 构造5个元素的数组：时间戳(2) + 数据(3) = 5个字符串
            String[] ppg = new String[5];

            // 解析数据（从每个14字节的块中）
            ByteBuffer buffer = ByteBuffer.wrap(date, i * recordLength, recordLength);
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
        byte kzq = value[4];
        int progressOrResult;
        byte[] modelData;
        String bpModelData;
        // Types other than -1, 1 and 2 are ignored without a callback.
        switch (type) {
            // Type -1 is byte 0xFF. The signed byte kzq is widened as-is, so values above 127
            // reach the listener as negatives.
            case -1:
                progressOrResult = kzq;
                iRealTimePPGBpListener.progress(progressOrResult);
                break;
            case 1:
                progressOrResult = kzq;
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
}
