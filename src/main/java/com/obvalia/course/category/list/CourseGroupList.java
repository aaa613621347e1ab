package com.obvalia.course.category.list;

import com.obvalia.course.category.model.CourseGroup;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONObject;

/**
 * All course groups, page by page; each item is one group (type, name, description, cover).
 */
public class CourseGroupList extends QueryList<CourseGroup> {

    @Override
    protected CourseGroup parseItem(JSONObject o) {
        return new CourseGroup().parse(o);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/group/list";
    }
}
