/*
 * Uploads files with a JSON body to url through HttpEngine and falls back to other hosts from
 * UploadSwitcher when the attempt fails. A url that already starts with http: or https: is sent
 * once, with no fallback. Otherwise the strategy's mode picks the fallback. Mode 2 sweeps the
 * whole backup list in order with a fixed timeout of 60. Any other mode follows the list's next
 * URL and doubles the timeout on each attempt.
 */
package com.obvalia.network.tasks;

import android.text.TextUtils;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.hostswitcher.HostStrategy;
import com.obvalia.network.hostswitcher.UploadSwitcher;
import com.obvalia.network.interfaces.BackupUrlList;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class UploadTask extends HttpTask {
  private final Collection files;
  private int nextTimeout;
  private final HostStrategy strategy;
  private boolean switchHosts = true;
  private HttpEngine.Result lastResult;

  @Override
  protected void performRequest() {
    BackupUrlList backupUrls = UploadSwitcher.getInstance().getBackupUrls(url);
    result = uploadWithRetry(url, backupUrls);
  }

  public UploadTask(String url, HttpEngine engine, Collection files, JSONObject params,
                    Listener listener) {
    super(url, engine, params, listener);
    this.files = files;
    this.body = params;
    this.strategy = UploadSwitcher.getInstance().getStrategy();
    this.nextTimeout = this.strategy.getTimeout();
    if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
      this.switchHosts = false;
    }
  }

  /**
   * Uploads to the URLs first to last, each with timeout 60, and stops at the first that
   * succeeds. lastResult ends as that URL's result.
   */
  private void uploadToBackupUrl(int urlIndex, ArrayList<String> backupUrls,
                                 BackupUrlList backupUrlList) {
    String backUrl = backupUrls.get(urlIndex);
    // Recursion continues while n > urlIndex. With three URLs, failures at indexes 0 and 1 move
    // on, and a failure at index 2 ends the sweep.
    int n = backupUrls.size() - 1;

    int index = urlIndex + 1;

    // 执行当前URL的上传
    HttpEngine.Result result = engine.upload(backUrl, this.files, this.body, 60);

    if (!result.success) {
      // 上传失败，记录失败
      backupUrlList.markFailed(result.url, result.error());
      // 判断是否还有下一个URL可以尝试
      if (n > urlIndex) {
        uploadToBackupUrl(index, backupUrls, backupUrlList);
      }
    } else {
      backupUrlList.markSucceeded(result.url);
      // 需要保存成功的结果以便返回
      this.lastResult = result;
    }
  }

  /**
   * Returns the current timeout and doubles the stored one, so a strategy timeout of 10 gives 10,
   * 20 and 40 for successive attempts.
   */
  private int nextTimeout() {
    int res = this.nextTimeout;
    this.nextTimeout = this.nextTimeout * 2;
    return res;
  }

  private HttpEngine.Result tryAllBackups(String url, BackupUrlList backupUrlList) {
    ArrayList<String> backupUrls = backupUrlList.getUrls();
    if (backupUrls != null && !backupUrls.isEmpty()) {
      uploadToBackupUrl(0, backupUrls, backupUrlList);

      // Only a successful backup upload sets lastResult.
      return lastResult;
    }
    return null;

  }

  private HttpEngine.Result uploadWithRetry(String url, BackupUrlList backupUrls) {
    HttpEngine.Result result = engine.upload(url, this.files, this.body, nextTimeout());
    if (!result.success) {
      if (this.switchHosts) {
        backupUrls.markTried(result.url);
        backupUrls.markFailed(result.url, result.error());
        if (this.strategy.getMode() == 2) {
          HttpEngine.Result backupResult = tryAllBackups(result.url, backupUrls);
          // When no backup succeeds, the primary URL's failed result is returned.
          if (backupResult != null) {
            return backupResult;
          }
          return result;
        }
        if (backupUrls.hasNext()) {
          String nextUrl = backupUrls.next();
          // The next URL is compared with the URL the engine reported for the failed attempt. An
          // empty or identical URL ends the chain with the current failure.
          if (!TextUtils.isEmpty(nextUrl) && !TextUtils.equals(nextUrl, result.url)) {
            result = uploadWithRetry(nextUrl, backupUrls);
          }
        }
      }
      return result;
    }
    backupUrls.markSucceeded(result.url);
    return result;
  }
}
