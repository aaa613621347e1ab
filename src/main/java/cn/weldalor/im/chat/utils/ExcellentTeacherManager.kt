/*
 * Caches teacher flag data per id and answers flag queries from that cache, returning false for
 * any id that is not loaded. updateExcellentTeacherInfo fills the cache by posting a request
 * through ImServerHelper, but only when the id has no entry. It then parses the nested response
 * and stores the flags under the uid the server returns. After storing, it notifies every
 * registered listener with that uid, so callers should register before requesting and re-read the
 * flags in the callback.
 */
package cn.weldalor.im.chat.utils

import cn.weldalor.im.util.ImServerHelper
import org.json.JSONObject

/**
 * Excellent Teacher Manager
 */
object ExcellentTeacherManager {

  /**
   * Keyed by the uid taken from the server response, which may differ from the requested id;
   * nothing here ever removes entries.
   */
  private val excellentTeacherMap = LinkedHashMap<Long, ExcellentTeacherData>()

  private fun getExcellentTeacherData(teacherId: Long): ExcellentTeacherData? {
    return excellentTeacherMap[teacherId]
  }

  private val excellentTeacherDataUpdateList = ArrayList<ExcellentTeacherDataUpdate>()

  private fun notifyExcellentTeacherDataUpdate(teacherId: Long) {
    excellentTeacherDataUpdateList.forEach {
      it.onExcellentTeacherDataUpdate(teacherId)
    }
  }

  fun addExcellentTeacherDataUpdateListener(listener: ExcellentTeacherDataUpdate) {
    excellentTeacherDataUpdateList.add(listener)
  }

  /**
   * Any id without an entry reads as false, including while its request is still pending.
   */
  fun isExcellentTeacher(teacherId: Long): Boolean {
    val excellentTeacherData = getExcellentTeacherData(teacherId)
    if (excellentTeacherData != null) {
      return excellentTeacherData.excellentTeacher
    }
    return false
  }

  fun isFullAttendanceExcellentTeacher(teacherId: Long): Boolean {
    val excellentTeacherData = getExcellentTeacherData(teacherId)
    if (excellentTeacherData != null) {
      return excellentTeacherData.isFullAttendanceExcellentTeacher
    }
    return false
  }

  fun isTopExcellentTeacher(teacherId: Long): Boolean {
    val excellentTeacherData = getExcellentTeacherData(teacherId)
    if (excellentTeacherData != null) {
      return excellentTeacherData.isTopExcellentTeacher
    }
    return false
  }

  fun removeExcellentTeacherDataUpdateListener(listener: ExcellentTeacherDataUpdate) {
    excellentTeacherDataUpdateList.remove(listener)
  }

  internal fun updateExcellentTeacherInfo(userId: Long) {
    val excellentTeacherData = getExcellentTeacherData(userId)
    // Once an entry exists the request is skipped, so this method never refreshes cached flags; a
    // failed or unparsable response stores nothing, so a later call retries.
    if (excellentTeacherData == null) {
      ImServerHelper.getInstance().startPostTaskWithoutTag(
        "/teacherapi/teachermg/official/teacher/info/get",
        JSONObject().apply {
          put("uid", userId)
        }
      ) {
        it.result.let { result ->
          if (!result.success) {
            return@startPostTaskWithoutTag
          }
          result.json?.let { json ->
            json.optJSONObject("ent")?.let { ent ->
              ent.optJSONObject("kidteacherinfo")?.let { info ->
                info.optLong("uid", 0).let { realTeacherId ->
                  if (realTeacherId > 0) {
                    // teacherId is not passed, so the stored object keeps its default of 0; the
                    // map key is the only reliable id.
                    excellentTeacherMap[realTeacherId] = ExcellentTeacherData(
                      excellentTeacher = info.optInt("excellentteacher") == 100,
                      isTopExcellentTeacher = info.optBoolean("istopbonus"),
                      isFullAttendanceExcellentTeacher = info.optBoolean("isfullattendancebonus")
                    )
                    // Listeners receive realTeacherId from the response, not the userId that was
                    // requested.
                    notifyExcellentTeacherDataUpdate(realTeacherId)
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
