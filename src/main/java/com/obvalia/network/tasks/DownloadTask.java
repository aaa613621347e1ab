/*
 * Downloads url into fileName through HttpEngine and tries backup URLs from HostSwitcher in turn
 * when an attempt fails. performRequest starts at the first backup URL when the list has one, and
 * at url otherwise. downloadWithBackup records each success or failure on the list. Progress from
 * the engine is reposted to the main thread before it reaches the caller's ProgressListener.
 */
package com.obvalia.network.tasks;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.hostswitcher.HostSwitcher;
import com.obvalia.network.interfaces.BackupUrlList;

import org.json.JSONObject;

public class DownloadTask extends HttpTask {
  /**
   * Built with the main Looper, so progress callbacks run on the main thread whatever thread
   * performs the request.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean allowBreakpoint;
  private boolean allowResume;
  private boolean checkMd5;
  private ProgressListener progressListener;
  private int pageSize = 200;
  public final String fileName;

  /**
   * Returns the result of the last URL tried. On failure it moves to the list's next URL and
   * recurses, but it stops when the list has no next URL, the next URL is empty, or it equals the
   * URL that just failed.
   */
  private HttpEngine.Result downloadWithBackup(String url, BackupUrlList backupUrls, ProgressListener listener) {
    HttpEngine.Result result = engine.download(url, fileName, body, checkMd5, allowBreakpoint, allowResume, listener,
      pageSize);
    if (!result.success) {
      backupUrls.markFailed(url, result.error());
      if (backupUrls.hasNext()) {
        String nextUrl = backupUrls.next();
        if (!TextUtils.isEmpty(nextUrl) && !TextUtils.equals(nextUrl, url)) {
          result = downloadWithBackup(nextUrl, backupUrls, listener);
        }
      }
    } else {
      backupUrls.markSucceeded(url);
    }
    return result;
  }

  public DownloadTask(String url, HttpEngine engine, String fileName, Listener listener,
                      boolean allowResume) {
    this(url, engine, fileName, listener);
    this.allowResume = allowResume;
    // This is set after the chained constructor, which turns caching off, so this constructor
    // alone enables it.
    this.cacheable = true;
  }

  public DownloadTask(String url, HttpEngine engine, String fileName, JSONObject body,
                      boolean checkMd5, boolean allowBreakpoint, Listener listener) {
    super(url, engine, body, listener);
    this.threadPoolSize = -20;
    this.cacheable = false;
    this.fileName = fileName;
    this.checkMd5 = checkMd5;
    this.allowBreakpoint = allowBreakpoint;
  }

  public DownloadTask(String url, HttpEngine engine, String fileName, Listener listener) {
    this(url, engine, fileName, null, false, false, listener);
  }

  @Override
  protected void performRequest() {
    ProgressListener listener = null;
    // The wrapper exists only if a listener was set before the request began. It reads the field
    // again on the main thread, so clearing the listener later drops pending updates.
    if (this.progressListener != null) {
      listener = new ProgressListener() {
        @Override
        public void onProgress(final int progress, final int total) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (progressListener != null) {
                progressListener.onProgress(progress, total);
              }
            }
          });
        }
      };
    }
    BackupUrlList backupUrls = HostSwitcher.getInstance().getBackupUrls(url);
    result = downloadWithBackup(backupUrls.hasNext() ? backupUrls.next() : url, backupUrls,  listener);
  }

  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public interface ProgressListener {
    void onProgress(int i, int i2);
  }
}
