package cn.obvalia.junior.appointment.model

/**
 * What the vice-course join dialog shows: its title, message and button text, and what the button
 * does.
 */
class ViceCourseJoinDialogContent(
    val title: CharSequence,
    val content: CharSequence,
    val btnText: CharSequence,
    val function: () -> Unit,
)
