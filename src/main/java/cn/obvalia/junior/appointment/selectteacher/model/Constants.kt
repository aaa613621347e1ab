/*
 * Holds shared constants: a 72-hour span in seconds and string keys for parameters and objects.
 */
package cn.obvalia.junior.appointment.selectteacher.model

class Constants {
    /**
     * Companion consts are read as Constants.NAME without an instance; 72*60*60 gives 259200
     * seconds.
     */
    companion object {
        // 72h 的秒数
        const val SEVENTY_TWO_HOUR_SECONDS = (72 * 60 * 60).toLong()

        // 参数：当前老师信息
        const val PARAM_PROFILE = "currentTeacher"

        // 参数：课程ID
        const val PARAM_COURSE_ID = "courseId"

        // 参数：原始课程ID
        const val PARAM_ORIGIN_COURSE_ID = "originkid"

        // 参数：原始课程的课节ID
        const val PARAM_ORIGIN_LESSON_ID = "originlesson"

        // 对象：K12年级
        const val K_OBJECT_K_12_GRADE = "k12grade"
    }
}
