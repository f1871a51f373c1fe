/*
 * Builds an OkHttp interceptor that logs each request URL, adds a JSON Content-Type header to the
 * outgoing request, and logs the start of the response body.
 */
package com.lm.sdk.library.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InterceptorUtil {

    public static final String TAG = "APP_NET";

    //Header 拦截
    public static Interceptor HeaderInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Log.i("WelnevexRing", String.format("发送请求： %s ", request.url()));
                Response response = chain.proceed(chain.request().newBuilder().addHeader("Content-Type", "application/json").build());
                // peekBody copies up to 1 MiB (1024 * 1024 bytes) without consuming the body, so
                // callers can still read the full response; longer bodies are cut off only in the
                // log.
                ResponseBody peekedBody = response.peekBody(1024 * 1024);
                Log.i("WelnevexRing", String.format("接收响应：[%s] %n json data:%s", response.request().url(), peekedBody.string()));
                return response;
            }
        };
        return interceptor;
    }


}
