/*
 * Lists the buyers of one course, page by page. fillQueryBody adds the course id as "kid" and,
 * when set, a limit to the base query body. Each reply item is parsed as a MemberInfo wrapped in a
 * UserInfo.
 */
package com.obvalia.course.buy.model;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.query.QueryList;
import com.rendavel.profile.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users who bought a course, newest first, as the course screens show their avatars.
 */
public class CoursePurchaseBuyOneList extends QueryList<UserInfo> {
    private final long courseId;
    private int limit;

    public CoursePurchaseBuyOneList(long courseId) {
        this.courseId = courseId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    protected UserInfo parseItem(JSONObject itemJSON) {
        return itemJSON == null ? null : new UserInfo(new MemberInfo().parseJson(itemJSON));
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        postData.put("kid", courseId);
        // A limit of 0 (the default until setLimit) or below sends no "limit" key, so the server
        // picks the page size.
        if (limit > 0) {
            postData.put("limit", limit);
        }
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/buyer/list";
    }
}
