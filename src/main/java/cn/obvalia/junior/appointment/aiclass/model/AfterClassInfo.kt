package cn.obvalia.junior.appointment.aiclass.model

/**
 * The latest finished class that has an AI after-class entrance (the page aiEntrance opens).
 */
data class AfterClassInfo(
    val secId: Long,
    val lessonId: Long,
    val kId: Long,
    val aiEntrance: String,
)
