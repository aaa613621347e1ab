/*
 * Deletes files under a directory tree whose last-modified time is older than a cutoff, then tells
 * an optional listener when it is done. The cutoff is fixed in the constructor as construction
 * time minus cacheTimeMs, so files are judged against when the task was created, not when it runs.
 * onBackground walks the tree recursively and onMainThread calls the listener; both are hooks
 * overridden from ThreadPool.
 */
package cn.cydevex.util.file;

import com.obvalia.network.util.ThreadPool;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.TimeUtil;

import java.io.File;

public class ClearFileTask extends ThreadPool {

    private final long threshold;
    private final long cacheTimeMs;
    private final String path;
    private OnClearFinishListener listener;

    public ClearFileTask(String path, long cacheTimeMs) {
        this.path = path;
        // Example: created at 1,000,000 ms with cacheTimeMs 60,000 gives a threshold of 940,000,
        // so a file modified at 939,999 is deleted.
        threshold = System.currentTimeMillis() - cacheTimeMs;
        this.cacheTimeMs = cacheTimeMs;
        LogEx.d("path: " + path + ", cache_time_ms: " + cacheTimeMs + ", threshold: "
                + TimeUtil.formatTime(threshold));
    }

    public void setOnClearFinishListener(OnClearFinishListener listener) {
        this.listener = listener;
    }

    private void deleteExpiredFiles(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, so the walk
        // stops there.
        if (null == children) {
            return;
        }

        for (File f : children) {
            if (f.isDirectory()) {
                deleteExpiredFiles(f);
            } else {
                // A non-positive cache time deletes every file regardless of age; directories are
                // only emptied, never removed.
                if (cacheTimeMs <= 0) {
                    f.delete();
                } else {
                    if (f.lastModified() < threshold) {
                        LogEx.d("delete expire file: " + f.getPath());
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onBackground() {
        if (null != path) {
            File dstPath = new File(path);
            deleteExpiredFiles(dstPath);
        }
    }

    @Override
    protected void onMainThread() {
        if (null != listener) {
            listener.onFinish();
        }
    }

    public interface OnClearFinishListener {
        void onFinish();
    }
}
