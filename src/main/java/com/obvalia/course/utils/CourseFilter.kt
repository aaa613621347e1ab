package com.obvalia.course.utils

import cn.cydevex.gray.FunctionGray
import com.obvalia.course.base.Course

object CourseFilter {
    private fun filterCourseTitle(title: String): Boolean {
        return title.contains("kids")
                || title.contains("中考") ||
                title.contains("高考") ||
                title.contains("中高考")
    }

    /**
     * Returns null when FunctionGray.isEnabled("filterKidsCourse", false) is true and the title matches;
     * otherwise, including a null course, returns the input.
     */
    fun filterKidCourse(course: Course?): Course? {
        course?.let {
            if (FunctionGray.isEnabled("filterKidsCourse", false)
                && filterCourseTitle(it.title)
            ) {
                return null
            }
        }
        return course
    }
}
