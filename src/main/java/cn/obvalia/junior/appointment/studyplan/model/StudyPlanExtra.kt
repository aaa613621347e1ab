package cn.obvalia.junior.appointment.studyplan.model

data class StudyPlanExtra (
    val installurl: String?,
    val source: Int,
    val audio: String?)
