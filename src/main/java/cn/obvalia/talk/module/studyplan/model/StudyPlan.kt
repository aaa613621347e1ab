package cn.obvalia.talk.module.studyplan.model

/**
 * 学习计划
 */
data class StudyPlan(
        var Schedulestamp: Long = 0L,
        val Teaid: Long?,
        var name: String?,
        var avatar: String?,
        val Lessonschedulelist: List<StudyPlanItem>?
)
