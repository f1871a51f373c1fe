package com.lm.sdk.library.http;

import com.lm.sdk.library.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Reads the server's reply envelope {"status": 200, "message": "...", "result": ...}: status 200
 * hands the result on as JSON text (a string result as its plain value), any other status or a
 * failed request goes to onFail.
 */
public abstract class BaseSubscriber extends Subscriber<ResponseBody> {

    private static final String TAG = "APP_NET";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            onFail(((HttpException) e).code(), e.getMessage());
        } else {
            onFail(-1, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onNext(ResponseBody body) {
        try {
            JSONObject reply = new JSONObject(body.string());
            int status = reply.optInt("status", -1);
            if (status == 200) {
                onSuccess(reply.optString("result"));
            } else {
                onFail(status, reply.optString("message"));
            }
        } catch (IOException | JSONException e) {
            onError(e);
        }
    }

    public void onFail(int code, String message) {
        Logger.show(TAG, "request failed: " + code + " " + message);
    }

    public abstract void onSuccess(String response);
}
