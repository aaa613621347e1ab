/*
 * Queries course classes from a caller-supplied URL suffix, filtered by kid, class id, price id
 * and a filter value that defaults to 1. parseExtension turns the response's users into
 * ServicerProfile objects keyed by uid, each joined with its entry from the score array. parseItem
 * then attaches to each class the profiles for its teacher ids. Those lookups can only find
 * profiles that parseExtension has already stored.
 */
package com.obvalia.course.list;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.CourseClass;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseClassList extends QueryList<CourseClass> {

    /**
     * Grows across responses: entries are added or overwritten by uid and are never removed.
     */
    private final HashMap profilesByUid = new HashMap();
    private final long kid, classId;
    private int filter;
    private long priceId;
    private final String urlSuffix;

    public CourseClassList(String urlSuffix, long kid, long classId, long priceId) {
        this.kid = kid;
        this.classId = classId;
        this.priceId = priceId;
        this.urlSuffix = urlSuffix;
        this.filter = 1;
    }

    /**
     * Replaces the contents with a single class and notifies listeners without running a query. A
     * null argument changes nothing.
     */
    public void setSingleItem(CourseClass courseClass) {
        if (courseClass != null) {
            items.clear();
            items.add(courseClass);
            this.notifyListUpdate();
        }
    }

    @Override
    protected CourseClass parseItem(JSONObject itemJSON) {
        CourseClass item = new CourseClass().parse(itemJSON);

        ArrayList scores = new ArrayList();
        // A teacher id with no stored profile adds null. The servicer list therefore keeps one
        // entry per teacher id, in order.
        for (long uid : item.getTeacherIds()) {
            scores.add((ServicerProfile) profilesByUid.get(uid));
        }
        item.setServicers(scores);
        return item;
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);

        postData.put("kid", kid);
        postData.put("clid", classId);
        postData.put("priceid", priceId);
        postData.put("filter", filter);
    }

    /**
     * Changing the price id refreshes at once. setFilter, by contrast, only affects the next
     * request built.
     */
    public void setPriceId(long priceId) {
        this.priceId = priceId;
        this.refresh();
    }

    @Override
    protected String getQueryUrlSuffix() {
        return urlSuffix;
    }

    @Override
    protected void parseExtension(JSONObject extJson) {
        super.parseExtension(extJson);

        JSONArray arrayScores = extJson.optJSONArray("userscore");
        JSONArray arrayUsers = extJson.optJSONArray("users");

        HashMap<Long, JSONObject> scores = new HashMap<>();
        if (arrayScores != null) {
            for (int i = 0; i < arrayScores.length(); i++) {
                JSONObject jsonObject = arrayScores.optJSONObject(i);
                // Keyed by uid so each user below can find its score. A later entry with the same
                // uid replaces an earlier one.
                scores.put(jsonObject.optLong("uid"), jsonObject);
            }
        }

        if (arrayUsers != null) {
            for (int i = 0; i < arrayUsers.length(); i++) {
                ServicerProfile profile = new ServicerProfile(new MemberInfo().parseJson(arrayUsers.optJSONObject(i)));
                JSONObject scoreJson = scores.get(profile.getUid());
                // parseScores is called even when the user has no score entry, so it receives null
                // in that case. The overall score is set only when an entry exists.
                profile.parseScores(scoreJson);
                if (scoreJson != null) {
                    profile.setScore((float) scoreJson.optDouble("score"));
                }
                profilesByUid.put(profile.getUid(), profile);
            }
        }
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }
}
