package com.obvalia.search.model;

import cn.weldalor.im.base.Group;

import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups read from the given path: the hot groups, or the groups matching a search key.
 */
public class GroupQueryList extends QueryList<Group> {
    private final String mUrlSuffix;
    private String mQueryKey;

    public GroupQueryList(String urlSuffix) {
        mUrlSuffix = urlSuffix;
    }

    /**
     * A new key restarts the query from the first page.
     */
    public void setQueryKey(String key) {
        mQueryKey = key;
        refresh();
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        if (mQueryKey != null) {
            body.put("key", mQueryKey);
        }
    }

    @Override
    protected Group parseItem(JSONObject itemJSON) {
        if (itemJSON != null && itemJSON.has("info")) {
            return new Group().parseDetailJson(itemJSON);
        }
        return itemJSON == null ? null : new Group().parseInfoJson(itemJSON);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return mUrlSuffix;
    }
}
