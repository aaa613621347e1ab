package cn.obvalia.talk.module.studyplan.model

/**
 * 老师选择的时间
 */
data class TeacherSchedule(val Teaid: Long?, val Beginstamp: Long = 0L, var name: String?, var avatar: String?)
