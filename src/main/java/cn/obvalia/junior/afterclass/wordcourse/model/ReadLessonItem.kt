package cn.obvalia.junior.afterclass.wordcourse.model

import com.obvalia.account.image.MemberInfo
import com.rendavel.rating.model.VideoStatus

/**
 * One lesson of a reading course ("/order/student/readlessoninfo/get"); stamp is in seconds.
 */
data class ReadLessonItem(
    val stuid: Long = 0L,
    val teaid: Long = 0L,
    val grade: String = "",
    val lessonid: Long = 0L,
    val orderid: Long = 0L,
    val roomid: Long = 0L,
    val stamp: Long = 0L,
    val kid: Long = 0L,
    val videostatus: VideoStatus = VideoStatus.kNon,
    val coursetitle: String? = null,
    val isaudition: Boolean = false,
    val isantiforget: Boolean = false,
    val readrefurl: String? = null,
    val readRecordCount: ReadRecordCount? = null,
    val teacherInfo: MemberInfo? = null,
)
