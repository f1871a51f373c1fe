/*
 * Stand-in for the unserved com.zhy.http.okhttp library: only what the SDK calls, handing the
 * work on to okhttp3.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String read(Response response, int id) throws IOException {
        return response.body().string();
    }
}
