/*
 * Holds one lesson-preparation entry. PrepareLessonDlg uses only its readyfortrailtitle as the
 * dialog title and its readyfortrailcontent as the body text.
 */
package cn.obvalia.talk.module.homepage.teacher.model

data class PrepareLessonItem(
    val id: Long,
    val teaid: Long,
    val level: Int,
    val secid: Long,
    val trainscore: Int,
    val teascore: Int,
    val sendstatus: Int,
    val sendtime: Int,
    val ct: Long,
    val ut: Long,
    val roomid: Long,
    val trainstatus: Int,
    val levelname: String,
    val tasktitle: String,
    val tasktype: Int,
    val readytrailstatus: Int,
    val readyfortrailcontent: String,
    val readyfortrailtitle: String,
    val readytrailcompletedcn: Int,
    val readytrailcn: Int,
    val trainscoredesc: String,
    val kid: Long
)
