/*
 * Starts frame-rate, CPU and main-thread block monitoring for the application and decides whether
 * crash upload runs. start records the upload flag, sets up lifecycle tracking, then registers
 * callbacks that report readings past the thresholds from MonitorLogger through MonitorLog and
 * pass every reading to the weakly held subscribers. Crash upload is a separate later step:
 * checkStoragePermissionAndUpload either asks for storage permission with request code 0x01 or,
 * when it is already granted, starts the crash handler and uploads. onRequestPermissionsResult
 * resumes that same path once the grant arrives, so the host activity must forward its permission
 * result here.
 */
package com.obvalia.log.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.moduth.blockcanary.AppContext;
import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.CpuMonitor;
import com.github.moduth.blockcanary.FpsMonitor;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.log.monitor.subscriber.CpuMonitorSubscriber;
import com.obvalia.log.monitor.subscriber.FpsMonitorSubscriber;
import com.obvalia.log.monitor.subscriber.MonitorLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MonitorManager {
    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked before
     * requesting, and only the first grant result (the READ entry, by array order) is checked
     * afterwards.
     */
    private static final String[] storagePermissions =
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Weak references let subscribers be collected without unregistering. Cleared entries are
     * skipped during dispatch but are never removed from the list.
     */
    private static final ArrayList<WeakReference<FpsMonitorSubscriber>> fpsSubscribers = new ArrayList<>();

    /**
     * Returns the shared list itself rather than a copy, so anything added through it is seen by
     * the next CPU callback.
     */
    static ArrayList<WeakReference<CpuMonitorSubscriber>> getCpuSubscribers() {
        return cpuSubscribers;
    }

    static ArrayList<WeakReference<FpsMonitorSubscriber>> getFpsSubscribers() {
        return fpsSubscribers;
    }

    private static final ArrayList<WeakReference<CpuMonitorSubscriber>> cpuSubscribers = new ArrayList<>();

    /**
     * Stays false until start runs, so checkStoragePermissionAndUpload does nothing if it is
     * called before start.
     */
    private static boolean crashUploadEnabled = false;

    /**
     * Both helpers read the same flag, so this branch follows the value passed to start.
     */
    private static void uploadCrashes() {
        if (isCrashUploadAllowed()) {
            CrashUploadUtil.onUploadEnabled();
        } else {
            CrashUploadUtil.onUploadDisabled();
        }
    }

    /**
     * The flag is stored first so that later permission and upload paths see the value from this
     * call.
     */
    public static void start(final Application application, final boolean openFps, boolean crashUploadEnabled) {
        MonitorManager.crashUploadEnabled = crashUploadEnabled;

        AppLifeMgr.init(application);

        FpsMonitor.b(application)
                .e((fps, scene) -> {
                    // The threshold is inclusive. With a threshold of 30, a reading of 30 or 25 is
                    // reported and 45 is not. Subscribers below still receive every reading,
                    // whether or not it was reported.
                    if (fps <= MonitorLogger.getFpsThreshold()) {
                        MonitorLog.reportIntValue(fps, scene);
                    }
                    for (WeakReference<FpsMonitorSubscriber> it : getFpsSubscribers()) {
                        FpsMonitorSubscriber subscriber = it.get();
                        if (subscriber != null) {
                            subscriber.onFpsUpdate(fps, scene, false);
                        }
                    }
                })
                .d(openFps)
                .f(openFps)
                .g();

        CpuMonitor.d(application)
                .g((cpuRate, scene) -> {
                    // With a CPU threshold of 80, a rate of 80 is reported and 79 is not.
                    // reportPercentAlert then also drops any rate outside 0 to 100.
                    if (cpuRate >= MonitorLogger.getCpuThreshold()) {
                        MonitorLog.reportPercentAlert(cpuRate, scene);
                    }
                    for (WeakReference<CpuMonitorSubscriber> it : getCpuSubscribers()) {
                        if (it.get() != null) {
                            it.get().onCpuUpdate(cpuRate, scene, false);
                        }
                    }
                })
                .h(false)
                .i(false)
                .j();

        BlockCanary.d(application, new AppContext(application, new AppContext.BlockListener() {
            @Override
            public void a(String stackTrace, long cost) {
                // Only the stack trace is sent, as the alert value through the crash logger; the
                // cost is not reported.
                MonitorLog.reportAlert(stackTrace, null);
            }

            @Override
            public void b(String stackTrace, long cost) {
                // The cost becomes the value and the stack trace the key. A cost of 0 or an empty
                // trace is dropped by reportLongAlert.
                MonitorLog.reportLongAlert(cost, stackTrace);
            }
        })).g(crashUploadEnabled).i(crashUploadEnabled).j();
    }

    private static void startCrashHandler() {
        JavaCrashHandler.getInstance().start();
    }

    private static boolean isCrashUploadEnabled() {
        return crashUploadEnabled;
    }

    private static boolean isCrashUploadAllowed() {
        return crashUploadEnabled;
    }

    /**
     * Only code 0x01 matches the request made in checkStoragePermissionAndUpload. An empty result
     * array, which can occur when the request is interrupted, leaves crash upload unstarted.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 0x01) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The crash handler is started before pending crashes are uploaded, and neither
                // runs unless CrashUploadUtil reports ready.
                if (CrashUploadUtil.checkReady(true)) {
                    startCrashHandler();
                    uploadCrashes();
                }
            }
        }
    }

    public static void addFpsSubscriber(FpsMonitorSubscriber subscriber) {
        getFpsSubscribers().add(new WeakReference<>(subscriber));
    }

    /**
     * A subscriber passed here keeps receiving updates for as long as something else holds it
     * strongly.
     */
    public static void removeFpsSubscriber(FpsMonitorSubscriber subscriber) {
        // No-op: subscribers are held by weak references.
    }

    /**
     * Used once the upload flag is set: it either requests permission and finishes later in
     * onRequestPermissionsResult, or, when permission is already granted, runs the same readiness
     * check, handler start and upload at once.
     */
    public static void checkStoragePermissionAndUpload(Activity activity) {
        if (isCrashUploadEnabled()) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 0x01);
            } else {
                if (CrashUploadUtil.checkReady(true)) {
                    startCrashHandler();
                    uploadCrashes();
                }
            }
        }
    }
}
