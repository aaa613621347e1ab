/*
 * Holds one audition-application record; the constructor is private, so parse() is the only way to
 * build it.
 */
package cn.obvalia.talk.module.homepage.junior.model

import org.json.JSONObject

/** 申请试听信息 */
class ApplyAuditionInfo private constructor(var flowcode: Int, val salephone: String?, val salename: String?,
                                            val level: String?, val isreport: Boolean?, val lessonid: Long, val aid: Long,
                                            val isfeedback: Boolean?, val trailFeedback: String,
                                            val hasHomework: Boolean, val homeworkUrl: String) {

    /**
     * Not taken from JSON; it stays false until a caller sets it.
     */
    var isOfficialStudent = false

    companion object {
        /**
         * Missing keys become 0 or false, and missing strings become empty strings. The key
         * homeworkisfinish feeds hasHomework, and trailfeedback feeds trailFeedback.
         */
        fun parse(data: JSONObject): ApplyAuditionInfo {
            return ApplyAuditionInfo(data.optInt("flowcode"), data.optString("salephone"),
                    data.optString("salename"), data.optString("level"),
                    data.optBoolean("isreport"), data.optLong("lessonid"), data.optLong("aid"),
                    data.optBoolean("isfeedback"), data.optString("trailfeedback", ""),
                    data.optBoolean("homeworkisfinish", false), data.optString("homeworkurl", ""))
        }
    }
}
