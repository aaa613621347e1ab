/*
 * Wraps the teacher-name query: setKey stores the key and picks clear or refresh, fillQueryBody
 * adds that key to every request body, and parseItem turns each item into a ServicerProfile.
 */
package com.obvalia.search.model;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teachers whose name matches the search key. An empty key clears the list without asking the
 * server.
 */
public class SearchServicerNameList extends QueryList<ServicerProfile> {
    private String mKey = "";

    public void setKey(String key) {
        // Null becomes empty, so the body never holds a null key.
        mKey = key == null ? "" : key;
        if (mKey.isEmpty()) {
            clear();
        } else {
            refresh();
        }
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        body.put("key", mKey);
    }

    @Override
    protected ServicerProfile parseItem(JSONObject itemJSON) {
        // A null item gives a null entry.
        return itemJSON == null ? null : new ServicerProfile().parseJson(itemJSON);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/account/search/teacher";
    }
}
