/*
 * Locates, checks and downloads the AR sticker bundle files for effects. getBundleDir creates the
 * bundle folder under the app's files dir whenever it is asked for and the folder is missing.
 * isBundleReady tests whether an effect's file exists there, and downloadBundle writes it to that
 * same path through a DownloadTask, reporting through an OnDownloadBundleListenerWrapper.
 * loadSticker chains the two so that a caller's Runnable runs once the file is present. The
 * manager is a single instance, created lazily.
 */
package com.rendavel.classroom.faceunity.manager;

import android.text.TextUtils;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.utils.ContextUtil;
import com.rendavel.face.entity.Effect;

import java.io.File;

/**
 * The classroom's AR sticker bundles: each effect's bundle is kept as getBundleDir() + its bundle
 * name and downloaded from the effect's url when missing.
 */
public class ARStickerManager {

    /**
     * Volatile, so a thread passing the unlocked check in getInstance never sees a half-built
     * instance.
     */
    private static volatile ARStickerManager instance;

    public static ARStickerManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // keeps two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ARStickerManager.class) {
                if (instance == null) {
                    instance = new ARStickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The folder of the bundles, with a trailing separator.
     */
    public String getBundleDir() {
        File dir = new File(ContextUtil.getContext().getFilesDir(), "ar_bundle");
        // Checked on every call, so a folder removed while the app runs is made again before the
        // next path is built.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a bundle name directly, as in getBundleDir()
        // + "x.bundle".
        return dir.getAbsolutePath() + File.separator;
    }

    public boolean isBundleReady(Effect effect) {
        // Short-circuits, so a null effect or an empty bundle name returns false before any path
        // is built.
        return effect != null && !TextUtils.isEmpty(effect.getBundleName())
                && new File(getBundleDir() + effect.getBundleName()).exists();
    }

    public void downloadBundle(final Effect effect, final OnDownloadBundleListenerWrapper listener) {
        // An invalid effect reports code -1 at once on the caller's thread, and no task is
        // started.
        if (effect == null || TextUtils.isEmpty(effect.getUrl()) || TextUtils.isEmpty(effect.getBundleName())) {
            if (listener != null) {
                listener.onDownloadFail(-1, "effect invalid");
            }
            return;
        }
        // The same path isBundleReady checks, so a successful download makes the effect ready.
        String filePath = getBundleDir() + effect.getBundleName();
        new DownloadTask(effect.getUrl(), HttpEngine.getInstance(), filePath, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (listener == null) {
                    return;
                }
                // A null result counts as failure, reported as -1 with an empty cause.
                if (task.result != null && task.result.success) {
                    listener.onDownloadSuccess();
                } else {
                    listener.onDownloadFail(task.result == null ? -1 : task.result.errorCode,
                            task.result == null ? "" : task.result.error());
                }
            }
        }).execute();
    }

    /**
     * Calls onLoaded once the effect's bundle is on the device, downloading it first when needed;
     * a failed download never calls it.
     */
    public void loadSticker(Effect effect, Runnable onLoaded) {
        // A ready bundle runs onLoaded at once on the caller's thread; otherwise it runs later
        // from the download's finish callback.
        if (isBundleReady(effect)) {
            onLoaded.run();
            return;
        }
        // Only onDownloadSuccess is overridden, so a failure lands in the wrapper's empty
        // onDownloadFail.
        downloadBundle(effect, new OnDownloadBundleListenerWrapper() {
            @Override
            public void onDownloadSuccess() {
                onLoaded.run();
            }
        });
    }

    /**
     * Both methods do nothing by default, so a subclass may override just one of them, as
     * loadSticker does.
     */
    public static class OnDownloadBundleListenerWrapper {
        public void onDownloadSuccess() {
        }

        public void onDownloadFail(int errorCode, String cause) {
        }
    }
}
