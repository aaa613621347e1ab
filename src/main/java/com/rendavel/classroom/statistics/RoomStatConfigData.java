/*
 * Holds the list of StatisticsConfig entries that the statistics manager uses and keeps it
 * current. The constructor fills the list from the downloaded "roomstat" resource file, or from
 * the bundled asset when that file is absent or unreadable, and then registers for download
 * notices. Each later room-stat download reloads the file and notifies listeners. The list is
 * cleared and refilled rather than replaced, so a caller holding the reference from getConfigs
 * sees the new entries.
 */
package com.rendavel.classroom.statistics;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineResourceManager;
import com.obvalia.log.statistics.StatisticsConfig;
import com.obvalia.utils.file.JsonFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

public class RoomStatConfigData implements OnlineResourceManager.OnlineResourceDownloadListener {
    private final ArrayList configs = new ArrayList();
    private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    RoomStatConfigData() {
        // Fall back to the bundled config when no downloaded one is available
        if (!this.loadCachedConfig()) {
            JSONArray array = JsonFiles.readArrayFromAssets(
                    BaseApp.getApplication().getAssets(), "stat_config.json", "UTF-8");
            if (array != null) {
                this.configs.clear();
                this.configs.addAll(StatisticsConfig.parse(array));
            }
        }

        OnlineResourceManager.getInstance().registerListener(this);
    }

    private boolean loadCachedConfig() {
        File configFile = OnlineResourceManager.getInstance().getResourceFile("roomstat");
        if (configFile == null) {
            return false;
        } else {
            JSONArray configArray = JsonFiles.readArray(configFile, "UTF-8");
            if (configArray == null) {
                // A file that does not parse as a JSON array is deleted, and the constructor then
                // falls back to the bundled asset.
                configFile.delete();
                return false;
            } else {
                this.configs.clear();
                this.configs.addAll(StatisticsConfig.parse(configArray));

                // During construction no listener has been added yet, so only reloads triggered by
                // onResourceDownloaded reach listeners.
                for (RoomStatConfigData.OnStatisticsConfigUpdateListener listener :
                        (CopyOnWriteArraySet<RoomStatConfigData.OnStatisticsConfigUpdateListener>) this.listeners) {
                    listener.onConfigUpdated();
                }

                return true;
            }
        }
    }

    ArrayList getConfigs() {
        return this.configs;
    }

    void addListener(RoomStatConfigData.OnStatisticsConfigUpdateListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onResourceDownloaded(OnlineResourceManager.DownloadType type) {
        // Other download types are ignored, and a failed reload returns before clearing, leaving
        // the current list untouched.
        if (type == OnlineResourceManager.DownloadType.kRoomStat) {
            this.loadCachedConfig();
        }
    }

    public interface OnStatisticsConfigUpdateListener {
        void onConfigUpdated();
    }
}
