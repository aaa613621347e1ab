/*
 * Holds a teacher id and three boolean flags, each defaulting to zero or false.
 */
package cn.weldalor.im.chat.utils

data class ExcellentTeacherData(
  val teacherId: Long = 0,
  val excellentTeacher: Boolean = false,
  val isTopExcellentTeacher: Boolean = false,
  val isFullAttendanceExcellentTeacher: Boolean = false
)
