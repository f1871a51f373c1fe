// Short messages to the user from the SDK, shown as toasts on the main thread.
package com.lm.sdk.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        final Context context = ConditionsUtils.getContext();
        if (context == null) {
            return;
        }
        MAIN.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        Context context = ConditionsUtils.getContext();
        if (context == null) {
            return;
        }
        show(context.getString(resId));
    }
}
