/*
 * Fetches course categories from a URL suffix chosen by the caller and adds a version field to
 * each request. Each parsed category goes through the shared category manager, so callers get its
 * cached instance, and a "durations" integer array in the response is kept as a separate list.
 */
package com.obvalia.course.category.list;

import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCategoryList extends QueryList<CourseCategory> {
    private final String urlSuffix;
    /**
     * Refilled by each parseExtension call, so it holds only the latest response's values.
     */
    private final ArrayList durations =  new ArrayList();
    public CourseCategoryList(String urlSuffix){
        this.urlSuffix = urlSuffix;
    }

    public ArrayList getDurations() {
        return durations;
    }

    @Override
    protected CourseCategory parseItem(JSONObject o) {
        return CourseCategoryManager.instance().addItem(new CourseCategory().parse(o));
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        body.put("version",1);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return urlSuffix;
    }

    @Override
    protected void parseExtension(JSONObject result) {
        // Cleared first so values from an earlier page or refresh never pile up; a missing array
        // leaves the list empty, and optInt stores 0 for any entry that is not a number.
        durations.clear();
        JSONArray durations = result.optJSONArray("durations");
        if (durations!=null){
            for (int i=0;i<durations.length();i++){
                this.durations.add(durations.optInt(i));
            }
        }
    }
}
