package cn.obvalia.talk.module.studyplan.model

/**
 * 课表子项
 */
data class ScheduleItem(
        val teaid: Long?,
        var stamp: Long = 0L,
        var avatar: String?,
        var teachername: String?,
        var title: String?)
