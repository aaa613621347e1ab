/*
 * Fetches pages of ratings from /comment/list for one user id, optionally limited to one course,
 * and gives each parsed page to XCQueryList through onQueryResult. A refresh asks from offset 0. A
 * later load asks from the current item count, so the offset follows what is already held.
 */
package com.rendavel.rating.student.model;

import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ratings a user received, newest first, a page at a time; optionally of one course only.
 */
public class RatingQueryList extends XCQueryList<Rating> {
    private final long userId;
    private long courseId;
    /**
     * Page size sent as "limit": 20 unless setLimit changes it before a query.
     */
    private int limit = 20;

    public RatingQueryList(long userId) {
        this.userId = userId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    @Override
    protected void query(boolean isRefresh, int token) {
        HttpTaskBuilder builder = new HttpTaskBuilder("/comment/list")
                .addParam("uid", userId)
                .addParam("offset", isRefresh ? 0 : itemCount())
                .addParam("limit", limit);
        // A course id of 0 or less sends no "kid", so ratings of all courses are listed.
        if (courseId > 0) {
            builder.addParam("kid", courseId);
        }
        builder.setListener(task -> {
            if (!task.result.success) {
                // A failed request passes the previous hasMore() value and the server's message,
                // so the list keeps its paging state.
                onQueryResult(token, isRefresh, false, null, hasMore(), task.result.errMsg());
                return;
            }
            JSONObject ent = task.result.data.optJSONObject("ent");
            JSONArray array = ent == null ? null : ent.optJSONArray("items");
            ArrayList<Rating> page = new ArrayList<>();
            // A missing "ent" or "items" gives an empty page; entries that are not objects are
            // skipped.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    page.add(new Rating().parse(item));
                }
            }
            // hasMore follows the "more" flag, and is false when "ent" is absent.
            onQueryResult(token, isRefresh, true, page, ent != null && ent.optBoolean("more"), null);
        }).execute();
    }
}
