/*
 * Keeps one shared observer that, once register hooks it to the application, counts started
 * activities to tell when the app moves between foreground and background. It also remembers the
 * resumed activity and passes each lifecycle event, as one of the EVENT constants, to the
 * lifecycle listeners. Both listener kinds are added and removed through the singleton.
 */
package com.obvalia.talk.baseui.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the app's activities (after register): tells listeners when the app goes to the
 * background (its last started activity stopped) and back to the foreground (an activity started
 * while none was), tells lifecycle listeners of each activity event, and knows the activity in
 * front (the last one resumed, until it pauses).
 */
public class BackgroundObserver implements Application.ActivityLifecycleCallbacks {
    public static final int EVENT_CREATED = 0;
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_RESUMED = 2;
    public static final int EVENT_PAUSED = 3;
    public static final int EVENT_STOPPED = 4;
    public static final int EVENT_DESTROYED = 5;

    public interface Listener {
        void onAppTurnBackground();

        void onAppTurnForeground();
    }

    public interface ActivityLifeCycleListener {
        void onActivityEvent(Activity activity, int event);
    }

    private static final BackgroundObserver INSTANCE = new BackgroundObserver();

    /**
     * Copy-on-write sets: a listener may add or remove listeners while being called, since each
     * loop runs over a snapshot; adding the same listener twice keeps one.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityLifeCycleListener> lifeCycleListeners = new CopyOnWriteArraySet<>();
    /**
     * The application the callbacks are registered with, so a new one can drop the old
     * registration.
     */
    private Application registered;
    /**
     * Started minus stopped activities: 0 means background, and the step from 0 to 1 means
     * foreground.
     */
    private int startedCount;
    /**
     * Weak, so a paused or finished activity is not kept in memory by this holder.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static BackgroundObserver getInstance() {
        return INSTANCE;
    }

    /** Registering again with the same application does nothing. */
    public synchronized void register(Application application) {
        if (application == null || application == registered) {
            return;
        }
        // Unregisters from the earlier application first, so events are not counted twice.
        if (registered != null) {
            registered.unregisterActivityLifecycleCallbacks(this);
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        if (listener != null) {
            lifeCycleListeners.add(listener);
        }
    }

    public void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        lifeCycleListeners.remove(listener);
    }

    /** The activity in front, or null when none is resumed. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    /**
     * True while at least one activity is started.
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    private void dispatch(Activity activity, int event) {
        for (ActivityLifeCycleListener listener : lifeCycleListeners) {
            listener.onActivityEvent(activity, event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(activity, EVENT_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the first start after none fires, e.g. opening a second activity over a started one
        // takes the count from 1 to 2 and fires nothing.
        if (startedCount == 1) {
            for (Listener listener : listeners) {
                listener.onAppTurnForeground();
            }
        }
        // Foreground listeners hear first, then the lifecycle listeners get EVENT_STARTED.
        dispatch(activity, EVENT_STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        dispatch(activity, EVENT_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one held, since another activity's resume
        // may already have replaced it.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
        dispatch(activity, EVENT_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards against going below 0 when a stop arrives for an activity whose start was not
        // counted, such as one started before register.
        if (startedCount > 0) {
            startedCount--;
            // Fires only when the last started activity stops, e.g. the count going from 1 to 0.
            if (startedCount == 0) {
                for (Listener listener : listeners) {
                    listener.onAppTurnBackground();
                }
            }
        }
        dispatch(activity, EVENT_STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch(activity, EVENT_DESTROYED);
    }
}
