/*
 * OkHttp interceptor that repeats a request when it gets a non-2xx response or a timeout or
 * connect failure, waiting longer before each new try. Other IOExceptions end the loop at once and
 * are rethrown.
 */
package com.lm.sdk.library.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SmartRetryInterceptor implements Interceptor {

    private int maxRetries; // 最大重试次数
    private long baseDelayMs; // 初始延迟时间，单位：毫秒

    public SmartRetryInterceptor(int maxRetries, long baseDelayMs) {
        this.maxRetries = maxRetries;
        this.baseDelayMs = baseDelayMs;
    }

    private boolean isRetryableException(IOException exception) {
        // 判断异常类型，确定是否可以重试
        return exception instanceof SocketTimeoutException || exception instanceof ConnectException;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException exception = null;

        // retryCount runs from 0 to maxRetries inclusive, so maxRetries 3 means up to 4 tries.
        for (int retryCount = 0; retryCount <= maxRetries; retryCount++) {
            if (response != null) {
                response.close(); // the failed response before this try
                response = null;
            }
            try {
                response = chain.proceed(request);
                // Any non-2xx status, for example 500 or 404, counts as a failure and is retried.
                if (response.isSuccessful()) {
                    // 请求成功，直接返回响应
                    return response;
                }
            } catch (IOException e) {
                exception = e;
                if (!isRetryableException(e)) {
                    // 遇到不可重试的异常，直接跳出循环
                    break;
                }
            }

            if (retryCount == maxRetries) {
                break; // no wait after the last try
            }
            // 请求失败，或者遇到可重试的异常，等待一段时间
            long delayMs = baseDelayMs * (long) Math.pow(2, retryCount); // 指数退避策略
            try {
                TimeUnit.MILLISECONDS.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
                break; // interrupted: no more tries
            }

        }

        // A non-2xx response from the last try, or from the try before an interruption, is
        // returned as is; with no response, the last caught exception is thrown.
        if (response == null) {
            throw exception != null ? exception : new IOException("Unknown error occurred after retries");
        }

        return response;
    }
}
