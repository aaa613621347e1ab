package com.obvalia.network.largefileupload;

import android.os.Handler;
import android.os.Looper;

/**
 * One file upload that can be cancelled: [upload] runs the Uploader on the calling thread (call it
 * off the main thread) and reports to the listener on the main thread, where its callers show the
 * progress and the result; [cancel] stops it between blocks and drops reports not yet delivered.
 */
public class UploadTask {
    private final Uploader uploader;
    private volatile boolean cancelled;

    public UploadTask(UploadEngine engine, UploadedFileInfoRecordManager recordManager,
                      Uploader.OnUploadListener listener) {
        uploader = new Uploader(engine, recordManager).setListener(listener == null ? null : onMainThread(listener));
    }

    private Uploader.OnUploadListener onMainThread(Uploader.OnUploadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Uploader.OnUploadListener() {
            @Override
            public void onFailure(Exception e) {
                main.post(() -> { if (!cancelled) listener.onFailure(e); });
            }

            @Override
            public void onProgress(int total, int uploaded) {
                main.post(() -> { if (!cancelled) listener.onProgress(total, uploaded); });
            }

            @Override
            public void onSuccess(UploadResult result) {
                main.post(() -> { if (!cancelled) listener.onSuccess(result); });
            }
        };
    }

    public void upload(String filePath, String fileName, String uploadKey) {
        uploader.upload(filePath, fileName, uploadKey);
    }

    public void cancel() {
        cancelled = true;
        uploader.cancel();
    }
}
