package cn.obvalia.junior.appointment.studyplan.model

/**
 * Holds the extra values (install url, source, audio) handed to the next study-plan edit page,
 * which reads them over its routed ones and clears them when it closes.
 */
object StudyPlanExtraManager {
    private var extra: StudyPlanExtra? = null

    fun getExtra(): StudyPlanExtra? = extra

    fun clear() {
        extra = null
    }
}
