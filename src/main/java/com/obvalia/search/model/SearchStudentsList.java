/*
 * Keeps a student search whose server path comes from the constructor: setFilter stores the filter
 * and clears or refreshes, fillQueryBody sends it under "key", and parseItem builds UserInfo
 * entries.
 */
package com.obvalia.search.model;

import com.rendavel.profile.domain.UserInfo;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Students matching the search filter, read from the given path. An empty filter clears the list
 * without asking the server.
 */
public class SearchStudentsList extends QueryList<UserInfo> {
    private final String mUrlSuffix;
    private String mFilter = "";

    public SearchStudentsList(String urlSuffix) {
        mUrlSuffix = urlSuffix;
    }

    public void setFilter(String filter) {
        // Null counts as empty, so a null filter clears the list too.
        mFilter = filter == null ? "" : filter;
        if (mFilter.isEmpty()) {
            clear();
        } else {
            refresh();
        }
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        // The filter is sent under the name key, the same field the teacher searches use.
        body.put("key", mFilter);
    }

    @Override
    protected UserInfo parseItem(JSONObject itemJSON) {
        return itemJSON == null ? null : new UserInfo().parseJson(itemJSON);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return mUrlSuffix;
    }
}
