/*
 * Uploads an audio file together with its length as a multipart request. On success, the reply is
 * merged into the stored member info and written to storage. sendRequest builds the JSON and the
 * file list and keeps the HttpTask. cancel uses that HttpTask directly, so cancel relies on
 * sendRequest having run first. onTaskFinish reports the outcome and clears the callback.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyAudioBriefTask implements HttpTask.Listener {
    private final String filePath;
    private final int audioLength;
    private AccountTaskCallbackBase callback;
    private HttpTask task;

    ModifyAudioBriefTask(String path, int length, AccountTaskCallbackBase callback) {
        this.filePath = path;
        this.audioLength = length;
        this.callback = callback;
    }

    public void cancel() {
        task.cancel();
    }

    public void sendRequest() {
        JSONObject json = new JSONObject();
        try {
            // The length is sent as given, under audiolength.
            json.put("audiolength", audioLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<HttpEngine.UploadFile> files = new ArrayList<>();
        // The file goes in the part named "audio" with the generic binary type
        // application/octet-stream.
        files.add(new HttpEngine.UploadFile(new File(filePath), "audio", "application/octet-stream"));

        task = AccountImpl.getTaskHelper().requestWithFiles(AccountUrlSuffix.kModifyAudioBrief.getUrlPath(),
                files,
                json,
                this);
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            // The reply is merged before saving so the stored copy includes the server's update.
            AccountImpl.getImpl().updateMemberInfo(json);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                // A success still passes the result's error message to the callback.
                callback.onTaskFinished(true, task.result.errorMessage());
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorMessage());
            }
        }
        callback = null;
    }
}
