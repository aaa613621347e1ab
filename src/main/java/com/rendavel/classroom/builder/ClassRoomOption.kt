/*
 * Mutable settings for opening a classroom: the target class id, the course type and launch flags
 * read by ClassroomActivityBuilder.
 */
package com.rendavel.classroom.builder

import com.obvalia.talk.baseservice.course.CourseType

class ClassRoomOption(var mClassId: Long, var mCourseType: CourseType) {
    var bFinishedParentActivityAfterStart: Boolean = false
    var popupHighLight: Boolean = false
    var isParent: Boolean = false
    /**
     * 课程特有参数，打开课堂时透传
     */
    var extra: String = ""
}
