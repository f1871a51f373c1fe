/*
 * Each endpoint returns an RxJava Observable of the raw response body, and a BaseSubscriber turns
 * it into success or failure callbacks. The paths have no leading slash, so Retrofit resolves them
 * under the base URL. That only keeps the "app/" prefix beneath it because AppConfig.getBaseUrl
 * always ends the URL with "/".
 */
package com.lm.sdk.library.http;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The web service's endpoints, relative to AppConfig.getBaseUrl(). Each takes a JSON body and
 * answers with the envelope that BaseSubscriber reads.
 */
public interface ServerApi {

    /**
     * Every endpoint is a POST, including ones that only read data. All request parameters
     * therefore travel in the JSON body rather than the query string, and a new endpoint is
     * expected to follow the same shape.
     */
    @POST("app/createTokenForThirdPartCompany")
    Observable<ResponseBody> createTokenForThirdPartCompany(@Body RequestBody body);

    @POST("app/firmwareList")
    Observable<ResponseBody> firmwareList(@Body RequestBody body);

    @POST("app/getCurrentSteps")
    Observable<ResponseBody> getCurrentSteps(@Body RequestBody body);

    @POST("app/insertMeasureRecord")
    Observable<ResponseBody> insertMeasureRecord(@Body RequestBody body);

    @POST("app/loadSleepDataBatch")
    Observable<ResponseBody> loadSleepDataBatch(@Body RequestBody body);

    @POST("app/loadUserLatestHistory")
    Observable<ResponseBody> loadUserLatestHistory(@Body RequestBody body);

    @POST("app/sleepData")
    Observable<ResponseBody> sleepData(@Body RequestBody body);

    @POST("app/timeline")
    Observable<ResponseBody> timeline(@Body RequestBody body);

    @POST("app/uploadHistory")
    Observable<ResponseBody> uploadHistory(@Body RequestBody body);

    @POST("app/getSleepDataWithGoMore")
    Observable<ResponseBody> getSleepDataWithGoMore(@Body RequestBody body);

    @POST("app/getSleepDataWithGoMoreBatch")
    Observable<ResponseBody> getSleepDataWithGoMoreBatch(@Body RequestBody body);

    @POST("app/insertGomoreSleepList")
    Observable<ResponseBody> insertGomoreSleepList(@Body RequestBody body);
}
