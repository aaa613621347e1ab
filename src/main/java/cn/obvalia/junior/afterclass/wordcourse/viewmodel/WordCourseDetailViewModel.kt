/*
 * Loads the detail list for one word lesson by posting lessonId to the word-lesson endpoint. Each
 * returned JSON object becomes a WordLessonItem carrying two optional count blocks: word record
 * counts and anti-forget counts. Teachers from the response extension are cached by uid in
 * teacherMap, and the first one is published through teacherInfo. parseItem attaches a teacher
 * only if the map already holds that teaid when the item is parsed, so the extension must be
 * handled first for items to carry one.
 */
package cn.obvalia.junior.afterclass.wordcourse.viewmodel

import cn.obvalia.junior.afterclass.wordcourse.model.AntiForgetCount
import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem
import cn.obvalia.junior.afterclass.wordcourse.model.WordRecordCount
import com.rendavel.rating.model.VideoStatus
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class WordCourseDetailViewModel : DataListViewModel<WordLessonItem>() {

    /**
     * Sent as lessonid by getPostData, so it must be set before a load. Otherwise 0 is posted.
     */
    var lessonId: Long = 0L

    private val _teacherInfo = MutableStateFlow<MemberInfo?>(null)
    val teacherInfo: StateFlow<MemberInfo?> = _teacherInfo.asStateFlow()

    /**
     * Maps uid to teacher and is written only by parseExtension. A repeated uid replaces the
     * earlier record.
     */
    private val teacherMap = mutableMapOf<Long, MemberInfo>()

    override fun parseItem(item: JSONObject?): WordLessonItem? {
        // A null element yields null instead of an item.
        item ?: return null
        // 解析单词统计 JSON 并转为 WordRecordCount（空安全）
        val recordObj = item.optJSONObject("word_record_count")
        // A present but empty object still produces a WordRecordCount with every field at 0. Only
        // an absent key gives null.
        val wordRecordCount = recordObj?.let {
            WordRecordCount(
                total_count = it.optInt("total_count", 0),
                mastered_count = it.optInt("mastered_count", 0),
                familiar_count = it.optInt("familiar_count", 0),
                new_count = it.optInt("new_count", 0),
                learned_rate = it.optInt("learned_rate", 0),
                cumulative_learned_count = it.optInt("cumulative_learned_count", 0)
            )
        }

        // 解析反遗忘统计 JSON 并转为 AntiForgetCount（空安全）
        val antiForgetObj = item.optJSONObject("anti_forget_count")
        // The same rule applies here: an absent anti_forget_count gives null, and formatWordStats
        // shows its no-data text for that.
        val antiForgetCount = antiForgetObj?.let {
            AntiForgetCount(
                total_count = it.optInt("total_count", 0),
                unreviewed_count = it.optInt("unreviewed_count", 0),
                familiar_count = it.optInt("familiar_count", 0),
                wrong_count = it.optInt("wrong_count", 0),
                reviewed_count = it.optInt("reviewed_count", 0),
                review_mastery_rate = it.optInt("review_mastery_rate", 0)
            )
        }
        // Missing numbers default to 0, flags to false and strings to empty. A teaid with no
        // cached teacher leaves teacherInfo null.
        return WordLessonItem(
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
            wordrefurl = item.optString("wordrefurl"),
            word_report_url = item.optString("word_report_url"),
            word_record_count = wordRecordCount,
            anti_forget_count = antiForgetCount,
            teacherInfo = teacherMap[item.optLong("teaid")]
        )
    }

    override fun getPostData(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("lessonid", lessonId)
        return jsonObject
    }

    override fun getSuffixUrl(): String {
        return "/order/student/wordlessoninfo/get"
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.optJSONArray("teacherinfo")?.forEach {
            // Each array element is cast to JSONObject, so an element that is not an object
            // throws.
            val teacher = MemberInfo().parseJson(it as JSONObject)
            // Only the first teacher parsed is published. Later ones go into the map only.
            if (_teacherInfo.value == null) {
                _teacherInfo.value = teacher
            }
            teacherMap[teacher.uid()] = teacher
        }
    }

}
