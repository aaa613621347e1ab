/*
 * Turns account API paths into full URLs and runs them through PostTask or UploadTask, returning
 * the started task so callers can keep it. A relative path gets https, DispatchCenter's first host
 * and its API path in front; an absolute http or https URL passes through unchanged. Context and
 * resources come from the app-wide ContextUtil.
 */
package com.obvalia.account.helper;

import android.content.Context;
import android.content.res.Resources;

import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.network.tasks.PostTask;
import com.obvalia.network.tasks.UploadTask;
import com.obvalia.utils.ContextUtil;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Sends the account requests to the app's API server (the first host DispatchCenter holds, under its
 * API path), with the shared HTTP engine.
 */
public class AccountTaskHelperImpl implements AccountTaskHelper {

    @Override
    public HttpTask request(String suffix, JSONObject params, HttpTask.Listener listener) {
        return new PostTask(url(suffix), null, params, listener).execute();
    }

    @Override
    public HttpTask requestWithFiles(String suffix, Collection<HttpEngine.UploadFile> files, JSONObject params,
                                     HttpTask.Listener listener) {
        return new UploadTask(url(suffix), null, files, params, listener)
                .execute();
    }

    private static String url(String suffix) {
        if (suffix.startsWith("https://") || suffix.startsWith("http://")) {
            return suffix;
        }
        return "https://" + DispatchCenter.getFirstHost() + DispatchCenter.apiPath + suffix;
    }

    @Override
    public String getCustomUrlPath(AccountUrlSuffix suffix) {
        // Every endpoint keeps its built-in path in this app.
        return null;
    }

    @Override
    public Context getContext() {
        return ContextUtil.getContext();
    }

    @Override
    public Resources getResources() {
        return getContext().getResources();
    }
}
