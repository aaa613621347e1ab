package com.github.moduth.blockcanary;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

/**
 * Stands in for the main-thread block monitor of the app's performance-monitor library.
 * It times each message the main looper dispatches (through the looper's message logging); a
 * message that runs longer than the block threshold is a block, reported to listener b with the
 * main thread's stack, and to listener a as well when it is over the alert threshold.
 * Builder calls: d = of(app, context), g = report blocks, i = report alerts, j = start.
 */
public class BlockCanary implements Printer {
    static final long BLOCK_MS = 1000;
    static final long ALERT_MS = 3000;

    private final AppContext context;
    private boolean reportBlocks;
    private boolean reportAlerts;
    private long startMs = -1;

    private BlockCanary(AppContext context) {
        this.context = context;
    }

    public static BlockCanary d(Application application, AppContext context) {
        return new BlockCanary(context);
    }

    public BlockCanary g(boolean reportBlocks) {
        this.reportBlocks = reportBlocks;
        return this;
    }

    public BlockCanary i(boolean reportAlerts) {
        this.reportAlerts = reportAlerts;
        return this;
    }

    public void j() {
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void println(String x) {
        if (x == null) {
            return;
        }
        if (x.startsWith(">>>>>")) {
            startMs = SystemClock.uptimeMillis();
        } else if (x.startsWith("<<<<<") && startMs >= 0) {
            long cost = SystemClock.uptimeMillis() - startMs;
            startMs = -1;
            onDispatched(cost);
        }
    }

    void onDispatched(long cost) {
        if (cost < BLOCK_MS || context.listener == null) {
            return;
        }
        StringBuilder stack = new StringBuilder();
        for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
            stack.append(e).append('\n');
        }
        if (reportBlocks) {
            context.listener.b(stack.toString(), cost);
        }
        if (reportAlerts && cost >= ALERT_MS) {
            context.listener.a(stack.toString(), cost);
        }
    }
}
