/*
 * Turns update-check results into user-facing actions and manages the APK download and install.
 * onCheckUpdateResult compares the server's offer with the last persisted VersionData and then
 * shows a dialog, raises a settings badge, or shows a non-cancelable forced dialog; confirming a
 * dialog calls downloadAndInstall. The download reports progress and completion back to this
 * object, and both are forwarded to a main-looper Handler. That Handler updates a RemoteViews
 * notification and, on completion, checks the APK's package and signatures before installing it.
 * Badge flags live in the key-value store, and each change posts a kAppUpdateStatus event.
 */
package com.obvalia.baselogic.checkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import androidx.lifecycle.LifecycleOwner;

import cn.weldalor.im.util.NotificationBuilder;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

public class CheckUpdateManagerWrapper implements CheckUpdateManager.OnCheckUpdateListener,
        DownloadTask.ProgressListener, HttpTask.Listener, SDAlertDlg.SDAlertDlgClickListener {
    private static CheckUpdateManagerWrapper instance = null;

    /**
     * The offer currently acted on; set in onCheckUpdateResult and read by buildApkPath and
     * onAlertDlgClicked.
     */
    private CheckUpdateManager.VersionData versionData;

    public enum EventType {
        kAppUpdateStatus
    }
    /**
     * 最新一次设置页小圆点状态
     */
    private static final String kSettingBadge = "CUMW.SettingBadge";

    private Context context;

    public static final int PROGRESS_UPDATE = 0x02;

    private RemoteViews remoteViews;

    private DownloadTask downloadTask;

    /**
     * Runs on the main looper, so progress updates and the install launch happen on the UI thread
     * whatever thread the download callbacks use.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Install request from sendInstallMessage: the progress notification is cancelled.
                // The APK at the computed path is installed only if its package name and
                // signatures match the running app; otherwise it is deleted so the next attempt
                // downloads again.
                case 1:
                    if (null != notificationBuilder) {
                        notificationBuilder.cancel();
                    }
                    File apkFile = new File(buildApkPath());
                    if (matchesInstalledApp(apkFile)) {
                        AndroidPlatformUtil.installApk(BaseApp.getApplication(), apkFile);
                    } else {
                        apkFile.delete();
                    }
                    break;
                case PROGRESS_UPDATE:
                    int total = msg.arg1;
                    int doneSizeAll = msg.arg2;

                    // Progress is drawn only while bytes remain, so a callback with doneSizeAll
                    // equal to total changes nothing. The text is the formatted done size, a
                    // slash, then the short-form total; for example, 4 MB done of 10 MB shows
                    // those two sizes joined by a slash.
                    if (doneSizeAll < total) {
                        String totalStr = Formatter.formatFileSize(BaseApp.getApplication(), doneSizeAll);
                        String progressStr = totalStr + "/" +
                                Formatter.formatShortFileSize(BaseApp.getApplication(), total);
                        remoteViews.setTextViewText(R.id.tv_progress, progressStr);
                        remoteViews.setProgressBar(R.id.pb_progress, total, doneSizeAll, false);

                        // The builder is created on the first progress tick and reused, so later
                        // ticks only swap in the updated RemoteViews.
                        if (null == notificationBuilder) {
                            notificationBuilder = new NotificationBuilder(context, 1436421068, false)
                                    .setSmallIcon(BaseApp.getInstance().appIconResId()).setTicker(BaseApp.getApplication().getString(R.string.update_notification_ticker));
                        }

                        notificationBuilder.setRemoteViews(remoteViews).build();
                    }
                    break;
            }
        }
    };

    private CheckUpdateManager updateManager;

    private NotificationBuilder notificationBuilder;

    private CheckUpdateManagerWrapper() {
        super();
        updateManager = CheckUpdateManager.getInstance();
        context = BaseApp.getApplication().getApplicationContext();

        remoteViews = new RemoteViews(BaseApp.getApplication().getPackageName(),
                R.layout.notification_download);
        remoteViews.setImageViewResource(R.id.iv_icon, BaseApp.getInstance().appIconResId());
    }

    synchronized
    public static CheckUpdateManagerWrapper getInstance() {
        if (null == instance) {
            instance = new CheckUpdateManagerWrapper();
        }

        return instance;
    }

    /**
     * Takes the version from the in-memory offer, falling back to the stored one, and appends it
     * directly to the cache root with no separator added. For example, package com.example.app
     * with version 2.1 gives <root>com.example.app_2.1.apk, and an empty version gives
     * <root>com.example.app.apk.
     */
    private String buildApkPath() {
        String path = AppStoragePaths.publicCacheRootDir();
        String version = "";
        if (null != versionData) {
            version = versionData.version;
        } else {
            CheckUpdateManager.VersionData loadedVersionData = CheckUpdateManager.VersionData.load();
            if (null != loadedVersionData) {
                version = loadedVersionData.version;
            }
        }

        path += BaseApp.getApplication().getPackageName();
        if (!TextUtils.isEmpty(version)) {
            path += "_" + version;
        }
        path += ".apk";

        return path;
    }

    /**
     * Returns true only when the archive can be parsed, carries signatures, has the same package
     * name, and has a signature array equal to the installed one element by element and in order.
     * A missing installed package also yields false.
     */
    private boolean matchesInstalledApp(File apk) {
        Context appContext = BaseApp.getApplication();
        PackageManager pm = appContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (null == archiveInfo || null == archiveInfo.signatures
                || !appContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String guideLineKey() {
        return "app_guide_line" + AppInstanceHelper.getInstance().getAppIdentifier();
    }

    private void sendInstallMessage() {
        Message message = handler.obtainMessage(1);
        message.sendToTarget();
    }

    private void showBadge() {
        AppKeyValueStore.putBoolean(kSettingBadge, true);
        Event event = new Event(EventType.kAppUpdateStatus);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onProgress(int total, int doneSizeAll) {
        Message message = handler.obtainMessage(PROGRESS_UPDATE, total, doneSizeAll);
        message.sendToTarget();
    }

    @Override
    public void onCheckUpdateResult(boolean isSuccess, boolean canUpData,
                                    CheckUpdateManager.VersionData newVersionData, String message) {
        // Failed checks and no-update answers are ignored here, so badges and stored data stay as
        // they were.
        if (!isSuccess || !canUpData) {
            return;
        }
        versionData = null;

        CheckUpdateManager.VersionData cachedVersionData = CheckUpdateManager.VersionData.load();
        // When the last stored version comes back, a changed action wins, and an unchanged alert
        // or force action is shown again from the cached data. Any other unchanged action, such as
        // alertone or redone, leaves versionData null and returns, so it is acted on once per
        // version. For example, stored 2.0/alertone with new 2.0/alertone shows nothing, while new
        // 2.0/force shows the forced dialog.
        if (null != cachedVersionData && null != cachedVersionData.version &&
                cachedVersionData.version.equals(newVersionData.version)) {

            if (cachedVersionData.version.equals(newVersionData.version) &&
                    !cachedVersionData.action.equals(newVersionData.action)) {
                versionData = newVersionData;
            } else if (cachedVersionData.action.equals("alert")
                    || cachedVersionData.action.equals("force")) {
                versionData = cachedVersionData;
            }

        } else {
            versionData = newVersionData;
        }

        if (null == versionData) {
            return;
        }

        // if action is alert or alertone, alert update
        if (versionData.action.equals("alert") || versionData.action.equals("alertone")) {
            showUpdateAlert(BaseApp.currentActivity, versionData, this);
        } else if (versionData.action.equals("redone")) {
            showBadge();
        } else if (versionData.action.equals("force")) {
            // A forced update has no cancel button; if no activity is current, the dialog is
            // skipped but the data is still saved.
            Activity activity = BaseApp.currentActivity;
            if (null != activity) {
                SDAlertDlg.showWithoutCancel("Version " + versionData.version,
                        versionData.details, activity, this);
            }
        }

        // Saving after dispatch makes this offer the baseline for the repeat check above on the
        // next result.
        versionData.save();
    }

    /**
     * Only parent builds show the guideline dot, and it defaults to on while its key is unset. The
     * key includes the app identifier, so each instance keeps its own flag.
     */
    public boolean hasNewGuideLine() {
        if (!BaseApp.isParentBuild()) {
            return false;
        }

        return AppKeyValueStore.getBoolean(guideLineKey(), true);
    }

    /**
     * Never shown in standard releases or parent builds; otherwise it is on by default until
     * clearInviteBadge writes false.
     */
    public boolean hasNewInvite() {
        boolean show = !BaseApp.isParentBuild();
        if (BaseApp.isStandardRelease()) {
            return false;
        }

        show = show && AppKeyValueStore.getBoolean("invite_friend_new", true);

        return show;
    }

    public boolean hasNewBadgeNotify() {
        boolean show = !BaseApp.isParentBuild();
        if (BaseApp.isStandardRelease()) {
            return false;
        }

        show = show && AppKeyValueStore.getBoolean("new_badge_notify", false);

        return show;
    }

    public boolean hasAnyNewBadge() {
        boolean needShow = hasNewGuideLine();
        needShow = needShow || hasNewInvite();
        needShow = needShow || hasSettingBadge();
        needShow = needShow || hasNewBadgeNotify();

        return needShow;
    }

    public boolean hasSettingBadge() {
        return AppKeyValueStore.getBoolean(kSettingBadge, false);
    }

    /**
     * A null listener routes the result to this wrapper's own dialog and badge handling.
     */
    public void checkUpdate(LifecycleOwner owner, CheckUpdateManager.OnCheckUpdateListener listener) {
        updateManager.checkVersion(owner);
        updateManager.setListener(listener != null ? listener : this);
    }

    public void clearInviteBadge() {
        AppKeyValueStore.putBoolean("invite_friend_new", false);
        Event event = new Event(EventType.kAppUpdateStatus);
        EventBus.getDefault().post(event);
    }

    public void clearSettingBadge() {
        AppKeyValueStore.putBoolean(kSettingBadge, false);
        Event event = new Event(EventType.kAppUpdateStatus);
        EventBus.getDefault().post(event);
    }

    /**
     * Play-channel builds defer to the store; otherwise a download already in progress makes the
     * call a no-op.
     */
    public void downloadAndInstall(final Activity activity, final String link) {
        if (BaseApp.isGooglePlayChannel()) {
            AndroidPlatformUtil.openAppMarket(activity, activity.getPackageName());
            return;
        }

        if (isDownloading()) {
            return;
        }

        String apkPath = buildApkPath();
        File file = new File(apkPath);
        // A previously downloaded file that still verifies is installed directly; a file that
        // fails verification is deleted before downloading again to the same path.
        if (file.exists() && matchesInstalledApp(file)) {
            sendInstallMessage();
        } else {
            if (file.exists()) {
                file.delete();
            }
            HttpEngine engine = HttpEngine.getInstance(BaseApp.getApplication());
            downloadTask = new DownloadTask(link, engine, apkPath,
                    null, false, false, this);
            downloadTask.setProgressListener(this);
            downloadTask.execute();

            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.download_started);
        }
    }

    @Override
    public void onAlertDlgClicked(boolean ok) {
        if (ok && null != versionData) {
            downloadAndInstall(BaseApp.currentActivity, versionData.link);
        }
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        // Clearing the task first lets isDownloading return false, so a failed download can be
        // retried.
        downloadTask = null;

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.download_finished);
            sendInstallMessage();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errMsg());
        }
    }

    public boolean isDownloading() {
        return null != downloadTask;
    }

    public void markInviteNew() {
        if (BaseApp.isParentBuild()) {
            return;
        }

        // Sets the invite dot only the first time. Once the key exists, even as false after
        // clearing, the dot is not raised again.
        if (!AppKeyValueStore.contains("invite_friend_new")) {
            AppKeyValueStore.putBoolean("invite_friend_new", true);
            Event event = new Event(EventType.kAppUpdateStatus);
            EventBus.getDefault().post(event);
        }
    }

    public void showUpdateAlert(Activity activity, CheckUpdateManager.VersionData vdata, SDAlertDlg.SDAlertDlgClickListener listener) {
        if (activity == null) {
            return;
        }
        SDAlertDlg.show("Version " + vdata.version, vdata.details, activity, listener);
    }
}
