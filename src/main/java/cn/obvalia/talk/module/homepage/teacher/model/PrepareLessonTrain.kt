/*
 * Plain data holder with value equality for a lesson-preparation training record, including its
 * status codes, introduction text, visibility flag and mutable list of items.
 */
package cn.obvalia.talk.module.homepage.teacher.model

data class PrepareLessonTrain(
    val id: Long,
    val teaid: Long,
    val teatype: Int,
    val teascore: Int,
    val totalscore: Int,
    val ct: Long,
    val ut: Long,
    val readytrailstatus: Int,
    val traincompletestatus: Int,
    val introducetitle: String,
    val introducecontent: String,
    val isshow: Boolean,
    val items: ArrayList<PrepareLessonItem>
)
