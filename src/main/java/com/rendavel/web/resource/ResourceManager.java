package com.rendavel.web.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Downloads remote resources (pictures, audio) into a local cache, one file per url, and hands
 * back the local file's "file://" url. A url downloaded before is answered from the cache.
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadResourceCallback {
        void onFail(String url, int errorCode, String errMsg);

        void onSuccess(boolean fromCache, String url, String localUrl);
    }

    /**
     * A download that may be cancelled: once cancelled, its callback is no longer called.
     */
    public static final class RequestToken {
        private volatile boolean active = true;

        public boolean isActive() {
            return active;
        }
    }

    private volatile String cacheDir;

    /**
     * Sets the cache folder: cacheDir, or the app's file cache when it is null.
     */
    public static void init(Context context, String cacheDir) {
        INSTANCE.cacheDir = cacheDir;
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public static ResourceManager instance() {
        return INSTANCE;
    }

    /**
     * The cache file of url (it may not exist yet).
     */
    public File getLocalFile(String url) {
        String dir = cacheDir != null ? cacheDir : AppStoragePaths.fileCacheRootDir();
        return new File(dir, "res_" + digest(url));
    }

    public void download(String url, OnDownloadResourceCallback callback) {
        downloadResource(url, callback);
    }

    /**
     * As downloadResource; the returned token is inactive once the callback has been called or
     * the download was cancelled.
     */
    public RequestToken downloadResourceCancellable(String url, OnDownloadResourceCallback callback) {
        RequestToken token = new RequestToken();
        downloadResource(url, new OnDownloadResourceCallback() {
            @Override
            public void onFail(String u, int errorCode, String errMsg) {
                if (token.active) {
                    token.active = false;
                    callback.onFail(u, errorCode, errMsg);
                }
            }

            @Override
            public void onSuccess(boolean fromCache, String u, String localUrl) {
                if (token.active) {
                    token.active = false;
                    callback.onSuccess(fromCache, u, localUrl);
                }
            }
        });
        return token;
    }

    public void cancelDownloadResource(RequestToken token) {
        if (token != null) {
            token.active = false;
        }
    }

    /**
     * Calls back on the main thread: onSuccess with the cached file's url, or onFail with -1 and
     * the error's message.
     */
    public void downloadResource(String url, OnDownloadResourceCallback callback) {
        File file = getLocalFile(url);
        if (file.exists()) {
            callback.onSuccess(true, url, "file://" + file.getPath());
            return;
        }
        ThreadPool.getExecutor().execute(() -> {
            File tmp = new File(file.getPath() + "." + UUID.randomUUID() + ".tmp");
            file.getParentFile().mkdirs();
            try (InputStream in = HttpEngine.getInstance().fetchRemoteFile(url);
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                tmp.delete();
                mainHandler.post(() -> callback.onFail(url, -1, e.getMessage()));
                return;
            }
            if (!tmp.renameTo(file)) {
                mainHandler.post(() -> callback.onFail(url, -1, "can't save " + file));
                return;
            }
            mainHandler.post(() -> callback.onSuccess(false, url, "file://" + file.getPath()));
        });
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
