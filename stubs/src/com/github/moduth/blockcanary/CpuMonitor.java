package com.github.moduth.blockcanary;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stands in for the CPU monitor of the app's performance-monitor library.
 * Every few seconds it samples the process's CPU time against the wall time (over all cores) and
 * reports the percentage with the resumed activity's name. Builder calls: d = of(app),
 * g = listener, h = print to logcat, i = alert-only mode (report only at or above 80%), j = start.
 */
public class CpuMonitor {
    public interface Listener {
        void onCpu(int cpuRate, String scene);
    }

    static final long INTERVAL_MS = 5000;

    private final Application application;
    private Listener listener;
    private boolean printLog;
    private boolean alertOnly;
    private volatile String scene = "";

    private CpuMonitor(Application application) {
        this.application = application;
    }

    public static CpuMonitor d(Application application) {
        return new CpuMonitor(application);
    }

    public CpuMonitor g(Listener listener) {
        this.listener = listener;
        return this;
    }

    public CpuMonitor h(boolean printLog) {
        this.printLog = printLog;
        return this;
    }

    public CpuMonitor i(boolean alertOnly) {
        this.alertOnly = alertOnly;
        return this;
    }

    public void j() {
        application.registerActivityLifecycleCallbacks(new FpsMonitor.SceneTracker() {
            @Override
            public void onActivityResumed(Activity activity) {
                scene = activity.getClass().getSimpleName();
            }
        });
        HandlerThread thread = new HandlerThread("CpuMonitor");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            long lastCpu = Process.getElapsedCpuTime();
            long lastWall = SystemClock.elapsedRealtime();

            @Override
            public void run() {
                long cpu = Process.getElapsedCpuTime();
                long wall = SystemClock.elapsedRealtime();
                int rate = rate(cpu - lastCpu, wall - lastWall, Runtime.getRuntime().availableProcessors());
                lastCpu = cpu;
                lastWall = wall;
                if (wall > 0 && (!alertOnly || rate >= 80)) {
                    if (printLog) {
                        Log.d("CpuMonitor", scene + " cpu " + rate + "%");
                    }
                    if (listener != null) {
                        listener.onCpu(rate, scene);
                    }
                }
                handler.postDelayed(this, INTERVAL_MS);
            }
        });
    }

    /** CPU milliseconds over wall milliseconds on [cores] cores, in percent (0-100). */
    static int rate(long cpuMs, long wallMs, int cores) {
        if (wallMs <= 0 || cores <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.max(0, cpuMs * 100 / (wallMs * cores)));
    }
}
