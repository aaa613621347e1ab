/*
 * Builds the bookable course list from one server reply. parse reads the teacher lookup table from
 * ext and the course array from ent. It then makes one SelectCourseContent per entry, resolving
 * the entry's teacher and sub-course list as it goes.
 */
package cn.obvalia.junior.appointment.model

import com.obvalia.account.image.MemberInfo
import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONObject

/**
 * One major course the child can book (ent.majorcurriculuminfo). A K12 course (k12Grade above 0)
 * holds its subjects in subCourses.
 */
class SelectCourseContent(
    val kid: Long, val sid: Long, val courseTitle: String,
    val totalLesson: Long, val leftLesson: Long, val teacherInfo: MemberInfo?,
    val stype: Int, val ctype: Int, val k12Grade: Int,
    var fixedforbid: Boolean, var fixedforbidalert: String,
    val subCourses: List<K12SubCourse> = ArrayList()
) {

    companion object {

        /**
         * One item per object entry of ent.majorcurriculuminfo; the teacher's profile comes from
         * ext.userinfos under the teacher id. A missing array gives an empty list.
         */
        fun parse(json: JSONObject): MutableList<SelectCourseContent> {
            val userInfos = json.optJSONObject("ext")?.optJSONObject("userinfos")
            val courseInfos = json.optJSONObject("ent")?.optJSONArray("majorcurriculuminfo")
            val courseItems = ArrayList<SelectCourseContent>()
            if (courseInfos == null) {
                return courseItems
            }
            for (i in 0 until courseInfos.length()) {
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array.
                val infoObj = courseInfos.optJSONObject(i) ?: continue
                val teaId = infoObj.optLong("teaid")
                // A teacher id of 0, which optLong also returns when "teaid" is absent, leaves the
                // teacher null. Any other id, for example 42, is looked up under the key "42" in
                // userinfos.
                val memberInfo = if (teaId == 0L) {
                    null
                } else {
                    ServicerProfile().parseJson(userInfos?.optJSONObject(teaId.toString()))
                }
                val k12Grade = infoObj.optInt("k12grade")
                val subCourses = ArrayList<K12SubCourse>()
                val subIds = infoObj.optJSONArray("subids")
                if (subIds != null) {
                    for (j in 0 until subIds.length()) {
                        val sub = subIds.optJSONObject(j) ?: continue
                        // Each sub-course takes the parent entry's k12grade rather than one of its
                        // own; non-object entries in subids are skipped.
                        subCourses.add(K12SubCourse(k12Grade, sub.optLong("kid"), sub.optString("curriculumtitle")))
                    }
                }
                // Missing fields fall back to org.json defaults: 0 for the numbers, false for
                // fixedforbid, and an empty string for the title and the alert.
                courseItems.add(
                    SelectCourseContent(
                        infoObj.optLong("kid"), infoObj.optLong("sid"),
                        infoObj.optString("curriculumtitle"),
                        infoObj.optLong("totallessonnum"), infoObj.optLong("leftlessonnum"),
                        memberInfo, infoObj.optInt("stype"), infoObj.optInt("ctype"), k12Grade,
                        infoObj.optBoolean("fixedforbid"), infoObj.optString("fixedforbidalert"),
                        subCourses
                    )
                )
            }
            return courseItems
        }
    }
}
