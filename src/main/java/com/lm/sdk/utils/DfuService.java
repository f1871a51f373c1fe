// Nordic DFU service for the ring; passes the library's progress on to OtaApi as "com.smart.bing.RECEIVER" broadcasts.
package com.lm.sdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An error broadcast is forwarded as PROGRESS_ABORTED rather than its own data, so
            // listeners read one int for both cases. A progress broadcast forwards its EXTRA_DATA
            // int, or 0 when it is absent.
            int progress = BROADCAST_ERROR.equals(intent.getAction())
                    ? PROGRESS_ABORTED
                    : intent.getIntExtra(EXTRA_DATA, 0);
            Intent forward = new Intent("com.smart.bing.RECEIVER");
            // Limits the forwarded broadcast to receivers in this app's own package.
            forward.setPackage(getPackageName());
            forward.putExtra("progress", progress);
            sendBroadcast(forward);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BROADCAST_PROGRESS);
        filter.addAction(BROADCAST_ERROR);
        // The progress and error broadcasts are heard through LocalBroadcastManager, so the
        // receiver is registered there and not on the Context.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate before the service is torn down, so the receiver
        // does not outlive the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Uses the app's launcher activity as the notification target, returning null when there
        // is no launch intent or component, or when the class cannot be loaded.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
