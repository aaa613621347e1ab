/*
 * Turns a JSON response into a list of course entries, one per object in the "majorcurriculuminfo"
 * array under "ent". Each entry's teacher profile is looked up in the "userinfos" object under
 * "ext", keyed by the teacher id as a string. Every item starts with selected set to false;
 * selected, fixedforbid and fixedforbidalert stay mutable for later state changes. Any exception
 * ends parsing early, and the items built up to that point are returned.
 */
package cn.obvalia.junior.appointment.model

import com.obvalia.account.image.MemberInfo
import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONObject

class SelectCoureContent(val curriculumtitle: String, val kid: Long, val sid: Long,
                         val totallessonnum: Long, val leftlessonnum: Long, val jumptitle: String,
                         val jumproute: String, val teaid: Long, val teacherInfo: MemberInfo?,
                         val stype: Int, val ctype: Int, var selected: Boolean, var fixedforbid: Boolean,
                         var fixedforbidalert: String) {

    companion object {

        fun parse(json: JSONObject): List<SelectCoureContent> {
            val userInfos = json.optJSONObject("ext")?.optJSONObject("userinfos")
            val courseInfos = json.optJSONObject("ent")?.optJSONArray("majorcurriculuminfo")
            val courseItems = ArrayList<SelectCoureContent>()
            try {
                // The !! throws when "ent" or its array is missing; the catch below then returns
                // an empty list.
                val infoCount = courseInfos!!.length()
                for (i in 0 until infoCount) {
                    val infoObj = courseInfos.optJSONObject(i)
                    val teaId = infoObj?.optLong("teaid") ?: 0L
                    // A teaid of 0, whether absent or explicit, skips the profile lookup and
                    // leaves teacherInfo null.
                    val memberInfo = if (teaId == 0L) {
                        null
                    } else {
                        ServicerProfile().parseJson(userInfos?.optJSONObject(teaId.toString()))
                    }

                    // A non-object array element gives teaId 0 above, so it triggers no lookup and
                    // adds no item.
                    if (null != infoObj) {
                        val curriculumtitle: String = infoObj.optString("curriculumtitle")//课节标题
                        val kid: Long = infoObj.optLong("kid")//课程
                        val sid: Long = infoObj.optLong("sid")
                        val totallessonnum: Long = infoObj.optLong("totallessonnum")//总课数
                        val leftlessonnum: Long = infoObj.optLong("leftlessonnum")//剩余课数
                        val jumptitle: String = infoObj.optString("jumptitle")
                        val jumproute: String = infoObj.optString("jumproute")//路由
                        val teaid: Long = infoObj.optLong("teaid")//老师id

                        val stype = infoObj.optInt("stype")
                        val ctype = infoObj.optInt("ctype")
                        val fixedforbid = infoObj.optBoolean("fixedforbid")
                        val fixedforbidalert = infoObj.optString("fixedforbidalert")

                        // Every parsed item starts unselected.
                        courseItems.add(SelectCoureContent(curriculumtitle, kid, sid, totallessonnum,
                                leftlessonnum, jumptitle, jumproute, teaid, memberInfo,
                                stype, ctype, false, fixedforbid, fixedforbidalert))
                    }
                }
            } catch (e: Exception) {
                // missing or malformed data: return the items parsed so far
            }
            return courseItems
        }

    }
}
