// Follows the application's activities so the SDK can reach the one in front.
package com.lm.sdk.library.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * LmLibrary.init registers the single shared instance with the application, and it then receives
 * every activity callback. Entries are weak references, so tracking an activity does not keep it
 * from being garbage collected.
 */
public class ActManagerLib implements Application.ActivityLifecycleCallbacks {

    private static final ActManagerLib INSTANCE = new ActManagerLib();

    /** Live activities, the most recently created or resumed last. */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActManagerLib getAppManager() {
        return INSTANCE;
    }

    /** The activity most recently created or resumed that is not destroyed, or null. */
    public synchronized Activity currentActivity() {
        // Walks from the newest entry back and drops cleared references along the way. A call
        // therefore also prunes stale entries that sit above the live activity it returns.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
            activities.remove(i);
        }
        return null;
    }

    private synchronized void moveToFront(Activity activity) {
        // Removing first keeps each activity in the list at most once. An activity that is created
        // and then resumed moves to the end rather than appearing twice.
        remove(activity);
        activities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        // Iterates backwards so removals never shift indexes still to be visited. Cleared
        // references are dropped together with the given activity.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity held = activities.get(i).get();
            if (held == null || held == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToFront(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToFront(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }
}
