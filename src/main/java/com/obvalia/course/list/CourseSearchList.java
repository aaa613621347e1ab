/*
 * Keyword search over courses. setKey with a non-empty key stores it and refreshes. An empty or
 * null key clears the items and notifies listeners without querying. Items are parsed the same way
 * as in CourseList: owner MemberInfo and Course.Duration from the extension block are attached to
 * each Course by owner id, and the result passes through CourseFilter. handleOutSideQueryResult
 * loads a response fetched elsewhere in place of the current items.
 */
package com.obvalia.course.list;

import android.text.TextUtils;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.utils.CourseFilter;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程搜索列表
 */
public class CourseSearchList extends QueryList<Course> {

    private String key;
    private final HashMap membersById = new HashMap();
    private final HashMap durationsById = new HashMap();

    @Override
    protected Course parseItem(JSONObject itemJSON) {
        Course item = new Course().parse(itemJSON);

        item.setOwner((MemberInfo) membersById.get(item.getOwnerId()));
        item.setDuration((Course.Duration) durationsById.get(item.getOwnerId()));

        return CourseFilter.INSTANCE.filterKidCourse(item);
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        // Before the first non-empty setKey the key is null, and the request carries no key field.
        if (key != null) {
            postData.put("key", key);
        }
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/search";
    }

    public void setKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            this.key = key;
            this.refresh();
        } else {
            // Clearing leaves the previously stored key in place, so a later refresh would search
            // for it again.
            this.items.clear();
            notifyListUpdate();
        }
    }

    public void handleOutSideQueryResult(JSONObject jsonObject) {
        // The items are cleared first so the external response replaces the current contents
        // instead of adding to them.
        this.items.clear();
        this.handleQuerySuccResult(jsonObject);
    }

    @Override
    protected void parseExtension(JSONObject extJson) {
        JSONArray users = extJson.optJSONArray("users");
        // As in CourseList, these maps accumulate across responses and overwrite entries by id.
        if (null != users && users.length() > 0) {
            for (int i = 0; i < users.length(); i++) {
                MemberInfo info = new MemberInfo().parseJson(users.optJSONObject(i));
                membersById.put(info.getUid(), info);
            }
        }

        JSONArray durations = extJson.optJSONArray("durs");
        if (null != durations && durations.length() > 0) {
            for (int i = 0; i < durations.length(); i++) {
                Course.Duration d = new Course.Duration().parse(durations.optJSONObject(i));
                durationsById.put(d.getOwnerId(), d);
            }
        }
    }

}
