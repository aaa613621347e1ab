/*
 * A member's collected courses, queried from the collect-list endpoint instead of the base course
 * list's.
 */
package com.obvalia.course.collection;

import com.obvalia.course.list.CourseList;

/**
 * 收藏的课程接口
 */
public class CollectLessonList extends CourseList {

    public CollectLessonList(long memberId) {
        super(memberId);
    }

    /**
     * Drops the row locally without a request, then notifies listeners so the adapter and empty
     * view update.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyListUpdate();
    }

    @Override
    public String getQueryUrlSuffix() {
        return "/ugc/curriculum/collectlist";
    }
}
