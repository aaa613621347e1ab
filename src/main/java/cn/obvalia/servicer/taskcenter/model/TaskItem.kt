package cn.obvalia.servicer.taskcenter.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * One recording task of the teacher's task centre: the class to record ("roomid", "lessonid",
 * "courseid", "ownerid", "coursetype"), its title and cover, and its state ("status": 1 to record,
 * 3 handed in, 4 to record again, 5 passed).
 */
class TaskItem(
    val title: String,
    val cover: String,
    val status: Int,
    val roomId: Long,
    val lessonId: Long,
    val courseId: Long,
    val ownerId: Long,
    val courseType: Int
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): TaskItem = TaskItem(
            json.optString("title"),
            json.optString("cover"),
            json.optInt("status"),
            json.optLong("roomid"),
            json.optLong("lessonid"),
            json.optLong("courseid"),
            json.optLong("ownerid"),
            json.optInt("coursetype")
        )

        @JvmStatic
        fun parse(items: JSONArray): List<TaskItem> {
            val list = ArrayList<TaskItem>()
            for (i in 0 until items.length()) {
                items.optJSONObject(i)?.let { list.add(fromJson(it)) }
            }
            return list
        }
    }
}
