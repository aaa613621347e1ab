/*
 * Sends a collection of crash reports with a JSON body to url through the engine's crash upload
 * call, and keeps the returned result in the inherited result field.
 */
package com.obvalia.network.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.util.Collection;

import org.json.JSONObject;

public class UploadCrashTask extends HttpTask {
  private final Collection crashReports;

  @Override protected void performRequest() {
    this.result = this.engine.uploadCrash(this.url, this.crashReports, this.body);
  }

  public UploadCrashTask(String url, HttpEngine engine, Collection crashReports,
                         JSONObject params, Listener listener) {
    super(url, engine, params, listener);
    this.crashReports = crashReports;
  }
}
