package com.github.moduth.blockcanary;

import android.app.Application;

/**
 * Stands in for the block monitor's context of the app's performance-monitor library: the app
 * and the listener that hears about main-thread blocks.
 */
public class AppContext {
    public interface BlockListener {
        /** A block that crossed the alert threshold: its main-thread stack and its cost. */
        void a(String stackTrace, long cost);

        /** Every block that was detected: its main-thread stack and its cost. */
        void b(String stackTrace, long cost);
    }

    final Application application;
    final BlockListener listener;

    public AppContext(Application application, BlockListener listener) {
        this.application = application;
        this.listener = listener;
    }
}
