/*
 * Tracks feature-notification state for the current user. refresh loads the cached item list from
 * a per-user file into the local list, then requests "/specialoffer/getnotify"; a successful reply
 * replaces the remote list and is written back as the new cache. Each list maps an item key to a
 * long "spec" value and converts to and from a JSON object holding an "items" array. Separately, a
 * badge flag lives in AppKeyValueStore under "new_badge_notify", and setting or clearing it posts
 * a kUpdateNotifyStatus event on the default EventBus.
 */
package com.obvalia.baselogic.utils;

import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.FunctionNotifyType;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.Event;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能提醒状态
 */
public class FunctionNotify implements Serializable {
    private NotifyList localNotifyList;
    private NotifyList remoteNotifyList;

    private static class NotifyList {
        /**
         * Raw map from item key (String) to spec (a Long, as boxed by readItems).
         */
        HashMap specByKey;

        NotifyList() {
            specByKey = new HashMap();
        }

        /**
         * 从JSONObject中读取信息
         */
        void readItems(JSONObject info) {
            // Clearing first makes each read a full replacement rather than a merge. Items lacking
            // "key" are stored under "", items lacking "spec" get 0, and a repeated key keeps its
            // last value.
            specByKey.clear();
            JSONArray nArr = info.optJSONArray("items");
            if (nArr != null) {
                for (int i = 0; i < nArr.length(); ++i) {
                    JSONObject item = nArr.optJSONObject(i);
                    if (item != null) {
                        String key = item.optString("key");
                        long spec = item.optLong("spec");
                        specByKey.put(key, spec);
                    }
                }
            }
        }

        /**
         * 转化为JSONObject
         */
        public JSONObject toJson() {
            JSONObject info = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                for (Object obj : specByKey.keySet()) {
                    String key = (String) obj;
                    JSONObject item = new JSONObject();
                    item.put("key", key);
                    item.put("spec", specByKey.get(key));
                    array.put(item);
                }
                info.put("items", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
    }

    // 单例模式
    private static FunctionNotify instance = null;

    /**
     * 获取实例
     */
    public static FunctionNotify getInstance() {
        // Created lazily without synchronization; the static field keeps one instance shared by
        // all callers.
        if (null == instance) {
            instance = new FunctionNotify();
        }
        return instance;
    }

    private FunctionNotify() {
        localNotifyList = new NotifyList();
        remoteNotifyList = new NotifyList();
    }

    private String getCacheFilePath() {
        // The user id is read on each call, so after an account change the same instance reads and
        // writes a different file.
        return AppStoragePaths.internalDataDir()
                + "FunctionNotify"
                + AccountImpl.getImpl().getUserId()
                + ".dat";
    }

    /**
     * 网络请求回包的回调
     */
    private void onNotifyResponse(HttpTask task) {
        HttpEngine.Result result = task.result;
        // A failed request returns early, leaving both the remote list and the cache file as they
        // were.
        if (!result.success) {
            return;
        }
        remoteNotifyList.readItems(result.data.optJSONObject("ent"));
        saveCache(remoteNotifyList.toJson());
    }

    /**
     * 从本地载入功能提示的状态缓存
     */
    private void loadCache() {
        // When readObject returns null, the local list keeps its previous contents.
        JSONObject cache = JsonFiles.readObject(new File(getCacheFilePath()), "GBK");
        if (null == cache) {
            return;
        }
        localNotifyList.readItems(cache);
    }

    /**
     * 保存功能提示缓存到本地
     */
    private void saveCache(JSONObject data) {
        // A null argument deletes the cache file instead of writing one.
        if (null == data) {
            new File(getCacheFilePath()).delete();
            return;
        }
        JsonFiles.writeObject(data, new File(getCacheFilePath()), "GBK");
    }

    /**
     * 清除NEW徽标
     */
    public void clearBadge() {
        AppKeyValueStore.putBoolean("new_badge_notify", false);
        Event event = new Event(FunctionNotifyType.kUpdateNotifyStatus);
        EventBus bus = EventBus.getDefault();
        bus.post(event);
    }

    /**
     * 刷新功能提醒状态
     */
    public void refresh() {
        loadCache();
        new HttpTaskBuilder("/specialoffer/getnotify")
                .setListener(this::onNotifyResponse)
                .build()
                .execute();
    }

    public boolean hasNewBadge() {
        // Teacher and junior apps never report the badge, whatever value is stored.
        if (BaseApp.isTeacherApp() || BaseApp.isJuniorApp()) {
            return false;
        }
        return AppKeyValueStore.getBoolean("new_badge_notify", false);
    }

    public void markNewBadge() {
        // Only the teacher app skips setting the flag; the junior app still stores it, although
        // hasNewBadge hides it there.
        if (BaseApp.isTeacherApp()) {
            return;
        }
        AppKeyValueStore.putBoolean("new_badge_notify", true);
        Event event = new Event(FunctionNotifyType.kUpdateNotifyStatus);
        EventBus bus = EventBus.getDefault();
        bus.post(event);
    }
}
