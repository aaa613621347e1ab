/*
 * Runs app startup for this controller. doInit registers push for the shared instance and then
 * passes one runnable to executeInit. That runnable refreshes the profile, updates config,
 * attempts auto-login and runs the app initializer, in that order. The task manager is started
 * outside that runnable.
 */
package cn.obvalia.talk.common;

import android.app.Application;
import android.content.Intent;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.helper.LoginTracker;

import lib.talk.app.util.config.AppInitializer;

public abstract class AppController extends BaseApp {
    public AppController(Application mApp, int taskId, boolean enableCrashCollect, long timeoutCheckInterval, long timeoutReportThreshold, Intent timeoutContinuingIntent) {
        super(mApp, taskId, enableCrashCollect, timeoutCheckInterval, timeoutReportThreshold, timeoutContinuingIntent);
    }

    @Override
    public void doInit() {
        initPushManager(sInstance);
        executeInit(() -> {
            AppInstances.getProfileManager().refresh();
            AppInstances.getConfigManager().update();
            // The login report is sent only when auto-login reports success; a failed login is
            // dropped without a message.
            AppInstances.getAccount().autoLogin((result, msg) -> {
                if (result) {
                    LoginTracker.with(instance()).report();
                }
            });
            AppInitializer.getInstance().init();
        });
        AppInstances.getTaskManager().start();
    }
}
