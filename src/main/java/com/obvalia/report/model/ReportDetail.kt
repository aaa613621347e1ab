/*
 * Builds one ReportDetail from a JSON report record, looking up its student and teacher by id in a
 * list of member infos parsed beforehand.
 */
package com.obvalia.report.model

import com.obvalia.account.image.MemberInfo
import org.json.JSONObject

data class ReportDetail(val createTime: Long,
                        val lessonId: Long,
                        val content: String ? = "",
                        val student: MemberInfo? = null,
                        val teacher: MemberInfo? = null) {

    companion object{
        /**
         * Returns null only for null data; missing numeric fields read as 0.
         */
        fun parse(data: JSONObject?, users: ArrayList<MemberInfo>): ReportDetail? {
            if (data == null) {
                return null
            }
            val ct = data.optLong("ct")
            val stuId = data.optLong("stuid")
            val teaId = data.optLong("teaid")
            val lessonId = data.optLong("lessonid")
            val content = data.optString("content")
            // The first member whose id matches wins; with no match the student stays null, and
            // the teacher likewise.
            val studentItem = users.firstOrNull { it.id() == stuId }
            val teacherItem = users.firstOrNull { it.id() == teaId }

            return ReportDetail(ct,
                    lessonId,
                    content,
                    studentItem,
                    teacherItem)
        }
    }
}
