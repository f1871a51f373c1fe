/*
 * Stand-in for the unserved com.zhy.http.okhttp library: only what the SDK calls, handing the
 * work on to okhttp3.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the result; runs on OkHttp's thread. */
    public abstract T read(Response response, int id) throws IOException;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
