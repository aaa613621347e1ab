/*
 * Keeps one process-wide record of the app's activities so other code can ask which screen is on
 * top or in front. init registers the single instance once. The created and destroyed callbacks
 * add and prune weak references in creation order, and the resumed callback records the current
 * one. Every method that reads or writes this shared state holds the instance's lock, so lifecycle
 * callbacks and queries from other threads see one consistent list.
 */
package com.obvalia.log.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the app's live activities in start order through the activity lifecycle callbacks that
 * [init] registers. The top activity is the last one created that is still alive; the current
 * one is the last resumed.
 */
public class AppLifeMgr implements Application.ActivityLifecycleCallbacks {
    private static final AppLifeMgr INSTANCE = new AppLifeMgr();

    /**
     * Weak references let finished activities be garbage collected; a cleared entry stays until
     * onActivityDestroyed prunes it, so readers must skip nulls.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * May still point at a finishing activity, or be cleared; getCurrentActivity then falls back
     * to the top one.
     */
    private WeakReference<Activity> current;
    /**
     * Guarded by the instance lock in init; registering twice would add every created activity to
     * the list twice.
     */
    private boolean registered;

    public static AppLifeMgr getInstance() {
        return INSTANCE;
    }

    public static AppLifeMgr instance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        synchronized (INSTANCE) {
            if (!INSTANCE.registered) {
                application.registerActivityLifecycleCallbacks(INSTANCE);
                INSTANCE.registered = true;
            }
        }
    }

    public synchronized Activity getTopActivity() {
        // Walks from newest to oldest, skipping cleared and finishing entries: with [A, B] and B
        // finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public synchronized Activity getCurrentActivity() {
        Activity activity = current == null ? null : current.get();
        // Covers the time before any resume and the case where the resumed activity was collected.
        return activity != null ? activity : getTopActivity();
    }

    public Activity currentActivity() {
        return getCurrentActivity();
    }

    public synchronized boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        for (WeakReference<Activity> ref : activities) {
            // Identity comparison, so only the very instance that was recorded counts.
            if (ref.get() == activity) {
                return true;
            }
        }
        return false;
    }

    public boolean isTopActivity(Activity activity) {
        // A null argument never counts as top, even when getTopActivity also returns null.
        return activity != null && activity == getTopActivity();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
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
    public synchronized void onActivityDestroyed(Activity activity) {
        // Also drops entries whose activity was already collected, so the list does not keep dead
        // references.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        // Clears current only when it is the destroyed activity, so a newer resumed one is kept.
        if (current != null && current.get() == activity) {
            current = null;
        }
    }
}
