package com.github.moduth.blockcanary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for the frame-rate monitor of the app's performance-monitor library.
 * Counts the frames that the resumed activity's window draws (its frame metrics) and reports frames
 * per second once a second of drawing, with the name of that activity as the scene. Builder calls: b = of(app), e = listener, d = enabled,
 * f = also print to logcat, g = start.
 */
public class FpsMonitor implements Window.OnFrameMetricsAvailableListener {
    public interface Listener {
        void onFps(int fps, String scene);
    }

    private final Application application;
    private Listener listener;
    private boolean enabled = true;
    private boolean printLog;
    private String scene = "";
    private long windowStartNanos;
    private int frames;
    /** The windows it counts: an activity resumed before it started has none to remove when it pauses. */
    private final Set<Window> counted = Collections.newSetFromMap(new WeakHashMap<>());

    private FpsMonitor(Application application) {
        this.application = application;
    }

    public static FpsMonitor b(Application application) {
        return new FpsMonitor(application);
    }

    public FpsMonitor e(Listener listener) {
        this.listener = listener;
        return this;
    }

    public FpsMonitor d(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FpsMonitor f(boolean printLog) {
        this.printLog = printLog;
        return this;
    }

    /** Starts counting the frames of each resumed activity; does nothing when disabled. */
    public void g() {
        if (!enabled) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new SceneTracker() {
            @Override
            public void onActivityResumed(Activity activity) {
                scene = activity.getClass().getSimpleName();
                if (counted.add(activity.getWindow())) {
                    activity.getWindow().addOnFrameMetricsAvailableListener(FpsMonitor.this, main);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (counted.remove(activity.getWindow())) {
                    activity.getWindow().removeOnFrameMetricsAvailableListener(FpsMonitor.this);
                }
                windowStartNanos = 0;
                frames = 0;
            }
        });
    }

    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        long frameTimeNanos = SystemClock.elapsedRealtimeNanos();
        frames += dropCountSinceLastInvocation;
        if (windowStartNanos == 0) {
            windowStartNanos = frameTimeNanos;
        }
        frames++;
        long elapsed = frameTimeNanos - windowStartNanos;
        if (elapsed >= 1_000_000_000L) {
            int fps = (int) Math.round(frames * 1_000_000_000.0 / elapsed);
            if (printLog) {
                Log.d("FpsMonitor", scene + " fps " + fps);
            }
            if (listener != null) {
                listener.onFps(fps, scene);
            }
            frames = 0;
            windowStartNanos = frameTimeNanos;
        }
    }

    /** Lifecycle callbacks with empty defaults. */
    abstract static class SceneTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
