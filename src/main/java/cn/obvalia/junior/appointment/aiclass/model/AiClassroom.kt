package cn.obvalia.junior.appointment.aiclass.model

/**
 * One AI classroom of the list ("section", "user" and "teacher" of an item): cid is the
 * courseware, poster the cover, status the student's state in it.
 */
data class AiClassroom(
    val secId: Long,
    val cid: Long,
    val title: String,
    val courseTitle: String,
    val poster: String,
    val status: Int,
    val router: String,
    val avatar: String,
    val name: String,
) {
    /** An item without a section id stands for no classroom. */
    fun notEmpty(): Boolean = secId != 0L
}
