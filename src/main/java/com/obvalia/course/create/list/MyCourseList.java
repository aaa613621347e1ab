/*
 * Keeps one process-wide list of the courses owned by the signed-in user, queried from
 * "/ugc/curriculum/get" with owner, course-type and official filters. On first use it replays a
 * JSON response cached on disk through the base result handler, so items exist before any network
 * reply arrives. Each first-page success overwrites that per-user cache file. Course owners come
 * from the "users" array in the response extension: parseExtension fills memberInfos, and
 * parseItem looks owners up there.
 */
package com.obvalia.course.create.list;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseList extends QueryList<Course> {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed list.
     */
    private static volatile MyCourseList instance = null;

    /**
     * Maps a boxed user id to that member's info. A repeated uid overwrites the earlier entry, and
     * entries are kept across queries.
     */
    private final HashMap memberInfos = new HashMap();

    private MyCourseList() {
        this.loadCache();
    }

    /**
     * The first caller constructs the list, which reads the cache file synchronously on that
     * caller's thread.
     */
    public static MyCourseList getInstance() {
        if(instance == null) {
            synchronized(MyCourseList.class) {
                if(instance == null) {
                    instance = new MyCourseList();
                }
            }
        }

        return instance;
    }

    private String getCachePath() {
        // The current user id is read on every call, so each account reads and writes its own
        // cache file.
        return AppStoragePaths.internalDataDir() + "CourseList_" + AccountImpl.getImpl().getUserId();
    }

    private void loadCache() {
        String filePath = this.getCachePath();
        File cacheFile = new File(filePath);
        // GBK must match the charset used in saveCache, or the cached text will not read back the
        // same.
        JSONObject object = JsonFiles.readObject(cacheFile, "GBK");
        if(object != null) {
            // Calls the base handler rather than this class's override, so loading the cache does
            // not write it straight back to disk.
            super.handleQuerySuccResult(object);
        }
    }

    private void saveCache(JSONObject response) {
        if(response == null) {
            // A null response removes the cache file instead of writing one.
            new File(this.getCachePath()).delete();
            return;
        }

        JsonFiles.writeObject(response, new File(this.getCachePath()), "GBK");
    }

    @Override
    protected void parseExtension(JSONObject extension) {
        JSONArray users = extension.optJSONArray("users");
        if(users != null && users.length() > 0) {
            for(int i = 0; i < users.length(); ++i) {
                MemberInfo info = (new MemberInfo()).parseJson(users.optJSONObject(i));
                this.memberInfos.put(Long.valueOf(info.getUid()), info);
            }
        }

    }


    @Override
    protected Course parseItem(JSONObject itemJSON) {
        Course course = (new Course()).parse(itemJSON);
        // If the owner's uid never appeared in "users", get returns null and the course's owner is
        // set to null.
        MemberInfo memberInfo = (MemberInfo)this.memberInfos.get(Long.valueOf(course.getOwnerId()));
        course.setOwner(memberInfo);
        return course;
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        body.put("owner", AccountImpl.getImpl().getUserId());
        body.put("ctype", CourseType.kAll.getValue());
        body.put("official",1);
    }

    @Override
    protected void handleQuerySuccResult(JSONObject response) {
        super.handleQuerySuccResult(response);
        // Only non-paging results are saved, so the cache always holds a first page and never a
        // later one.
        if(!this.isQueryMore()) {
            this.saveCache(response);
        }

    }

    /**
     * Removes only the first course with this id. Listeners are notified even when no course
     * matched.
     */
    public void removeItem(long courseID) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getCourseId() == courseID) {
                this.items.remove(i);
                break;
            }
        }
        notifyListUpdate();
    }

    /**
     * Swaps in the new object at the first index whose id matches. If none matches, the list is
     * unchanged but listeners are still notified.
     */
    public void replaceItem(Course course) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getCourseId() == course.getCourseId()) {
                this.items.set(i, course);
                break;
            }
        }
        notifyListUpdate();
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/get";
    }
}
