/*
 * Listener that is told, by user id, when that teacher's cached flag data changes.
 */
package cn.weldalor.im.chat.utils

interface ExcellentTeacherDataUpdate {
  fun onExcellentTeacherDataUpdate(userId: Long)
}
