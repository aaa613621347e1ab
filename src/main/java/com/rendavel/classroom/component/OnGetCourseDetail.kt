/*
 * Receives a lesson info result: ids and status, or a failure message.
 */
package com.rendavel.classroom.component

interface OnGetCourseDetail {
    fun onGetCourseDetail(lessonId: Long, roomId: Long, status: Int)

    fun onGetCourseDetailFailed(msg: String?)
}
