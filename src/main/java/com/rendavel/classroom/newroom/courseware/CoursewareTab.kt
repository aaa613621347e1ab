/*
 * Names the two tabs the courseware picker can show: recent items and groups.
 */
package com.rendavel.classroom.newroom.courseware

enum class CoursewareTab {
    RECENT,
    GROUPS,
}
