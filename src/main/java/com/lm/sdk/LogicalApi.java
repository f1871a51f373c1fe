/*
 * Provides the SDK's static entry points: a local sleep and activity calculator, a token-gated
 * client for the SDK's web service, and helpers for Bluetooth scanning and for opening the ECG
 * screen. calculateSleep reads stored history samples through DataApi, finds the night's sleep
 * session, scores it and adds a midday nap found by otherSleep. Every server call first checks
 * that a token is stored in preferences under Constant.TOKEN, which createToken or setToken must
 * have written. It then subscribes to a MainModel or GomoreSleepModel request and forwards the
 * parsed JSON to the caller's listener. History upload fills one shared static list, of which each
 * upload takes its own copy and sends it in batches of 100, and failed uploads are kept in the
 * error table for the next attempt.
 */
package com.lm.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.CountDownTimer;

import com.lm.sdk.activity.ElectrocardiogramActivity;
import com.lm.sdk.inter.ICreateToken;
import com.lm.sdk.inter.IWebBloodPressureAndSugarResult;
import com.lm.sdk.inter.IWebCommonListener;
import com.lm.sdk.inter.IWebFirmwareListResult;
import com.lm.sdk.inter.IWebGetHistoryResult;
import com.lm.sdk.inter.IWebHistoryResult;
import com.lm.sdk.inter.IWebLastTimeResult;
import com.lm.sdk.inter.IWebSleepResult;
import com.lm.sdk.inter.IWebStepResult;
import com.lm.sdk.inter.IWebTimeLineResult;
import com.lm.sdk.library.constant.Constant;
import com.lm.sdk.library.http.BaseSubscriber;
import com.lm.sdk.library.model.LoginByCompany;
import com.lm.sdk.library.utils.PreferencesUtils;
import com.lm.sdk.library.utils.ToastUtils;
import com.lm.sdk.mode.BleAdParseUtil;
import com.lm.sdk.mode.BleDeviceInfo;
import com.lm.sdk.mode.DistanceCaloriesBean;
import com.lm.sdk.mode.FirmwareBean;
import com.lm.sdk.mode.GoMoreSleep;
import com.lm.sdk.mode.HistoryDataBean;
import com.lm.sdk.mode.HistoryDataErrorBean;
import com.lm.sdk.mode.ParsedAdInfo;
import com.lm.sdk.mode.Sleep2thBean;
import com.lm.sdk.mode.SleepBean;
import com.lm.sdk.model.GomoreSleepModel;
import com.lm.sdk.model.MainModel;
import com.lm.sdk.utils.BluetoothState;
import com.lm.sdk.utils.DataCovertUtils;
import com.lm.sdk.utils.GoMoreUtils;
import com.lm.sdk.utils.StringUtils;
import com.lm.sdk.utils.TimeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class LogicalApi {

    private static Runnable uploadTask;
    /**
     * Shared upload queue: rebuilt by updateHistoryDataToServer and copied by uploadHistoryData
     * when an upload starts, so a second upload started while one is running leaves the running
     * upload's records as they were.
     */
    private static List<HistoryDataBean> uploadHistoryData = new ArrayList<>();

    /**
     * Returns the live shared list itself, not a copy.
     */
    static List getUploadHistoryData() {
        return uploadHistoryData;
    }

    /**
     * 计算距离卡路里
     *
     * 运动距离（m）= 步数 * 身高（cm） / 100 * 0.37
     *
     * 消耗卡路里 = 运动距离（m） * 体重（kg） * 0.87 / 1000
     *
     * @param step   步数
     * @param height 身高
     * @param weight 体重
     */
    public static DistanceCaloriesBean calculateDistance(int step, double height, double weight) {
        // Example: 10000 steps at 170 cm gives 10000 * 170 / 100 * 0.37 = 6290 m.
        double distance = step * height / 100 * 0.37;
        // Continuing the example at 60 kg: 60 * 6290 * 0.87 / 1000 = 328.338 kcal.
        double calories = weight * distance * 0.87 / 1000d;
        return new DistanceCaloriesBean(distance, calories);
    }


    /**
     * @param date testTime格式化后的日期
     */
    public static SleepBean calculateSleep(String date,String mac,int outType) {

        SleepBean sleepBean = new SleepBean();

        //格式化后的 date  不是秒
        long longTime = TimeUtils.string2Milliseconds(date);

        //开始时间  秒为单位
        long beginTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[0];

        //结束时间  秒为单位
        long endTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[1];

        // The query covers the sleep window that TimeUtils derives for the given day, with bounds
        // in seconds. The gap checks and the look-ahead below rely on these samples being in time
        // order.
        List<HistoryDataBean> sleepList = DataApi.instance.queryHistoryData(beginTime, endTime,mac);

        List<HistoryDataBean> newSleepList = new ArrayList<HistoryDataBean>();

        // Time in seconds of the previous sample in the current session, used to spot gaps of 13
        // minutes or more.
        long time = 0;
        //是否是睡眠开始标志
        boolean isStart = false;
        boolean isEnd = false;
        //夜间睡眠是否已确定结束
        boolean isFinished = false;
        //醒来次数
        int wakeupCount = 0;
        //连续清醒的数据条数
        long awakeCount = 0;
        // startTime marks the first sleep sample of the session. endSleepTime moves to each later
        // non-awake sample, so it ends at the last sleep sample and not at the final wake.
        long startTime = 0;
        long endSleepTime = 0;

        //遍历查询到的睡眠数据列表
        for (int m = 0; m < sleepList.size(); m++) {

            HistoryDataBean info = sleepList.get(m);
            // Sleep type as the tally below reads it: 0 has no data and is skipped, 1 is awake, 2
            // adds to lowTime, 3 adds to highTime and 4 adds to ydTime.
            int sleepType = info.getSleepType();
            //睡眠状态列表不为0时，即有睡眠
            if (sleepType != 0 && !isFinished) {
                //非睡眠
                if (!isStart) {

                    // A session can only open on a sleep sample (type 2 or more), never on an
                    // awake one.
                    if (sleepType > 1) {
                        //时间
                        int hour = getHourByEpochTime(info.getTime() * 1000L);
                        // The hour is read in the device's local time. A sample at 23:15 or 05:40
                        // can open the night, but one at 07:10 or 19:55 cannot.
                        boolean isNight = (hour <= 6) || (hour >= 20);
                        //晚上8点到早上6点之间出现的睡眠作为睡眠开始
                        if (isNight) {
                            time = info.getTime();
                            endSleepTime = info.getTime();

                            // Opening a session throws away anything gathered before, and the
                            // opening sample becomes the first entry.
                            newSleepList.clear();
                            newSleepList.add(info);

                            isFinished = false;
                            isEnd = false;
                            wakeupCount = 0;
                            awakeCount = 0;
                            isStart = true;

                            startTime = time;
                        }

                    }
                } else {
                    //睡眠

                    //数据间隔达到13分钟
                    if (info.getTime() - time >= 13 * 60) {

                        // A gap of at least 780 seconds since the previous sample ends the session
                        // if that previous sample fell between 04:00 and 11:59, taken as a morning
                        // end. Otherwise the whole session is discarded and the search for a night
                        // start begins again.
                        newSleepList.add(info);

                        int hour = getHourByEpochTime(time * 1000L);
                        boolean isMorning = (hour <= 11) & (hour >= 4);
                        if (isMorning) {
                            break;
                        } else {

                            newSleepList.clear();

                            isFinished = false;
                            isStart = false;
                            wakeupCount = 0;
                            awakeCount = 0;
                            startTime = 0L;
                            endSleepTime = 0;
                            isEnd = false;
                        }

                    }

                    // Updated before the awake checks, so the next gap is measured from this
                    // sample.
                    time = info.getTime();

                    // Until isEnd is set, the session is only tentative and a single awake sample
                    // cancels it.
                    if (!isEnd) {

                        // An awake sample before the minimum duration resets every counter, so
                        // brief dozes never become the night.
                        if (sleepType == 1) {
                            newSleepList.clear();

                            time = 0;
                            awakeCount = 0;
                            startTime = 0;
                            endSleepTime = 0;

                            isFinished = false;
                            isStart = false;
                            isEnd = false;
                            wakeupCount = 0;
                        } else {

                            // The minimum length before the session counts as established is 60
                            // minutes, or 30 minutes when the sample's rr count is 4.
                            int TimeGap = 60;
                            if (info.getRrCount() == 4) {
                                TimeGap = 30;
                            }
                            // Example: with TimeGap 60, a session opened at 23:00 becomes
                            // established at the first non-awake sample at or after 00:00.
                            if (info.getTime() - startTime >= TimeGap * 60) {
                                isEnd = true;
                            }

                            newSleepList.add(info);

                        }
                    } else {

                        // Once the session is established, awake samples no longer cancel it. They
                        // are counted as wake episodes or end the night.
                        if (sleepType == 1) {
                            //睡眠  ------>   非睡眠

                            //之后是否还有午间以外的睡眠数据
                            boolean isSleepEnough = false;
                            // Looks ahead through the rest of the day for any sleep sample (type 2
                            // or more) outside 12:00 to 18:59. If none exists, this awake sample
                            // is the final wake.
                            for (int k = m + 1; k < sleepList.size(); k++) {
                                HistoryDataBean bean = sleepList.get(k);
                                int hour = getHourByEpochTime(bean.getTime() * 1000L);
                                int type = bean.getSleepType();
                                if (type > 1 && ((12 > hour) || (hour > 18))) {
                                    isSleepEnough = true;
                                }
                            }
                            // With no later night-time sleep, the awake sample is kept as the last
                            // entry and the scan stops.
                            if (!isSleepEnough) {
                                newSleepList.add(info);
                                break;
                            } else {
                                newSleepList.add(info);
                                // Only the first awake sample of a run counts as a new wake
                                // episode, so three awake samples in a row add one to wakeupCount.
                                if (awakeCount == 0) {
                                    wakeupCount++;
                                }

                                awakeCount++;

                                int hour = getHourByEpochTime(info.getTime() * 1000L);
                                // Twelve consecutive awake samples end the night, or 24 when the
                                // awake sample falls in hours 2 to 4. With the 300 seconds per
                                // sample that the tally below assumes, this is one hour, or two
                                // hours in the small hours.
                                boolean isSmallHours = (hour >= 2) & (hour <= 4);
                                boolean have24 = false;
                                if (isSmallHours) {
                                    have24 = true;
                                }
                                int min = 12;
                                if (have24) {
                                    min = 24;
                                }
                                // On reaching the threshold, a long wake in the morning (04:00 to
                                // 11:59) closes the night. A long wake at any other hour discards
                                // the session and restarts the search.
                                if (awakeCount >= min) {
                                    int endHour = getHourByEpochTime(info.getTime() * 1000L);
                                    boolean isMorning = (endHour <= 11) & (endHour >= 4);
                                    if (isMorning) {
                                        // Drops the trailing awake samples, the whole run that
                                        // awakeCount counts, before marking the night finished.
                                        // isFinished then stops all further samples from being
                                        // looked at.
                                        for (int k = 0; k < awakeCount; k++) {
                                            //去掉末尾的清醒数据
                                            newSleepList.remove(newSleepList.size() - 1);
                                        }
                                        isFinished = true;
                                    } else {

                                        // A long wake outside the morning window makes the session
                                        // look like an evening nap, so everything resets.
                                        newSleepList.clear();
                                        time = 0;
                                        startTime = 0;
                                        endSleepTime = 0;
                                        isFinished = false;
                                        isStart = false;
                                        isEnd = false;
                                        wakeupCount = 0;
                                        awakeCount = 0;
                                    }
                                }
                            }
                        } else {

                            //有醒 1-> 非1
                            endSleepTime = info.getTime();
                            // A sleep sample after awake ones closes the wake run: endSleepTime
                            // moves to this sample and awakeCount resets, so the next awake run
                            // counts as a new episode.
                            newSleepList.add(info);
                            awakeCount = 0;
                        }
                    }
                }
            }
        }

        // A night that ends inside a counted awake run (the long morning wake, or awake samples
        // before a closing gap) loses that episode, so its final wake is not a wakeup. A night
        // that ends at the look-ahead's uncounted awake sample keeps all its episodes.
        if (wakeupCount >= 1 && awakeCount > 0) {
            wakeupCount--;
        }

        long finalStartTime = startTime;
        long finalEndSleepTime = endSleepTime;
        // Sessions shorter than 7200 seconds (two hours) are rejected. The list is emptied and the
        // start set to 0, while finalEndSleepTime keeps its value.
        if ((finalEndSleepTime - finalStartTime) < 2 * 60 * 60) {
            newSleepList.clear();
            finalStartTime = 0L;
        } else {
            // A session must also start outside 04:00 to 18:59 and end at hour 4 to 12. For
            // example, a 21:00 to 03:30 session is rejected because it ends at hour 3.
            boolean startsInDaytime = (getHourByEpochTime(finalStartTime * 1000) >= 4) & (getHourByEpochTime(finalStartTime * 1000) <= 18);
            if (startsInDaytime) {
                newSleepList.clear();
                finalStartTime = 0L;
            } else {
                int endHour = getHourByEpochTime(finalEndSleepTime * 1000);
                boolean endsOutsideMorning = (endHour > 12) | (endHour < 4);
                if (endsOutsideMorning) {
                    newSleepList.clear();
                    finalStartTime = 0L;
                }
            }
        }

        long highTime = 0L;
        long lowTime = 0L;
        long ydTime = 0L;
        long qxTime = 0L;

        // Starts at index 1, so the opening sample adds no time. Each later entry counts as 300
        // seconds of its type.
        for (int k = 1; k < newSleepList.size(); k++) {
            int sleepType = newSleepList.get(k).getSleepType();
            switch (sleepType) {
                case 0:
                    break;
                case 1:
                    // An awake entry in last place marks the wake-up and is not counted as time
                    // awake.
                    if (k != newSleepList.size() - 1) {
                        qxTime += 300;
                    }
                    break;
                case 2:
                    lowTime += 300;
                    break;
                case 3:
                    highTime += 300;
                    break;
                case 4:
                    ydTime += 300;
                    break;
                default:
                    break;
            }
        }
        // Awake time is not part of total sleep. Only the types 2, 3 and 4 are summed.
        long sleepTotalTime = highTime + lowTime + ydTime;

        // Example: 27000 seconds gives 7 hours (27000 / 3600) and 30 minutes ((27000 % 3600) / 60
        // = 1800 / 60).
        int sleepHours = (int) (sleepTotalTime / 3600);
        int sleepMinutes = (int) ((sleepTotalTime % 3600) / 60);

        long timeInBed = 0;
        if (newSleepList.size() > 0) {
            // Span in seconds from the first to the last kept entry, used as the time in bed for
            // the percentages. It is 0 for an empty or rejected session.
            timeInBed = newSleepList.get(newSleepList.size() - 1).getTime() - newSleepList.get(0).getTime();
        } else {
            timeInBed = 0;
        }

        // Guarded against a zero span so an empty night yields 0% instead of dividing by zero.
        // Example: 25200 seconds asleep over a 28800-second span gives 87.5%.
        double sleepTimePercentage = timeInBed > 0 ? ((double)sleepTotalTime / timeInBed) * 100 : 0;
        double sleepTimeHighSleepPercentage = timeInBed > 0 ? ((double)highTime / timeInBed) * 100 : 0;


        // The score is the sum of four parts worth 5 to 30, 5 to 20, 5 to 30 and 5 to 20, so it
        // ranges from 20 to 100. Wakeups give 30 for none, 20 for one or two, 10 for three and 5
        // for more.
        int score = 0;

        if (wakeupCount < 1) {
            score = 30;
        } else if (wakeupCount < 3) {
            score = 20;
        } else if (wakeupCount < 4) {
            score = 10;
        } else {
            score = 5;
        }


        // The deep-sleep share uses highTime over the same span. Example: 35% earns 15.
        if (sleepTimeHighSleepPercentage > 40) {
            score += 20;
        } else if (sleepTimeHighSleepPercentage > 30) {
            score += 15;
        } else if (sleepTimeHighSleepPercentage > 20) {
            score += 10;
        } else {
            score += 5;
        }


        // More than 7 h 30 min earns 30, so 7 h 45 min and 9 h 10 min both do. Under 7 hours,
        // this part falls back to the deep-sleep share.
        if (sleepHours * 60 + sleepMinutes > 7 * 60 + 30) {
            score += 30;
        } else if (sleepHours > 6) {
            score += 20;
        } else if (sleepTimeHighSleepPercentage > 5) {
            score += 10;
        } else {
            score += 5;
        }


        // Example total: one wakeup (20), 35% deep (15), 7 h 40 min (30) and 87.5% efficiency (20)
        // give 85.
        if (sleepTimePercentage > 85) {
            score = score + 20;
        } else if (sleepTimePercentage > 75) {
            score = score + 15;
        } else if (sleepTimePercentage > 65) {
            score = score + 10;
        } else {

            score = score + 5;
        }

        /*    获取午睡时间    */
        int[] afternoonSleepTime = otherSleep(finalStartTime, finalEndSleepTime, sleepTotalTime, sleepList);

        /*   合计总睡眠时间  = 午睡时间 + 夜间总睡眠时间    */
        int allSleepHours = afternoonSleepTime[0];

        int allSleepMinutes = afternoonSleepTime[1];

        // The night fields come from the tallies above. The all fields come from otherSleep
        // indices 0 and 1 (night plus nap), and the plain hours and minutes from indices 2 and 3
        // (nap only).
        sleepBean.setSleepHours(sleepHours);
        sleepBean.setSleepMinutes(sleepMinutes);

        sleepBean.setAllHours(allSleepHours);
        sleepBean.setAllMinutes(allSleepMinutes);

        sleepBean.setHours(afternoonSleepTime[2]);
        sleepBean.setMinutes(afternoonSleepTime[3]);

        // For a rejected session, the start time is 0 and the sample list is empty, while the end
        // time and the scores are still set.
        sleepBean.setStartTime(finalStartTime);
        sleepBean.setEndTime(finalEndSleepTime);

        sleepBean.setHighTime(highTime);
        sleepBean.setLowTime(lowTime);
        sleepBean.setYdTime(ydTime);
        sleepBean.setQxTime(qxTime);
        sleepBean.setWakeupCount(wakeupCount);

        sleepBean.setHistoryDataBeanList(newSleepList);

        sleepBean.setScore(score);
        return sleepBean;
    }


    /**
     * 创建toke
     *
     * @param apiKey      apiKey
     * @param accountName accountName
     */
    public static void createToken(String apiKey, String accountName, ICreateToken iCreateToken) {
        // Sends the API key and account name to the server. Only a successful response that parses
        // with a "token" field stores a token for the other calls.
        LoginByCompany loginByCompany = new LoginByCompany();
        loginByCompany.setApiKey(apiKey);
        loginByCompany.setUsername(accountName);
        MainModel.createTokenForThirdPartCompany(loginByCompany).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (iCreateToken != null) {
                    iCreateToken.error(errorMsg);
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("token");

                    // Every later server call reads this preference and refuses to run while it is
                    // empty.
                    PreferencesUtils.putString(Constant.TOKEN, token);

                    if (iCreateToken != null) {
                        iCreateToken.getTokenSuccess();
                    }
                } catch (JSONException e) {
                    // A response without a readable "token" field stores nothing and is reported
                    // to the caller as an error.
                    e.printStackTrace();
                    if (iCreateToken != null) {
                        iCreateToken.error("token转换失败");
                    }
                }

            }
        });
    }

    /**
     * 设置token
     *
     * @param token
     */
    public static void setToken(String token) {
        PreferencesUtils.putString(Constant.TOKEN, token);
    }

    /**
     * 上传历史数据到服务器，包括之前上传失败的数据
     */
    public static void updateHistoryDataToServer(String mac, List<HistoryDataBean> currentList, IWebHistoryResult result) {
        // The shared queue is replaced, not appended to, so it holds only this call's records plus
        // earlier failures.
        uploadHistoryData.clear();
        uploadHistoryData.addAll(currentList);

        // Records that failed earlier are loaded from the error table and sent again in this same
        // upload.
        List<HistoryDataErrorBean> historyDataErrorBeans = DataApi.instance.queryHistoryErrorAllData();

        if (historyDataErrorBeans != null && !historyDataErrorBeans.isEmpty()) {

            for (HistoryDataErrorBean errorBean : historyDataErrorBeans) {
                // Converts each error record to a history record by a JSON round trip, which
                // carries over fields with matching names.
                Gson gson = new Gson();
                String json = gson.toJson(errorBean);

                HistoryDataBean historyDataBean = gson.fromJson(json, HistoryDataBean.class);
                uploadHistoryData.add(historyDataBean);
            }
        }

        // With nothing to send, the method returns without calling any listener method.
        if (uploadHistoryData.isEmpty()) {
            return;
        }
        uploadHistoryData(mac, result);
    }

    /**
     * 上传数据，每批100条
     */
    public static void uploadHistoryData(String mac, final IWebHistoryResult iWebHistoryResult) {
        // Each upload run gets its own single-thread scheduler. Batches run one at a time, and the
        // next is scheduled only after the previous one succeeds.
        final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        final AtomicInteger currentIndex = new AtomicInteger(0);
        final AtomicBoolean isCompleted = new AtomicBoolean(false);
        // A one-element array lets the anonymous Runnable schedule itself again, since it cannot
        // refer to itself through a local variable while that variable is being initialised.
        final Runnable[] uploadTaskHolder = new Runnable[1];
        // This upload's own copy of the queue, taken on the caller's thread before any batch runs.
        final List<HistoryDataBean> records = new ArrayList<>(uploadHistoryData);

        uploadTaskHolder[0] = new Runnable() {
            @Override
            public void run() {
                // Stops work after completion or after a failure has shut the scheduler down.
                if (isCompleted.get() || executorService.isShutdown()) {
                    return;
                }
                int currentIndexInt = currentIndex.get();
                // When every batch has been sent, clears the error table and reports completion
                // to the listener, if one was given.
                if (currentIndexInt >= records.size()) {
                    isCompleted.set(true);
                    DataApi.instance.deleteHistoryErrorBatch();
                    if (iWebHistoryResult != null) {
                        iWebHistoryResult.updateHistoryFinish();
                    }
                    executorService.shutdown();
                    return;
                }

                // Example: 250 records are sent as batches [0,100), [100,200) and [200,250). The
                // next run then sees index 250 and finishes.
                int end = Math.min(currentIndexInt + 100, records.size());
                final List<HistoryDataBean> list = new ArrayList<>(records.subList(currentIndexInt,
                        end));

                boolean isLastBatch = end == records.size();

                // The token is checked again before every batch, so a cleared token stops the
                // upload partway through.
                if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
                    if (iWebHistoryResult != null) {
                        iWebHistoryResult.serviceError("token无效，请调用createToken接口获取");
                    }
                    executorService.shutdown();
                    return;
                }
                // The subList is copied into a new ArrayList before sending, so the request does
                // not hold a view into this upload's records.
                MainModel.uploadHistory(mac, list).subscribe(new BaseSubscriber() {
                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.show(message);

                        // On failure, every record of this upload goes into the error table,
                        // including batches already sent in this run, and the scheduler stops.
                        uploadHistoryError(records);
                        if (iWebHistoryResult != null) {
                            iWebHistoryResult.serviceError(message);
                        }
                        executorService.shutdown();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Moves the cursor past the batch just sent, then schedules the next run
                        // 200 ms later. That run either sends more or finishes.
                        currentIndex.set(end);
                        if (!isCompleted.get() && !executorService.isShutdown()) {
                            executorService.schedule(uploadTaskHolder[0], 200, TimeUnit.MILLISECONDS);
                        } else {
                            // Reached only when the scheduler is already stopped or completed. The
                            // last batch then still reports completion.
                            if (isLastBatch) {
                                DataApi.instance.deleteHistoryErrorBatch();
                                if (iWebHistoryResult != null) {
                                    iWebHistoryResult.updateHistoryFinish();
                                }
                            }
                        }
                    }
                });
            }
        };

        // The first batch is scheduled at once on the scheduler thread. The method returns before
        // any upload finishes.
        executorService.schedule(uploadTaskHolder[0], 0, TimeUnit.SECONDS);
    }

    /**
     * Converts each of an upload's history records into an error record by a JSON round trip and
     * stores them in one batch insert.
     */
    public static void uploadHistoryError(List<HistoryDataBean> records) {
        List<HistoryDataErrorBean> historyDataErrorBeans = new ArrayList<>();
        for (HistoryDataBean historyDataBean : records) {
            Gson gson = new Gson();
            String json = gson.toJson(historyDataBean);

            HistoryDataErrorBean errorBean = gson.fromJson(json, HistoryDataErrorBean.class);

            historyDataErrorBeans.add(errorBean);
        }
        DataApi.instance.insertHistoryErrorBatch(historyDataErrorBeans);
    }

    /**
     * 请求固件列表
     *
     * @param platform 请求参数为字符串
     */
    public static void firmwareList(String platform, final IWebFirmwareListResult iWebFirmwareListResult) {

        // Without a stored token, the request is not sent and the listener gets an error.
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (iWebFirmwareListResult != null) {
                iWebFirmwareListResult.serviceError("token无效，请调用createToken接口获取");
            }
            return;
        }

        MainModel.firmwareList(platform).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String message) {
                if (iWebFirmwareListResult != null) {
                    iWebFirmwareListResult.serviceError(message);
                }
            }

            @Override
            public void onSuccess(String body) {
                // The response body is parsed as a JSON array of firmware entries.
                Type listType = new TypeToken<List<FirmwareBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<FirmwareBean> list = gson.fromJson(body, listType);

                if (iWebFirmwareListResult != null) {
                    iWebFirmwareListResult.firmwareListResult(list);
                }
            }
        });
    }


    /**
     * Returns null unless the advertisement passes the ring check. isUseHealth chooses which of
     * the two BluetoothState checks applies.
     */
    public static BleDeviceInfo getBleDeviceInfoWhenBleScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, boolean isUseHealth) {
        if (isUseHealth) {
            if (BluetoothState.isNeedRingForKKRing(scanRecord)) {
                return getBleDeviceInfo(bluetoothDevice, rssi, scanRecord);
            }
        } else {
            if (BluetoothState.isNeedRing(scanRecord)) {
                return getBleDeviceInfo(bluetoothDevice, rssi, scanRecord);
            }
        }
        return null;
    }


    /**
     * Builds device info from the scan: the HID flag comes from the advertised service UUIDs, and
     * the protocol, binding and charging fields come from BluetoothState's reading of the raw
     * record.
     */
    private static BleDeviceInfo getBleDeviceInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        ParsedAdInfo parsedAdInfo = new ParsedAdInfo();
        parsedAdInfo = BleAdParseUtil.parseScanRecodeData(parsedAdInfo, scanRecord);
        List<UUID> uuids = parsedAdInfo.uuids;
        boolean isHid = false;
        for (UUID u : uuids) {
            // 1812 is the Bluetooth SIG assigned number of the HID service, so any UUID whose
            // string contains it marks the device as HID.
            if (u.toString().contains("1812")) {
                isHid = true;
                break;
            }
        }
        BleDeviceInfo info = new BleDeviceInfo(bluetoothDevice, rssi);
        // The flag is stored as the string "1" or "0", not as a boolean.
        info.setHidDevice(isHid ? "1" : "0");

        // If BluetoothState returns null, those three fields keep their defaults.
        BleDeviceInfo ringInfo = BluetoothState.getInfoByByte(scanRecord);
        if (ringInfo != null) {
            info.setCommunicationProtocolVersion(ringInfo.getCommunicationProtocolVersion());
            info.setBindingIndicatorBit(ringInfo.getBindingIndicatorBit());
            info.setChargingIndicator(ringInfo.getChargingIndicator());
        }
        return info;
    }

    /**
     * 提交测量数据到服务器并返回血压和血糖结果
     */
    public static void getBloodPressureOrSugar(String deviceMac, String content,String measureTime,
                                               final IWebBloodPressureAndSugarResult webApiResult) {
        // Without a stored token, no timer starts and no request is sent.
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (webApiResult != null) {
                webApiResult.serviceError("token无效，请调用createToken接口获取");
            }
            return;
        }

        // A one-element array lets the anonymous timer and the subscriber share a flag that each
        // can change.
        final boolean[] isResultReceived = {false};
        CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!isResultReceived[0] && webApiResult != null) {
                    webApiResult.serviceError("请保持静止重新测量");
                }
            }
        };
        countDownTimer.start();
        // If compression throws, the request is still sent, with hexString left at its initial
        // value.
        String hexString = "";
        try {
            hexString = DataCovertUtils.compressString(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The timer runs alongside the request. If no reply, success or failure, arrives within
        // 10 seconds, the listener gets the keep-still message.
        MainModel.insertMeasureRecord(deviceMac, hexString, measureTime).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String message) {
                isResultReceived[0] = true;
                if (webApiResult != null) {
                    webApiResult.serviceError(message);
                }
            }

            @Override
            public void onSuccess(String body) {
                isResultReceived[0] = true;
                // A body containing the server's calculation-error text is reported as an error
                // instead of being parsed.
                if (body.contains("计算出错")) {
                    if (webApiResult != null) {
                        webApiResult.serviceError("请保持静止重新测量");
                    }
                } else {
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Map<String, Object> map = gson.fromJson(body, type);

                    // The values are cast to String. Each callback fires only when its value is
                    // non-empty, so one response may produce blood pressure, blood sugar, both or
                    // neither.
                    String dbp = (String) map.get("dbp");
                    String sbp = (String) map.get("sbp");
                    String mean_mmol_l = (String) map.get("mean_mmol_l");

                    if (webApiResult != null && !StringUtils.isEmpty(dbp)
                    ) {
                        webApiResult.bloodPressureResult(dbp, sbp);
                    }
                    if (webApiResult != null && !StringUtils.isEmpty(mean_mmol_l)) {
                        webApiResult.bloodSugarResult(mean_mmol_l);
                    }
                }
            }
        });
    }

    /**
     * 查询当前用户最后一条数据
     */
    public static void loadUserLatestHistory(final IWebLastTimeResult iWebLastTimeResult) {

        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (iWebLastTimeResult != null) {
                iWebLastTimeResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }
        MainModel.loadUserLatestHistory().subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (iWebLastTimeResult != null) {
                    iWebLastTimeResult.error(errorMsg);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(response, type);
                // An empty result counts as no history and reports time 0.
                if (map == null) {
                    if (iWebLastTimeResult != null) {
                        iWebLastTimeResult.userLastHistoryTime(0L);
                    }
                } else {
                    if (map.get("time") != null) {
                        // The mapper yields JSON numbers as Double here, hence the cast. If "time"
                        // is missing, no callback is made at all.
                        double time = (double) map.get("time");
                        long lastSecond = System.currentTimeMillis() / 1000;
                        //服务器时间晚于本机当前时间时返回0
                        long t = (long) time <= lastSecond ? (long) time : 0L;
                        // A server time later than the device's current second is reported as 0
                        // instead.
                        if (iWebLastTimeResult != null) {
                            iWebLastTimeResult.userLastHistoryTime(t);
                        }
                    }
                }
            }
        });
    }

    /**
     * 按天查询用户睡眠数据
     *
     * @param date 日期
     */
    public static void getSleepDataFromService(final String date, final IWebSleepResult webApiResult) {

        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (webApiResult != null) {
                webApiResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }
        // The date is parsed with the YYYY_MM_DD_2 pattern and then widened to the same sleep
        // window that calculateSleep uses.
        long longTime = TimeUtils.string2Milliseconds(date, TimeUtils.YYYY_MM_DD_2, 8);

        long beginTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[0];
        long endTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[1];

        // Window bounds are passed as returned by TimeUtils. The response is parsed as a single
        // Sleep2thBean.
        MainModel.sleepData(beginTime, endTime).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (webApiResult != null) {
                    webApiResult.error(errorMsg);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Sleep2thBean>() {
                }.getType();
                Gson gson = new Gson();
                Sleep2thBean formatSleep = gson.fromJson(response, type);
                if (webApiResult != null) {
                    webApiResult.sleepDataSuccess(formatSleep);
                }
            }
        });
    }

    /**
     * 获取用户当前步数
     */
    public static void getCurrentSteps(final IWebStepResult iWebStepResult) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (iWebStepResult != null) {
                iWebStepResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }
        MainModel.getCurrentSteps().subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (iWebStepResult != null) {
                    iWebStepResult.error(errorMsg);
                }
            }

            @Override
            public void onSuccess(String response) {
                // The body is parsed as one number and passed on as a Double.
                Type type = new TypeToken<Double>() {
                }.getType();
                Gson gson = new Gson();
                Double result = gson.fromJson(response, type);

                if (iWebStepResult != null) {
                    iWebStepResult.getCurrentSteps(result);
                }
            }
        });
    }

    /**
     * 获取时间线
     */
    public static void getTimeLineWithHistory(Long begin, Long end, final IWebTimeLineResult iWebTimeLineResult) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (iWebTimeLineResult != null) {
                iWebTimeLineResult.serviceError("token无效，请调用createToken接口获取");
            }
            return;
        }
        MainModel.timeline(begin, end).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String message) {
                if (iWebTimeLineResult != null) {
                    iWebTimeLineResult.serviceError(message);
                }
            }

            @Override
            public void onSuccess(String body) {
                // The response is parsed as a list of history samples within the requested begin
                // and end bounds.
                Type type = new TypeToken<List<HistoryDataBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<HistoryDataBean> list = gson.fromJson(body, type);
                if (iWebTimeLineResult != null) {
                    iWebTimeLineResult.timelineResult(list);
                }
            }
        });
    }

    /**
     * gomore秘钥认证
     */
    public static void goMoreAuthorizationKey(String gomoreClientID, String gomoreAppSecret, final GoMoreUtils.IGomoreListener listener) {
        // The token check runs before the key exchange. Everything after it, including listener
        // calls, is handled by GoMoreUtils.
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (listener != null) {
                listener.error(100, "token无效，请调用createToken接口获取");
            }
            return;
        }
        GoMoreUtils.goMoreAuthorizationKey(gomoreClientID, gomoreAppSecret, listener);
    }


    /**
     * 按天获取gomore睡眠数据
     *
     * @param date 日期
     */
    public static void getSleepFromServiceWithGomore(String date, final IWebSleepResult webApiResult) {
        // Unlike the plain sleep query, a missing token here also shows a toast.
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            if (webApiResult != null) {
                webApiResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }

        long longTime = TimeUtils.string2Milliseconds(date, TimeUtils.YYYY_MM_DD_2, 8);
        long beginTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[0];
        long endTime = TimeUtils.getDaySleepBeginAndEndTime(longTime)[1];
        // Uses the same day window as getSleepDataFromService, but queries through
        // GomoreSleepModel.
        GomoreSleepModel.getSleepDataWithGoMore(beginTime, endTime, null).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (webApiResult != null) {
                    webApiResult.error(errorMsg);
                }
            }

            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<Sleep2thBean>() {
                }.getType();
                Gson gson = new Gson();
                Sleep2thBean formatSleep = gson.fromJson(response, type);
                if (webApiResult != null) {
                    webApiResult.sleepDataSuccess(formatSleep);
                }
            }
        });
    }

    /**
     * 按天批量获取gomore睡眠数据
     */
    public static void getSleepDataWithGoMoreBatch(List<String> params, final IWebSleepResult webApiResult) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            if (webApiResult != null) {
                webApiResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }
        // Each string in params is passed on unchanged. The response is parsed as a list with one
        // entry per requested day.
        GomoreSleepModel.getSleepDataWithGoMoreBatch(params, null).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (webApiResult != null) {
                    webApiResult.error(errorMsg);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<List<Sleep2thBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<Sleep2thBean> formatSleep = gson.fromJson(response, type);
                if (webApiResult != null) {
                    webApiResult.sleepDataBatchSuccess(formatSleep);
                }
            }
        });
    }

    /**
     * 按天批量获取睡眠数据
     */
    public static void getSleepDataBatchFromService(List<String> params, final IWebSleepResult webApiResult) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            if (webApiResult != null) {
                webApiResult.error("token无效，请调用createToken接口获取");
            }
            return;
        }
        // The batch counterpart of getSleepDataFromService. Results arrive through
        // sleepDataBatchSuccess, not sleepDataSuccess.
        MainModel.loadSleepDataBatch(params).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (webApiResult != null) {
                    webApiResult.error(errorMsg);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String response) {
                Type type = new TypeToken<List<Sleep2thBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<Sleep2thBean> formatSleep = gson.fromJson(response, type);
                if (webApiResult != null) {
                    webApiResult.sleepDataBatchSuccess(formatSleep);
                }
            }
        });
    }

    /**
     * 按天上传gomore睡眠数据
     */
    public static void insertGomoreSleepList(final List<GoMoreSleep> list, final IWebCommonListener iWebCommonListener) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            if (iWebCommonListener != null) {
                iWebCommonListener.error(0, "token无效，请调用createToken接口获取");
            }
            return;
        }
        GomoreSleepModel.insertGomoreSleepList(list).subscribe(new BaseSubscriber() {
            @Override
            public void onFail(int code, String message) {
                // The base subscriber's failure handling runs first, then the error code and
                // message go to the listener.
                super.onFail(code, message);
                if (iWebCommonListener != null) {
                    iWebCommonListener.error(code, message);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (iWebCommonListener != null) {
                    iWebCommonListener.success();
                }
            }
        });
    }

    /**
     * 时间戳转时间
     *
     * @param time         毫秒时间戳
     * @param parsePattern 格式
     * @return 格式化后的时间
     */
    private static String longToString(long time, String parsePattern) {
        SimpleDateFormat sf = new SimpleDateFormat(parsePattern);
        Date date = new Date(time);
        return sf.format(date);
    }


    /**
     * 计算午睡时间
     *
     * @param beginTime     beginTime
     * @param endSleepTime  endSleepTime
     * @param sleepDuration 夜间睡眠总时长（秒）
     * @param sleepList     当天查询到的历史数据
     * @return 总睡眠的时、分以及午睡的时、分
     */
    private static int[] otherSleep(long beginTime, long endSleepTime, long sleepDuration, List<HistoryDataBean> sleepList) {
        // Finds the midday nap: the first sleep sample at hour 12 to 14 opens it, and later
        // samples extend it while they stay within 12 minutes of the previous one. An awake sample
        // closes it if it has lasted at least 20 minutes, and otherwise restarts the search.
        boolean isStart = false;
        boolean isEnd = false;
        long startSleepTime = 0L;
        long beginNoon = 0L;
        long endNoon = 0L;
        for (HistoryDataBean bean : sleepList) {
            int sleepType = bean.getSleepType();

            if (sleepType != 0) {

                if (!isEnd) {

                    if (!isStart) {
                        if (sleepType > 1) {
                            long startTime = bean.getTime() * 1000L;
                            int hour = getHourByEpochTime(startTime);
                            // Only the opening sample must fall between 12:00 and 14:59. Later
                            // samples may run past that window.
                            if (hour >= 12 & hour <= 14) {
                                beginNoon = bean.getTime();
                                endNoon = bean.getTime();

                                isEnd = false;
                                isStart = true;
                                startSleepTime = beginNoon;
                            }
                        }
                    } else {
                        // beginNoon tracks the previous sample here, and endNoon the last sleep
                        // sample. A gap of 720 seconds or more drops the nap in progress.
                        if (bean.getTime() - beginNoon < 12 * 60) {
                            beginNoon = bean.getTime();
                            if (sleepType > 1) {
                                endNoon = bean.getTime();
                            } else {
                                long napDuration = endNoon - startSleepTime;
                                // The threshold is 2 * 60 * 10 = 1200 seconds. Example: a nap from
                                // 13:00 to 13:25 that then wakes is kept, while one from 13:00 to
                                // 13:15 is dropped.
                                if (napDuration >= 2 * 60 * 10) {
                                    isEnd = true;
                                } else {
                                    isStart = false;
                                    startSleepTime = 0L;
                                    endNoon = 0L;
                                }
                            }
                        } else {
                            isStart = false;
                            startSleepTime = 0L;
                            endNoon = 0L;
                        }
                    }
                }
            }
        }

        // Nap length in seconds from its first to its last sleep sample. It is 0 when no nap was
        // kept, because a dropped nap sets both values back to 0.
        long duration = endNoon - startSleepTime;

        sleepDuration = sleepDuration + duration;

        int sleepHours = (int) (sleepDuration / 3600);
        int sleepMinutes = (int) ((sleepDuration % 3600) / 60);

        // Example: 27000 seconds of night plus a 1800-second nap gives {8, 0, 0, 30}.
        return new int[]{sleepHours, sleepMinutes, (int) (duration / 3600), (int) ((duration % 3600) / 60)};
    }

    /**
     * 根据epoch时间获取小时
     *
     * @param epochTime 毫秒时间戳
     * @return 小时（24小时制）
     */
    public static int getHourByEpochTime(long epochTime) {
        // Uses the device's default time zone, so the same timestamp can give different hours on
        // devices set to different zones. Callers multiply second-based times by 1000 before
        // calling.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochTime);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 打开心电测量页面
     */
    public static void startECGActivity(Activity activity) {
        // Starts the ECG screen from the given activity. The activity must not be null.
        Intent intent = new Intent(activity, ElectrocardiogramActivity.class);
        activity.startActivity(intent);
    }

}
