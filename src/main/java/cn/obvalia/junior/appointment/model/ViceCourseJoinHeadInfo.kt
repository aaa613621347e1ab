package cn.obvalia.junior.appointment.model

/**
 * The head of the vice-course join page: the course's cover, title and description.
 */
data class ViceCourseJoinHeadInfo(val cover: String, val title: String, val desc: String)
