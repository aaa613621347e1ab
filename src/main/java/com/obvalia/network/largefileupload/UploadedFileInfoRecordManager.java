/*
 * Keeps resume records for uploads, at most one per file path, and mirrors them through a
 * listener. The constructor loads the list from listener.get(). Each add or remove then writes the
 * whole list back with listener.save, as JSON of the form {"list": [...]}. The public methods
 * share one lock on the instance.
 */
package com.obvalia.network.largefileupload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadedFileInfoRecordManager {

    /**
     * One saved upload state, stored in JSON under the keys path, uploadId, bsize and index.
     */
    public static class ResumeUnit {
        public long uploadId;
        public String path;
        public int blockSize;
        public int index;
    }

    public interface FileInfoDataListener {

        void save(JSONObject data);

        JSONObject get();
    }

    /**
     * May be null, in which case records start empty and changes stay in memory only.
     */
    private final FileInfoDataListener listener;

    private final ArrayList<ResumeUnit> records = new ArrayList<>();

    public UploadedFileInfoRecordManager(FileInfoDataListener listener) {
        this.listener = listener;

        JSONArray unitList = null;
        JSONObject data = null;

        if (this.listener != null) {
            data = listener.get();
        }

        if (null != data) {
            // Missing fields read as 0 or an empty string through the opt getters.
            unitList = data.optJSONArray("list");
        }

        if (null != unitList) {
            for (int i = 0; i < unitList.length(); ++i) {
                JSONObject unitJson = unitList.optJSONObject(i);
                ResumeUnit unit = new ResumeUnit();
                unit.uploadId = unitJson.optLong("uploadId");
                unit.path = unitJson.optString("path");
                unit.blockSize = unitJson.optInt("bsize");
                unit.index = unitJson.optInt("index");
                records.add(unit);
            }
        }
    }

    /**
     * Writes the full list each time; a JSONException skips the save and leaves the listener's
     * data as it was.
     */
    private void persistRecords() {
        try {
            JSONArray unitList = new JSONArray();
            for (ResumeUnit unit : this.records) {
                JSONObject unitJson = new JSONObject();
                unitJson.put("path", unit.path);
                unitJson.put("uploadId", unit.uploadId);
                unitJson.put("bsize", unit.blockSize);
                unitJson.put("index", unit.index);
                unitList.put(unitJson);
            }

            JSONObject data = new JSONObject();
            data.put("list", unitList);

            if (null != listener) {
                listener.save(data);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Drops any record with the same path, then puts the new one at the end. The loop breaks right
     * after the removal, so the iterator is not used after the list changes.
     */
    public synchronized void addRecord(ResumeUnit record) {
        for (ResumeUnit unit : this.records) {
            if (record.path.equals(unit.path)) {
                records.remove(unit);
                break;
            }
        }

        records.add(record);
        persistRecords();
    }

    /**
     * Returns the stored object itself, so field changes made by the caller are saved only by the
     * next add or remove.
     */
    public synchronized ResumeUnit findRecord(String path) {
        for (ResumeUnit unit : this.records) {
            if (unit.path.equals(path)) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Saves only when a record was removed; an unknown path changes nothing.
     */
    public synchronized void removeRecord(String path) {
        for (ResumeUnit unit : this.records) {
            if (path.equals(unit.path)) {
                records.remove(unit);
                persistRecords();
                break;
            }
        }
    }

}
