/*
 * Builds a lesson appointment record from JSON, reading lesson fields from ent.classroominfos and
 * caching each user in ext.users in a shared map keyed by id. The teacher property later looks up
 * teaid in that map. It only resolves after a parse that included that user.
 */
package cn.obvalia.talk.module.homepage.junior.model

import android.util.LongSparseArray
import account.user.model.MemberInfo
import account.user.rating.data.entity.RatingOwner
import org.json.JSONArray
import org.json.JSONObject

class RecentAppointment(
    val lessonid: Long,
    val secid: Long?,
    val stamp: Long,
    val kid: Long,
    val teaid: Long?,
    val coursewareid: Long,
    val reviewid: Long,
    val previewid: Long,
    val title: String,
    val reviewstatus: Int?,
    val idx: Int?,
    val ctype: Int?,
    val relatea: Int?,
    val disp: Int?,
    val ltype: Int?,
) {
    fun isAiClass(): Boolean {
        return ctype == 1
    }


    /**
     * idx 10 marks the evaluation lesson
     */
    fun isEvaluation(): Boolean {
        return idx == 10
    }

    fun isViceCourse(): Boolean {
        return ltype == 1
    }

    companion object {

        /**
         * Shared by every instance and every parse call; entries with the same id are replaced,
         * and nothing in this class removes them.
         */
        private val users = LongSparseArray<RatingOwner>()

        fun parse(jsonObject: JSONObject): RecentAppointment? {
            try {
                // A missing ent, ext or classroominfos object makes the chained call throw, which
                // the catch turns into a null result.
                val obj = jsonObject.optJSONObject("ent").optJSONObject("classroominfos")
                val array = jsonObject.optJSONObject("ext").optJSONArray("users")
                if (array != null && array.length() > 0) {
                    array.length().let {
                        for (index in 0 until it) {
                            val owner = MemberInfo().apply {
                                this.parse(array.optJSONObject(index))
                            }
                            val ratingOwner = RatingOwner(owner)
                            // A later user whose id is already present overwrites the earlier
                            // entry.
                            users.put(ratingOwner.id, ratingOwner)
                        }
                    }
                }

                // optLong and optInt return 0 for absent keys, so the nullable fields come back as
                // 0 rather than null.
                return RecentAppointment(
                    obj.optLong("lessonid"),
                    obj.optLong("secid"),
                    obj.optLong("stamp"),
                    obj.optLong("kid"),
                    obj.optLong("teaid"),
                    obj.optLong("coursewareid"),
                    obj.optLong("reviewid"),
                    obj.optLong("previewid"),
                    obj.optString("title"),
                    obj.optInt("reviewstatus"),
                    obj.optInt("idx"),
                    obj.optInt("ctype"),
                    obj.optInt("relatea"),
                    obj.optInt("disp"),
                    obj.optInt("ltype")
                )
            } catch (e: Exception) {
            }
            return null
        }
    }

    var nextlessoninfo: Nextlessoninfo? = null

    /**
     * Null when teaid is null or no parsed user had that id.
     */
    val teacher: RatingOwner?
        get() {
            teaid?.let { teaId ->
                return users.get(teaId)
            }
            return null
        }

    class Nextlessoninfo(
        val progresstitle: String,
        val coursewaretitle: String,
        val background: String
    )

    /**
     * Placeholder with every number 0 and an empty title; the nullable fields are 0, not null.
     */
    constructor() : this(
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        "",
        0,
        0,
        0,
        0,
        0,
        0
    )
}
