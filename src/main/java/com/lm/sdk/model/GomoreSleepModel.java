package com.lm.sdk.model;

import com.lm.sdk.library.http.ServerAPIClient;
import com.lm.sdk.mode.GoMoreSleep;

import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;

/**
 * GoMore sleep requests; whether the account may use them is the server's decision. A null mac
 * asks for the signed-in account's data.
 */
public class GomoreSleepModel {

    public static Observable<ResponseBody> getSleepDataWithGoMore(long beginTime, long endTime, String mac) {
        return MainModel.send(ServerAPIClient.getApi().getSleepDataWithGoMore(
                MainModel.fields("beginTime", beginTime, "endTime", endTime, "mac", mac)));
    }

    public static Observable<ResponseBody> getSleepDataWithGoMoreBatch(List<String> dates, String mac) {
        return MainModel.send(ServerAPIClient.getApi().getSleepDataWithGoMoreBatch(
                MainModel.fields("dates", dates, "mac", mac)));
    }

    public static Observable<ResponseBody> insertGomoreSleepList(List<GoMoreSleep> sleepList) {
        return MainModel.send(ServerAPIClient.getApi().insertGomoreSleepList(MainModel.fields("sleepList", sleepList)));
    }
}
