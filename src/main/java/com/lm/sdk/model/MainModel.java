/*
 * Builds web-service requests. Each public method packs its arguments into a JSON body, either as
 * name/value pairs through fields or as a whole object through json. It passes that body to the
 * matching ServerAPIClient call and wraps the returned Observable with send. The package-level
 * helpers are shared with GomoreSleepModel, so its requests get the same body format and
 * threading.
 */
package com.lm.sdk.model;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lm.sdk.library.http.ServerAPIClient;
import com.lm.sdk.library.model.LoginByCompany;
import com.lm.sdk.mode.HistoryDataBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Requests to the web service. Each request body is a JSON object written by Gson; a request runs
 * on an I/O thread when subscribed, and its reply is delivered on the main thread.
 */
public class MainModel {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Turns the main looper's Handler.post into an Executor, so each reply is posted as a runnable
     * onto the main thread's queue.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public static Observable<ResponseBody> createTokenForThirdPartCompany(LoginByCompany loginByCompany) {
        return send(ServerAPIClient.getApi().createTokenForThirdPartCompany(json(loginByCompany)));
    }

    public static Observable<ResponseBody> firmwareList(String platform) {
        return send(ServerAPIClient.getApi().firmwareList(fields("platform", platform)));
    }

    /**
     * With no pairs, the body is an empty JSON object, {}, not an absent body.
     */
    public static Observable<ResponseBody> getCurrentSteps() {
        return send(ServerAPIClient.getApi().getCurrentSteps(fields()));
    }

    public static Observable<ResponseBody> insertMeasureRecord(String mac, String content, String measureTime) {
        return send(ServerAPIClient.getApi().insertMeasureRecord(
                fields("mac", mac, "content", content, "measureTime", measureTime)));
    }

    public static Observable<ResponseBody> loadSleepDataBatch(List<String> dates) {
        return send(ServerAPIClient.getApi().loadSleepDataBatch(fields("dates", dates)));
    }

    public static Observable<ResponseBody> loadUserLatestHistory() {
        return send(ServerAPIClient.getApi().loadUserLatestHistory(fields()));
    }

    public static Observable<ResponseBody> sleepData(long beginTime, long endTime) {
        return send(ServerAPIClient.getApi().sleepData(fields("beginTime", beginTime, "endTime", endTime)));
    }

    /**
     * The bounds are boxed Long values, so either may be null, and that key is then absent from
     * the body.
     */
    public static Observable<ResponseBody> timeline(Long beginTime, Long endTime) {
        return send(ServerAPIClient.getApi().timeline(fields("beginTime", beginTime, "endTime", endTime)));
    }

    public static Observable<ResponseBody> uploadHistory(String mac, List<HistoryDataBean> historyData) {
        return send(ServerAPIClient.getApi().uploadHistory(fields("mac", mac, "historyData", historyData)));
    }

    /** A JSON object of the given name/value pairs; null values are left out. */
    static RequestBody fields(Object... namesAndValues) {
        // LinkedHashMap keeps the pairs in argument order: fields("beginTime", 1L, "endTime", 2L)
        // gives {"beginTime":1,"endTime":2}. A repeated name keeps its first position but takes
        // the later value.
        Map<String, Object> fields = new LinkedHashMap<>();
        // Steps two at a time. An odd argument count throws ArrayIndexOutOfBoundsException at the
        // unmatched last name, and a non-String name throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return json(fields);
    }

    static RequestBody json(Object content) {
        return RequestBody.create(JSON, new Gson().toJson(content));
    }

    static Observable<ResponseBody> send(Observable<ResponseBody> request) {
        // subscribeOn picks the thread the request starts on, while observeOn moves every later
        // step to the main thread, so subscribers may touch UI state in their callbacks.
        return request.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
    }
}
