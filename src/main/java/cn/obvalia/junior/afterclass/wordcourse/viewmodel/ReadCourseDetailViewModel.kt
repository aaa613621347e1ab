/*
 * Loads the detail list for one read lesson by posting lessonId to the read-lesson endpoint. Each
 * returned JSON object becomes a ReadLessonItem. Teachers from the response extension are cached
 * by uid, and the first one is published through teacherInfo. parseItem attaches a teacher only if
 * teacherMap already holds that teaid at the moment the item is parsed. Set lessonId before the
 * request is built, since getPostData reads it then.
 */
package cn.obvalia.junior.afterclass.wordcourse.viewmodel

import cn.obvalia.junior.afterclass.wordcourse.model.ReadLessonItem
import cn.obvalia.junior.afterclass.wordcourse.model.ReadRecordCount
import com.rendavel.rating.model.VideoStatus
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class ReadCourseDetailViewModel : DataListViewModel<ReadLessonItem>() {

    /**
     * Sent as lessonid by getPostData, and it stays 0 until a caller sets it.
     */
    var lessonId: Long = 0L

    private val _teacherInfo = MutableStateFlow<MemberInfo?>(null)
    val teacherInfo: StateFlow<MemberInfo?> = _teacherInfo.asStateFlow()

    /**
     * Maps uid to teacher and is filled by parseExtension. A repeated uid overwrites the earlier
     * entry, and nothing here clears the map.
     */
    private val teacherMap = mutableMapOf<Long, MemberInfo>()

    override fun parseItem(item: JSONObject?): ReadLessonItem? {
        // A null element yields null instead of an item.
        item ?: return null
        val recordObj = item.optJSONObject("read_record_data")
        // This stays null when read_record_data is absent, and formatReadStats then shows its
        // no-data text. A count missing inside a present object becomes 0.
        val readRecordCount = recordObj?.let {
            ReadRecordCount(
                wordCount = it.optInt("learn_word_count", 0),
                articleCount = it.optInt("article_count", 0),
                coreWordCount = it.optInt("core_word_count", 0)
            )
        }
        // Missing numbers default to 0 and flags to false, while optString gives an empty string
        // for missing text.
        return ReadLessonItem(
            stuid = item.optLong("stuid", 0L),
            teaid = item.optLong("teaid", 0L),
            grade = item.optString("grade"),
            lessonid = item.optLong("lessonid", 0L),
            orderid = item.optLong("orderid", 0L),
            roomid = item.optLong("roomid", 0L),
            stamp = item.optLong("stamp", 0L),
            kid = item.optLong("kid", 0L),
            videostatus = VideoStatus.fromValue(item.optInt("videostatus")),
            coursetitle = item.optString("coursetitle"),
            isaudition = item.optBoolean("isaudition", false),
            isantiforget = item.optBoolean("isantiforget", false),
            readrefurl = item.optString("read_ref_url"),
            readRecordCount = readRecordCount,
            teacherInfo = teacherMap[item.optLong("teaid")]
        )
    }

    override fun getPostData(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("lessonid", lessonId)
        return jsonObject
    }

    override fun getSuffixUrl(): String {
        return "/order/student/readlessoninfo/get"
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.optJSONArray("teacherinfo")?.forEach {
            // Each array element is cast to JSONObject, so an element that is not an object
            // throws.
            val teacher = MemberInfo().parseJson(it as JSONObject)
            // Only the first teacher in the array is published. Later ones go into the map only.
            if (_teacherInfo.value == null) {
                _teacherInfo.value = teacher
            }
            teacherMap[teacher.uid()] = teacher
        }
    }

}
