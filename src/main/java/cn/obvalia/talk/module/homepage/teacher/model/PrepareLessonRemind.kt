/*
 * Carries whether to show a reminder, its optional title and text, and the related ids and status.
 */
package cn.obvalia.talk.module.homepage.teacher.model

data class PrepareLessonRemind(
    val isshowremind: Boolean,
    val remindtitle: String?,
    val remindcontent: String?,
    val teaid: Long,
    val kid: Long,
    val secid: Long,
    val roomid: Long,
    val trainstatus: Int
)
