/*
 * Holds one selectable class slot with its start time and scheduled time.
 */
package cn.obvalia.talk.module.studyplan.model

data class TeacherTimeItem(var select: Boolean,  // 是否选中
                           val startstamp: Long, // 开始时间
                           var scheduleTime: Long // 上课时间
)
