/*
 * Paged query for official courses of all types belonging to an owner (0 by default), optionally
 * capped by a limit. parseExtension fills maps of MemberInfo and Course.Duration keyed by owner
 * id. parseItem attaches both to each parsed Course and passes it through
 * CourseFilter.filterKidCourse, whose return value becomes the stored item.
 */
package com.obvalia.course.list;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.utils.CourseFilter;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseList extends QueryList<Course> {

    protected long owner;
    private int limit = 0;
    /**
     * Both maps keep entries from earlier responses; new entries overwrite old ones with the same
     * id.
     */
    private final HashMap membersById = new HashMap();
    private final HashMap durationsById = new HashMap();

    public CourseList() {
        this(0L);
    }

    public CourseList(long owner) {
        this.owner = owner;
        this.limit = 0;
    }

    @Override
    protected Course parseItem(JSONObject itemJSON) {
        Course item = new Course().parse(itemJSON);

        item.setOwner((MemberInfo) membersById.get(item.getOwnerId()));
        // The duration is looked up by the course's owner id, matching parseExtension, which keys
        // each duration by its own owner id.
        item.setDuration((Course.Duration) durationsById.get(item.getOwnerId()));

        return CourseFilter.INSTANCE.filterKidCourse(item);
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        postData.put("owner", owner);
        // These fixed values are replaced by any subclass that puts the same keys after calling
        // this method, since JSONObject.put overwrites.
        postData.put("ctype", CourseType.kAll.getValue());
        postData.put("official", 1);
        // A limit of zero or below leaves the field out of the request.
        if (limit > 0) {
            postData.put("limit", limit);
        }
    }

    @Override
    protected void fillXCHeaderInfo(JSONObject postData) {
        super.fillXCHeaderInfo(postData);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/get";
    }

    @Override
    protected void parseExtension(JSONObject extJson) {
        JSONArray users = extJson.optJSONArray("users");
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

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
