package com.lm.sdk.library.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.k_2;
import okhttp3.m_2;
import okhttp3.o_2;
import okhttp3.p_2;

public class InterceptorUtil {

    public static final String TAG = "APP_NET";

    //Header 拦截
    public static k_2 HeaderInterceptor() {
        k_2 interceptor = new k_2() {
            @Override
            public o_2 intercept(k_2.a_2 chain) throws IOException {
                m_2 request = chain.f();
                System.currentTimeMillis();
                Log.i("WelnevexRing", String.format("发送请求： %s ", request.n()));
                o_2 response = chain.a(chain.f().k().a("Content-Type", "application/json").b());
                System.currentTimeMillis();
                p_2 mediaType = response.e0(1024 * 1024);
                Log.i("WelnevexRing", String.format("接收响应：[%s] %n json data:%s", response.C0().n(), mediaType.o()));
                return response;
            }
        };
        return interceptor;
    }


}
