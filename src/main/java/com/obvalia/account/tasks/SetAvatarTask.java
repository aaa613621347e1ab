/*
 * Uploads a local image as the account's avatar and refreshes local state from the reply.
 * uploadAvatar sends the token as a form parameter together with the file. On success,
 * onTaskFinish merges the returned member fields, saves, and asks the image loader to load the
 * avatar the account now reports before notifying the callback.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SetAvatarTask implements HttpTask.Listener {
    private AccountTaskCallbackBase callback;
    private final String imagePath;
    HttpTask httpTask;

    SetAvatarTask(String imagePath, AccountTaskCallbackBase callback) {
        this.imagePath = imagePath;
        this.callback = callback;
    }

    public void uploadAvatar() {
        JSONObject params = new JSONObject();

        try {
            params.put("token", AccountImpl.getImpl().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<HttpEngine.UploadFile> uploadFiles = new ArrayList<>();
        // The file at imagePath is sent under the part name "image" and is declared as image/jpeg
        // whatever its actual format.
        uploadFiles.add(new HttpEngine.UploadFile(new File(imagePath), "image", "image/jpeg"));

        httpTask = AccountImpl.getTaskHelper().requestWithFiles(AccountUrlSuffix.kSetAvatar.getUrlPath(),
                uploadFiles, params, this);
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            AccountImpl.getImpl().updateMemberInfo(objRes);
            AccountImpl.getImpl().saveToStorage();
            // Runs after updateMemberInfo, so the avatar read here reflects any avatar field in
            // the reply.
            ImageLoadUtil.INSTANCE.getInstance().loadImage(AccountImpl.getImpl().getAvatar(),null);
            if (null != callback) {
                callback.onTaskFinished(true, null);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.getErrorMessage());
            }
        }

        callback = null;
    }
}
