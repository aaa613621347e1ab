/*
 * Loads the courses of one lesson group, named by the type sent as "gtype". parseExtension copies
 * the response's side tables into fields: users, durations per owner, descriptions per user, group
 * data and an online-service member. parseItem builds each course and looks up its owner and
 * duration by owner id in those maps, so a course gets them only if its owner's entries are
 * already stored. Each course then passes through CourseFilter.INSTANCE.filterKidCourse before it
 * is returned.
 */
package com.obvalia.course.category.list;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.category.model.CourseGroup;
import com.obvalia.course.utils.CourseFilter;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonGroupLessonList extends QueryList<Course> {
    private final String groupType;
    /**
     * Keyed by member id and never cleared, so entries build up across pages, and a later page
     * replaces an earlier entry with the same id.
     */
    private final HashMap members = new HashMap();
    private final HashMap descs = new HashMap();
    private final HashMap durations = new HashMap();
    /**
     * Set only while isQueryMore() is false; otherwise it keeps its previous value, and it stays
     * null until a response carries "onlineservice".
     */
    private MemberInfo onlineServiceInfo;
    private CourseGroup group;



    public LessonGroupLessonList(String type) {
        super();
        groupType = type;
        group = new CourseGroup(type);
    }

    public CourseGroup getGroup() {
        return group;
    }

    public MemberInfo getOnlineServiceInfo() {
        return onlineServiceInfo;
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        body.put("gtype", groupType);
    }

    @Override
    protected Course parseItem(JSONObject o) {
        Course course = new Course().parse(o);
        course.setOwner((MemberInfo) members.get(course.getOwnerId()));
        // Durations are keyed by owner id, not course id, so all courses by one owner share one
        // Duration object; an owner with no entry gives null.
        course.setDuration((Course.Duration) durations.get(course.getOwnerId()));
        return CourseFilter.INSTANCE.filterKidCourse(course);
    }


    /**
     * Keys come from optLong and so are Long; uid autoboxes to Long, which lets containsKey match.
     * An unknown uid returns "" rather than null.
     */
    public String getDesc(long uid) {
        if (descs.containsKey(uid)) {
            return (String) descs.get(uid);
        }
        return "";
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/group/have";
    }

    @Override
    protected void parseExtension(JSONObject result) {
        JSONArray users = result.optJSONArray("users");

        if (users !=null && users.length()>0){
            for (int i = 0; i < users.length(); i++) {
                MemberInfo memberInfo = new MemberInfo().parseJson(users.optJSONObject(i));
                members.put(memberInfo.id(), memberInfo);
            }
        }
        JSONArray durs = result.optJSONArray("durs");
        if (durs !=null && durs.length()>0) {
            for (int i=0;i<durs.length();i++) {
                Course.Duration dur = new Course.Duration().parse(durs.optJSONObject(i));
                durations.put(dur.getOwnerId(),dur);
            }
        }
        if (!isQueryMore()) {
            JSONObject onlineService = result.optJSONObject("onlineservice");
            if (onlineService != null) {
                onlineServiceInfo = new MemberInfo().parseJson(onlineService);
            }
        }
        // The JSON is parsed into the existing CourseGroup, so an object already returned by
        // getGroup sees the new data.
        JSONObject group = result.optJSONObject("group");
        if (group != null) {
            if (this.group == null)
                this.group = new CourseGroup(groupType);
            this.group.parse(group);
        }
        JSONArray descs = result.optJSONArray("usersdescs");
        if (descs!=null && descs.length() > 0) {
            for (int i=0; i < descs.length(); i++) {
                JSONObject desc = descs.optJSONObject(i);
                if (desc!=null) {
                    // An entry without "uid" is stored under 0 by optLong, and a missing "desc"
                    // becomes "" through optString.
                    this.descs.put(desc.optLong("uid"), desc.optString("desc"));
                }
            }
        }

    }
}
