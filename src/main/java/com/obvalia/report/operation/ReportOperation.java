/*
 * Sends a user report to the server. The reported user's id and the reason go into a JSON body,
 * which is sent to the report path through HttpTaskBuilder along with the caller's lifecycle
 * owner. The outcome is passed to an optional callback.
 */
package com.obvalia.report.operation;

import androidx.lifecycle.LifecycleOwner;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportOperation {

  public interface OnReportUserResult {
    void onReportUserSuccess();

    void onReportUserFailed(String errMsg);
  }

  public static void reportUser(
      LifecycleOwner owner, long reportUid, String reason, OnReportUserResult result) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userid", reportUid);
      jsonObject.put("reason", reason);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    new HttpTaskBuilder("/base/doorkeeper/user/report")
        .setParams(jsonObject)
        .setLifecycleOwner(owner)
        .setListener(task -> {
          // A null result callback is allowed; the outcome is then dropped without notice.
          if (task.result.success) {
            if (result != null) {
              result.onReportUserSuccess();
            }
          } else {
            if (result != null) {
              result.onReportUserFailed(task.result.errorMessage());
            }
          }
        }).execute();
  }
}
