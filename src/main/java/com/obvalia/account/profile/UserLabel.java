/*
 * Holds one user label parsed from JSON. The getters turn a null field into an empty string, so
 * they return non-null even before parseJson runs.
 */
package com.obvalia.account.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class UserLabel implements Serializable {
    private String name;
    private String group;
    private String groupId;
    private String label;

    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }

    public String getGroup() {
        return group == null ? "" : group;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Expects a non-null object; parseUserLabels skips null entries before calling this. Missing
     * keys become empty strings.
     */
    public UserLabel parseJson(JSONObject jObj) {
        name = jObj.optString("name");
        label = jObj.optString("label");
        group = jObj.optString("group");
        groupId = jObj.optString("group_id");
        return this;
    }
}
