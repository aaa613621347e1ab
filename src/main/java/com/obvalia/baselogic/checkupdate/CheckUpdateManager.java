/*
 * Asks the server whether a newer app build exists and remembers the answer. checkVersion posts
 * the installed version name, a force-support flag and the CPU ABI to the version-check endpoint.
 * The reply arrives in onTaskFinish, which stores the update flag in both the key-value store and
 * the public canUpdate field, builds a VersionData when an update is offered, and hands the result
 * to the registered listener once. VersionData can also persist itself as JSON under its own key,
 * so later checks can compare a new offer against the last one.
 */
package com.obvalia.baselogic.checkupdate;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.RomUtil;
import com.obvalia.utils.Util;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateManager implements HttpTask.Listener {

    /**
     * Lazily created by getInstance; the constructor seeds canUpdate from storage, so the flag
     * survives restarts.
     */
    private static CheckUpdateManager instance = null;

    public boolean canUpdate = false;

    public static class VersionData {
        public String version;
        public String details;
        public String link;
        public String action;

        /**
         * Returns null when nothing is stored or the stored text is not valid JSON; missing keys
         * come back as empty strings because optString is used.
         */
        public static VersionData load() {
            String json = AppKeyValueStore.getString(kCanUpdateDataKey, "");
            if (!TextUtils.isEmpty(json)) {

                try {
                    JSONObject object = new JSONObject(json);
                    VersionData newData = new VersionData();
                    newData.version = object.optString("ver_name");
                    newData.details = object.optString("details");
                    newData.link = object.optString("url");
                    newData.action = object.optString("action");
                    return newData;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Writes the stored key names ver_name, details, url and action, which differ from the
         * server's ver, detail and link, so load and save must be changed together.
         */
        public void save() {
            JSONObject object = new JSONObject();
            try {
                object.put("ver_name", version);
                object.put("details", details);
                object.put("url", link);
                object.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppKeyValueStore.putString(kCanUpdateDataKey, object.toString());
        }
    }

    public static final String kCanUpdateKey = "CUM.can_update";
    public static final String kCanUpdateDataKey = "CUM.ver_data";

    private OnCheckUpdateListener listener;

    synchronized
    public static CheckUpdateManager getInstance() {
        if (null == instance) {
            instance = new CheckUpdateManager();
        }

        return instance;
    }

    private CheckUpdateManager() {
        loadCanUpdate();
    }

    private void loadCanUpdate() {
        canUpdate = AppKeyValueStore.getBoolean(kCanUpdateKey, false);
    }

    private void saveCanUpdate(boolean bUpdate) {
        canUpdate = bUpdate;
        AppKeyValueStore.putBoolean(kCanUpdateKey, bUpdate);
    }

    public void checkVersion(LifecycleOwner owner) {
        JSONObject request = new JSONObject();
        try {
            request.put("ver", Util.getVersionName(BaseApp.getApplication()));
            request.put("supportforce", true);
            request.put("abi", RomUtil.getCpuAbi());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/appconfig/version_check").setParams(request).setLifecycleOwner(owner)
                .setListener(this).execute();
    }

    public void setListener(OnCheckUpdateListener newListener) {
        listener = newListener;
    }

    public interface OnCheckUpdateListener {
        void onCheckUpdateResult(boolean isSuccess, boolean canUpData, VersionData versionData, String message);
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        // This local flag shadows the field; it stays false on a failed request, and in that case
        // the stored flag is left untouched.
        boolean canUpdate = false;
        VersionData versionData = null;
        if (result.success) {
            JSONObject jsonObject = result.data;
            canUpdate = jsonObject.optBoolean("update");
            saveCanUpdate(canUpdate);

            if (canUpdate) {
                versionData = new VersionData();
                versionData.version = jsonObject.optString("ver");
                versionData.details = jsonObject.optString("detail");
                versionData.link = jsonObject.optString("link");
                versionData.action = jsonObject.optString("action");
            }
        }

        // The listener is one-shot: it is cleared after one result, so each checkVersion call
        // needs a fresh setListener.
        if (null != listener) {
            listener.onCheckUpdateResult(result.success,
                    canUpdate, versionData, result.errMsg());
            listener = null;
        }
    }
}
