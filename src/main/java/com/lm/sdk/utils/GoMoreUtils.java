// GoMore licence check: the web service decides whether GoMore may run on the ring; only a key it issues is written to the ring.
package com.lm.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lm.sdk.BaseLmAPi;
import com.lm.sdk.library.AppConfig;
import com.lm.sdk.library.http.BaseSubscriber;
import com.lm.sdk.library.http.ServerAPIClient;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import rx.Observable;
import rx.schedulers.Schedulers;

public class GoMoreUtils {

    public interface IGomoreListener {
        void success();

        void error(int code, String message);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int CMD_GOMORE_KEY = 0x81;
    private static final byte SUB_WRITE_KEY = 0x01;

    /**
     * Asks the web service (app/goMoreAuthorization) for the connected ring's GoMore key. A key it
     * grants (hex text) is written to the ring and reported as success; a refusal or failure is
     * reported as an error.
     */
    public static void goMoreAuthorizationKey(String clientId, String appSecret, final IGomoreListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("clientId", clientId);
        body.addProperty("appSecret", appSecret);
        body.addProperty("mac", BLEUtils.mac);
        final Request request = new Request.Builder()
                .url(AppConfig.getBaseUrl() + "app/goMoreAuthorization")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        Observable.fromCallable(() -> ServerAPIClient.getOkHttpClient().newCall(request).execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                        if (listener != null) {
                            listener.error(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(String key) {
                        byte[] keyBytes;
                        try {
                            keyBytes = CMDUtils.hexString2Bytes(key);
                        } catch (IllegalArgumentException e) {
                            keyBytes = new byte[0];
                        }
                        if (keyBytes.length == 0) {
                            onFail(-1, "no GoMore key in the reply");
                            return;
                        }
                        byte[] payload = new byte[keyBytes.length + 1];
                        payload[0] = SUB_WRITE_KEY;
                        System.arraycopy(keyBytes, 0, payload, 1, keyBytes.length);
                        BaseLmAPi.SEND_CMD(BaseLmAPi.convertToBytes(CMD_GOMORE_KEY, payload));
                        if (listener != null) {
                            listener.success();
                        }
                    }
                });
    }
}
