/*
 * The result of binding a study plan; every field is nullable, so callers must handle any of them
 * being absent.
 */
package cn.obvalia.talk.module.studyplan.model

import java.util.ArrayList

data class BindStudyPlan(
    val recommendid:Long?,
    val showreason:Boolean?,
    val showschedule:Boolean?,
    val reasonlist: ArrayList<Feedback>?,
    val scheduleinfo: RecommendationSchedule?
)
