package cn.obvalia.talk.module.studyplan.model

/**
 * 课表子项
 */
data class StudyPlanItem(val Holddesc: String?,
                         val Tododesc: String?,
                         val Todoroute: String?,
                         var Holdstamp: Long = 0L)
