// Sets up the SDK's library layer: keeps the application and follows its activities.
package com.lm.sdk.library;

import android.app.Application;

import com.lm.sdk.library.utils.ActManagerLib;

public class LmLibrary {

    private static Application application;

    public static synchronized void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(ActManagerLib.getAppManager());
        }
        application = app;
        app.registerActivityLifecycleCallbacks(ActManagerLib.getAppManager());
    }

    /** The application given to init, or null before it. */
    public static Application getApplication() {
        return application;
    }
}
