/*
 * Runs a report list query for a teacher, a student or both: the request body carries the ids, the
 * response extension supplies member infos, and each item is parsed against them. Items resolve
 * their student and teacher only if the extension was parsed before them.
 */
package com.obvalia.report.model

import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

class ReportDetailList(
    val teacherId: Long = 0,
    var studentId: Long = 0
) : QueryList<ReportDetail>() {

    /**
     * Never cleared, so infos from earlier responses stay and are matched too.
     */
    private val users = ArrayList<MemberInfo>()

    override fun parseItem(json: JSONObject?): ReportDetail? {
        return ReportDetail.parse(json, users)
    }

    override fun fillQueryBody(json: JSONObject?) {
        super.fillQueryBody(json)

        if (teacherId > 0 && null != json) {
            json.put("teaid", teacherId)
        }
        if (studentId > 0 && null != json) {
            json.put("stuid", studentId)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/comment/teacher/classteacher/list"
    }

    // Collects the user infos that items reference by student and teacher id
    override fun parseExtension(extension: JSONObject?) {
        val jsonUsers = extension?.optJSONArray("userinfos")
        if (jsonUsers != null && jsonUsers.length() > 0) {
            for (i in 0 until jsonUsers.length()) {
                val itemUser = MemberInfo().parseJson(jsonUsers.optJSONObject(i))
                users.add(itemUser)
            }
        }
    }
}
