/*
 * Decodes byte payloads from a device into listener callbacks, strings and lists, and holds the
 * static application setup. init stores the Application in two static fields and starts OtaApi,
 * DataApi and LmLibrary in that order. isInit only reports whether init has run. The remaining
 * helpers keep no state. Each reads fixed-width fields, little-endian through ByteBuffer or by
 * manual shifts, and trims its group count to what the array actually holds. mapPPGChannels writes
 * parsed PPG strings into a caller's map keyed by channel number, using a fixed
 * position-to-channel table per type.
 */
package com.lm.sdk;

import android.app.Application;
import android.util.Log;
import broadcast.LocalBroadcaster;
import com.lm.sdk.library.LmLibrary;
import com.lm.sdk.lmApiInter.ITempListenerLite;
import com.lm.sdk.utils.ByteKit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so every caller shares one application reference, one broadcaster and
 * one temperature listener for the whole process.
 */
public class LmAPILite extends BaseLmAPi {

    // 初始化变量
    private static Application application = null;
    /**
     * Filled from LocalBroadcaster.getInstance in init, and null until init runs.
     */
    private static LocalBroadcaster localBroadcastManager;

    /**
     * handlerTempPrecise calls this without a null check, so it must be set before any temperature
     * frame is handled.
     */
    private static ITempListenerLite iTempListener;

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
        localBroadcastManager = LocalBroadcaster.getInstance(application);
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
}
