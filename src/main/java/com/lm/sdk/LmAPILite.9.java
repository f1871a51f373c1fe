/*
 * Turns raw byte records from the device into readable values. Queued history records are drained
 * in batches by a task on the main looper, which fills a HistoryDataBean per record, reports
 * progress, stores the batch and then posts itself again. Other helpers format PPG and motion
 * samples, write stored history to a text log, print test parses to the console, and scale current
 * values per channel.
 */
package com.lm.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.lm.sdk.library.utils.DateUtils;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.utils.BLEUtils;
import com.lm.sdk.utils.ByteKit;
import com.lm.sdk.utils.CMDUtils;
import com.lm.sdk.utils.ImageSaverUtil;
import com.lm.sdk.utils.StringUtils;
import com.lm.sdk.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class LmAPILite extends BaseLmAPi {
    /**
     * Built on the main looper, so the history task and everything it calls run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()); // 主线程的 Handler
    private static String mac;
    /**
     * The history task; it is built only when this is null, so a second call to startRepeatingTask
     * while it is set starts nothing new.
     */
    private static Runnable runnable;
    private static Application application;
    /**
     * Raw history records waiting to be parsed; the task always takes them from the front, up to
     * 200 per run.
     */
    public static Deque<byte[]> dataDeque = new ArrayDeque<>();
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
                            // Records older than this fixed timestamp still count toward progress
                            // and completion, but are neither stored nor queued for upload.
                            if (historyDataBean.getTime() >= 1514736000L) {
                                list.add(historyDataBean);
                                if (!StringUtils.isEmpty(getMac())) {
                                    getUploadHistoryData().add(historyDataBean);
                                }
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
                // Each byte is widened to float and cast back to int, so signed values print as
                // they are, e.g. 0xFF prints as -1; the result looks like [12:-1].
                for (float bytes : rrBytes) {
                    stringBuilder1.append((int)bytes).append(":");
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
