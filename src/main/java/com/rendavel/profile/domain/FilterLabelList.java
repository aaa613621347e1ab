/*
 * Keeps the teacher filter labels as groups. They are filled first from a GBK-encoded cache file
 * in the app's internal data directory, then from the "/recommend/teacherlabels/v2" request. A
 * successful reply replaces the groups and rewrites the cache, while a failure just shows a short
 * toast. Each reply's "ulabels" is an array of arrays, and each inner array becomes one LabelGroup
 * named by its first label's group id. Both label lookups search only the group named "nation".
 */
package com.rendavel.profile.domain;

import android.text.TextUtils;

import com.obvalia.account.profile.UserLabel;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterLabelList {
    /**
     * Raw list of LabelGroup, cleared and refilled by each parseLabels; getLabelGroups hands out
     * this same list.
     */
    private final ArrayList labelGroups = new ArrayList();

    public FilterLabelList() {
        loadCache();
    }

    /**
     * The same path serves read, write and delete, so the cache holds one reply at a time.
     */
    private String getCachePath() {
        return AppStoragePaths.internalDataDir() + "UserLabelList2_";
    }

    private void onLabelsResponse(HttpTask task) {
        if (task.result.success) {
            parseLabels(task.result.data);
            saveCache(task.result.data);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMsg());
        }
    }

    private void loadCache() {
        String path = getCachePath();
        // A null result leaves the groups empty until requestLabels gets an answer.
        JSONObject jsonObject = JsonFiles.readObject(new File(path), "GBK");

        if (jsonObject == null) {
            return;
        }

        parseLabels(jsonObject);
    }

    /**
     * A null reply deletes the cache file so a later start does not reload old labels; otherwise
     * the reply overwrites it.
     */
    private void saveCache(JSONObject jsonObject) {
        if (jsonObject == null) {
            File file = new File(getCachePath());
            file.delete();
        } else {
            JsonFiles.writeObject(jsonObject, new File(getCachePath()), "GBK");
        }
    }

    /**
     * Returns the label whose getLabel() is "foreign_teacher" in the "nation" group, or null when
     * either the group or that label is missing.
     */
    public UserLabel getForeignTeacherLabel() {
        LabelGroup labelGroup = null;
        for (LabelGroup group : (ArrayList<LabelGroup>) labelGroups) {
            if ("nation".equals(group.getName())) {
                labelGroup = group;
                break;
            }
        }

        if (labelGroup != null) {
            for (UserLabel label : (ArrayList<UserLabel>) labelGroup.getLabels()) {
                if (label.getLabel().equals("foreign_teacher")) {
                    return label;
                }
            }
        }
        return null;
    }

    public void requestLabels() {
        new HttpTaskBuilder("/recommend/teacherlabels/v2")
            .setListener(this::onLabelsResponse)
            .execute();
    }

    public FilterLabelList parseLabels(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("ulabels");

        // Clearing before the loop makes each parse replace the groups rather than extend them.
        labelGroups.clear();

        for(int i = 0; i < jsonArray.length(); ++i) {
            LabelGroup group = new LabelGroup().parseLabels(jsonArray.optJSONArray(i));
            labelGroups.add(group);
        }
        return this;
    }

    /**
     * Searches only the "nation" group; an empty or null label returns false without searching,
     * e.g. hasLabel("") is false.
     */
    public boolean hasLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return false;
        }

        FilterLabelList.LabelGroup labelGroup = null;
        for (FilterLabelList.LabelGroup group : (ArrayList<FilterLabelList.LabelGroup>) labelGroups) {
            if ("nation".equals(group.getName())) {
                labelGroup = group;
                break;
            }
        }

        if (labelGroup != null) {
            for (UserLabel l : (ArrayList<UserLabel>) labelGroup.getLabels()) {
                if (l.getLabel().equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList getLabelGroups() {
        return labelGroups;
    }

    public static class LabelGroup implements Serializable {
        private ArrayList labels = new ArrayList();
        private String groupName;

        String getName() {
            return groupName;
        }

        public ArrayList getLabels() {
            return labels;
        }

        /**
         * Appends without clearing; FilterLabelList calls it on a new group each time. A null or
         * empty array leaves groupName null, so that group never matches "nation".
         */
        public LabelGroup parseLabels(JSONArray jsonArray) {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    UserLabel label = (new UserLabel()).parseJson(jsonArray.optJSONObject(i));
                    if (i == 0) {
                        groupName = label.getGroupId();
                    }
                    labels.add(label);
                }
            }

            return this;
        }
    }
}
