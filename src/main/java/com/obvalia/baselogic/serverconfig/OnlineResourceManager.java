/*
 * Keeps one shared instance that fetches a resource list and downloads each entry to a temporary
 * .part file. Only a successful download is renamed to the entry's plain name. Listeners hear
 * about a download only when its name matches a DownloadType; files under other names are still
 * stored and can be read through getResourceFile. Listeners sit in a copy-on-write set, so
 * registering or unregistering during a notification loop does not disturb the loop, which runs
 * over a snapshot.
 */
package com.obvalia.baselogic.serverconfig;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Resource files the server hands out (for example the classroom statistics config). update()
 * asks for the list (ent.list: objects with "name" and "url"), downloads each file into the app's
 * files folder under its name, and tells the listeners which resource arrived. getResourceFile
 * gives the last file downloaded for a name, or null when there is none.
 */
public class OnlineResourceManager {
    private static final String LIST_PATH = "/appconfig/resource/list";
    private static final String DIR = "online_resource";
    private static volatile OnlineResourceManager instance;

    public enum DownloadType {
        kRoomStat("roomstat");

        private final String resourceName;

        DownloadType(String resourceName) {
            this.resourceName = resourceName;
        }

        /**
         * Maps a server resource name back to its type. A name with no matching type gives null,
         * for example any name other than "roomstat".
         */
        static DownloadType of(String name) {
            for (DownloadType type : values()) {
                if (type.resourceName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public interface OnlineResourceDownloadListener {
        void onResourceDownloaded(DownloadType type);
    }

    private final CopyOnWriteArraySet<OnlineResourceDownloadListener> listeners = new CopyOnWriteArraySet<>();

    public static OnlineResourceManager getInstance() {
        // Double-checked locking: the volatile field makes the common read cheap, and the lock
        // ensures that two threads arriving together still create only one instance.
        if (instance == null) {
            synchronized (OnlineResourceManager.class) {
                if (instance == null) {
                    instance = new OnlineResourceManager();
                }
            }
        }
        return instance;
    }

    public void registerListener(OnlineResourceDownloadListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(OnlineResourceDownloadListener listener) {
        listeners.remove(listener);
    }

    private File dir() {
        return new File(BaseApp.getApplication().getFilesDir(), DIR);
    }

    /**
     * Checked on each call. A name whose download never succeeded, or whose path is a directory,
     * gives null.
     */
    public File getResourceFile(String name) {
        File file = new File(dir(), name);
        return file.isFile() ? file : null;
    }

    public void update() {
        new HttpTaskBuilder(LIST_PATH).setListener(task -> {
            if (!task.result.success || task.result.data == null) {
                return;
            }
            JSONObject ent = task.result.data.optJSONObject("ent");
            JSONArray list = ent == null ? null : ent.optJSONArray("list");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // An entry missing either its name or its url is skipped, and the remaining
                // entries still download.
                if (item != null && !item.optString("name").isEmpty() && !item.optString("url").isEmpty()) {
                    download(item.optString("name"), item.optString("url"));
                }
            }
        }).execute();
    }

    /** Downloads beside the old file and replaces it only once the download succeeded. */
    private void download(String name, String url) {
        File folder = dir();
        // If the folder is absent and cannot be created, this download is dropped without any
        // notice.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        File part = new File(folder, name + ".part");
        HttpTask.Listener listener = task -> {
            // The rename happens only after a successful download, so a failed or cut-off transfer
            // never takes the place of the previous file. On failure, or when the rename fails,
            // the .part file is deleted.
            if (task.result.isSuccess() && part.renameTo(new File(folder, name))) {
                DownloadType type = DownloadType.of(name);
                if (type != null) {
                    for (OnlineResourceDownloadListener l : listeners) {
                        l.onResourceDownloaded(type);
                    }
                }
            } else {
                part.delete();
            }
        };
        new DownloadTask(url, HttpEngine.getInstance(), part.getAbsolutePath(), listener).execute();
    }
}
