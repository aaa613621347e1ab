package com.obvalia.account.helper;

import android.content.Context;
import android.content.res.Resources;

import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.util.Collection;

import org.json.JSONObject;

/**
 * What the account tasks need from the app: sending a request to an API path, the app context and
 * resources, and a path that replaces an endpoint's built-in one.
 */
public interface AccountTaskHelper {
    /** Posts params to the API path and returns the running task. */
    HttpTask request(String suffix, JSONObject params, HttpTask.Listener listener);

    /** Uploads the files with params to the API path and returns the running task. */
    HttpTask requestWithFiles(String suffix, Collection<HttpEngine.UploadFile> files, JSONObject params,
                              HttpTask.Listener listener);

    /** A path for this endpoint other than the built-in one, or null to keep it. */
    String getCustomUrlPath(AccountUrlSuffix suffix);

    Context getContext();

    Resources getResources();
}
