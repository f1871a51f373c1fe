package com.lm.sdk.library.http;

import Of.f_2;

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
import okhttp3.k_2;
import okhttp3.o_2;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class ServerAPIClient {

    public static String SERVER_URL = AppConfig.getBaseUrl();
    private static SSLContext sslContext;
    public static boolean isRefresh = false;
    static ServerApi api;

    public static ServerApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(SERVER_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        api = retrofit.create(ServerApi.class);
        return api;
    }

    private static OkHttpClient okHttpClient;
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) return okHttpClient;
        OkHttpClient.a_2 httpBuilder = new OkHttpClient.a_2();
        overlockCard();
        HttpsUtils.getSslSocketFactory(null, null, null);

        f_2 connectionPool = new f_2(5, 10, TimeUnit.MINUTES);
        okHttpClient = httpBuilder.h(new CookieJarImpl(new MemoryCookieStore()))
                .f(30, TimeUnit.SECONDS)
                .U(30, TimeUnit.SECONDS)
                .R(30, TimeUnit.SECONDS)
                .S(true)
                .a(new SmartRetryInterceptor(3, 1000)) // 最多重试3次，初始延迟1秒
                .g(connectionPool)
                .a(InterceptorUtil.HeaderInterceptor())
                .T(SSLSocketClient.getSSLSocketFactory(), new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                })
                .P(SSLSocketClient.getHostnameVerifier())
                .h(new CookieJarImpl(new MemoryCookieStore()))
                .f(30, TimeUnit.SECONDS)
                .U(30, TimeUnit.SECONDS)
                .R(30, TimeUnit.SECONDS).a(new k_2() {
            @Override
            public o_2 intercept(k_2.a_2 chain) throws IOException {
                return chain.a((chain.f().k()
                        .a("Authorization", "Bearer " + PreferencesUtils.getString(Constant.TOKEN, "")))
                        .a("clientType", "Android")
                        .a("access_token", PreferencesUtils.getString(Constant.TOKEN, ""))
                        .a("timeZone", (int) TimeUtils.getTimeZone() + "")
                        .b());
            }
        }).c();
        return okHttpClient;
    }

    private static void overlockCard() {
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
