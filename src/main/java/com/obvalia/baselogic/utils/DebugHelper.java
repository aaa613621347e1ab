/*
 * Provides a hidden switch between production (1), test (2) and lane (3) server environments. A
 * bound view opens a selection sheet either on any click, when the static debugEnabled flag is
 * set, or after a burst of rapid clicks. The chosen environment and lane name persist in
 * AppKeyValueStore under "key_current_env" (default 1) and "key_current_lane_name". The static
 * switchEnvironment applies those stored values to ServerUrlUtil and HttpEngine. Switching
 * schedules an app restart into the splash activity, whose class is resolved by name from
 * BaseAppHelper.
 */
package com.obvalia.baselogic.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.offlinepackage.OfflinePkgManager;
import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.cydevex.ui.widget.XCEditSheet;

import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

public class DebugHelper {

    private final Activity activity;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this helper, and that thread must have one.
     */
    private final Handler handler = new Handler();
    /**
     * A single shared Runnable, so removeCallbacks can cancel the pending reset posted by an
     * earlier click.
     */
    private final Runnable resetClickCountTask = this::resetClickCount;

    /**
     * Static and volatile, so one setDebugEnabled call affects every instance and is visible to
     * the UI thread.
     */
    private static volatile boolean debugEnabled;

    private int clickCount = 0;

    public DebugHelper(Activity activity) {
        this.activity = activity;
    }

    public static void switchEnvironment(Context context) {
        ServerUrlUtil.INSTANCE.switchEnv(getCurrentEnv(), getLaneName());
        // HttpEngine's test flag is set only for environment 2; lane environment 3 leaves it
        // false.
        HttpEngine.setTestEnv(getCurrentEnv() == 2);
    }

    // 1: 生产环境, 2: 测试环境, 3: 泳道环境
    private String getEnvName(int envType) {
        if (envType == 2) {
            return "测试环境";
        } else if (envType == 1) {
            return "生产环境";
        } else if (envType == 3) {
            String laneName = getLaneName();
            laneName = TextUtils.isEmpty(laneName) ? "" : ("(" + laneName + ")");
            return "泳道环境" + laneName;
        } else {
            return "unknown";
        }
    }

    private static String getLaneName() {
        return AppKeyValueStore.getString("key_current_lane_name", "");
    }

    private static int getCurrentEnv() {
        return AppKeyValueStore.getInt("key_current_env", 1);
    }

    private void handleViewClick(View v) {
        // 利用全局变量来决定，最终是否启用debug
        if (debugEnabled) {
            showEnvSheet();
        } else {
            // 如果没有打开debug， 就连击超过10次才触发debug设置
            clickCount += 1;
            // Each click re-posts the reset 2000 ms ahead, so the sheet opens on the 11th click
            // only if no gap between clicks reaches 2 s. Later clicks keep opening it until the
            // reset posted on the 10th click fires.
            if (clickCount > 10) {
                showEnvSheet();
            } else {
                v.removeCallbacks(resetClickCountTask);
                v.postDelayed(resetClickCountTask, 2000);
            }
        }
    }

    private void switchEnv(int envType) {
        if (envType == 3) {
            // Choosing the lane environment only asks for a lane name and returns; the stored
            // environment number is not changed on this path.
            SDInputAlertDlg.showDlg("请输入泳道名称",
                    "", activity, this::onLaneInputConfirmed);
            return;
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG("已经切换到" + getEnvName(envType) + "环境, 即将重新启动");
            saveCurrentEnv(envType);
            DispatchCenter.reset();
        }

        // The restart is posted 3000 ms later; if the splash class name does not resolve, the
        // exception is printed and no restart happens, although the environment was already saved.
        try {
            final Class splashClass = Class.forName(BaseAppHelper.INSTANCE.getSplashRoutePath());
            handler.postDelayed(() -> relaunchSplashActivity(splashClass), 3000);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void relaunchActivity(final Class cl) {
        AndroidPlatformUtil.restartApp(activity, cl, 1500);
    }

    private void onLaneInputConfirmed(boolean ok, String laneName) {
        if (ok) {
            // An empty name is stored as "" and so clears the lane.
            if (TextUtils.isEmpty(laneName)) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG("已清除泳道设置");
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG("已设置泳道：" + laneName);
            }
            saveLaneName(laneName);

            // The app restarts only when ServerUrlUtil reports a test environment; otherwise the
            // lane name is saved without a restart.
            if (ServerUrlUtil.INSTANCE.isTestEvn()) {
                try {
                    final Class splashClass = Class.forName(BaseAppHelper.INSTANCE.getSplashRoutePath());
                    handler.postDelayed(() -> relaunchActivity(splashClass), 3000);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void relaunchSplashActivity(final Class splashClass) {
        AndroidPlatformUtil.restartApp(activity, splashClass, 1500);
    }

    private void resetClickCount() {
        this.clickCount = 0;
    }

    private void onEnvSelected(int env) {
        switchEnv(env);
        // Offline packages are cleared for production and test but not for the lane choice, which
        // at this point has only opened its input dialog.
        if (env == 1) {
            OfflinePkgManager.clearAll();
        } else if (env == 2) {
            OfflinePkgManager.clearAll();
        }
    }

    private void saveCurrentEnv(int envType) {
        AppKeyValueStore.putInt("key_current_env", envType);
    }

    public static void setDebugEnabled(boolean enabled) {
        DebugHelper.debugEnabled = enabled;
    }

    private static void saveLaneName(String laneName) {
        AppKeyValueStore.putString("key_current_lane_name", laneName);
    }

    private void showEnvSheet() {
        final String title = "当前环境: " + getEnvName(getCurrentEnv());
        final ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        items.add(new XCEditSheet.Item(1, getEnvName(1)));
        items.add(new XCEditSheet.Item(2, getEnvName(2)));
        items.add(new XCEditSheet.Item(3, getEnvName(3)));
        XCEditSheet.show(activity, title, items, i -> onEnvSelected(i));
    }

    public void bindClickListener(View view) {
        view.setOnClickListener(v -> handleViewClick(v));
    }

    public String getEnvDescription() {
        int currentEnv = getCurrentEnv();
        String laneName = getLaneName();

        // Example: environment 2 with lane "x" gives "当前环境 : 测试环境(泳道-x )". Production always gives
        // "", even when a lane is stored.
        switch (currentEnv) {
            case 1:
                return "";
            default:
                return "当前环境 : " + getEnvName(currentEnv)
                        + (!TextUtils.isEmpty(laneName) ? ("(泳道-" + laneName + " )") : "");
        }
    }
}
