/*
 * Creates the Retrofit ServerApi used for calls to the configured base URL, backed by one lazily
 * built OkHttpClient. getApi builds a new Retrofit with RxJava call adapters and FastJson
 * conversion on each call, but every one shares the client from getOkHttpClient. That client keeps
 * cookies in memory and has 30-second connect, read and write timeouts. It runs three application
 * interceptors in the order added: retry, then logging with a JSON Content-Type header, then auth
 * headers.
 */
package com.lm.sdk.library.http;

import okhttp3.ConnectionPool;

import com.lm.sdk.library.AppConfig;
import com.lm.sdk.library.constant.Constant;
import com.lm.sdk.library.utils.Logger;
import com.lm.sdk.library.utils.PreferencesUtils;
import com.lm.sdk.utils.TimeUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class ServerAPIClient {

    /**
     * Read once when the class loads; getApi uses its value at call time, so assigning it before
     * calling getApi changes the target.
     */
    public static String SERVER_URL = AppConfig.getBaseUrl();
    static SSLContext sslContext;
    public static boolean isRefresh = false;
    static ServerApi api;

    public static ServerApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(SERVER_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        // Each call replaces the static api field with a fresh proxy.
        api = retrofit.create(ServerApi.class);
        return api;
    }

    private static OkHttpClient okHttpClient;
    public static OkHttpClient getOkHttpClient() {
        // The first call builds the client and later calls return the same instance, so the
        // settings below take effect only before first use.
        if (okHttpClient != null) return okHttpClient;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        initSslContext();
        HttpsUtils.getSslSocketFactory(null, null, null);

        // Keeps up to 5 idle connections, each for at most 10 minutes.
        ConnectionPool connectionPool = new ConnectionPool(5, 10, TimeUnit.MINUTES);
        // OkHttp runs application interceptors in the order they are added, so
        // SmartRetryInterceptor wraps the logging and header interceptors, and each retry attempt
        // passes through them again and logs the URL anew.
        okHttpClient = httpBuilder.cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new SmartRetryInterceptor(3, 1000)) // 最多重试3次，初始延迟1秒
                .connectionPool(connectionPool)
                .addInterceptor(InterceptorUtil.HeaderInterceptor())
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                })
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // The token headers are read from preferences on every request, so a token saved
                // after the client is built is still sent.
                return chain.proceed((chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + PreferencesUtils.getString(Constant.TOKEN, "")))
                        .addHeader("clientType", "Android")
                        .addHeader("access_token", PreferencesUtils.getString(Constant.TOKEN, ""))
                        .addHeader("timeZone", TimeUtils.getTimeZone() + "")
                        .build());
            }
        }).build();
        return okHttpClient;
    }

    private static void initSslContext() {
        TrustManager[] trustManager = {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManager, new SecureRandom());
        } catch (Exception e) {
            Logger.show("ssl", "ssl出现异常");
        }
    }
}
