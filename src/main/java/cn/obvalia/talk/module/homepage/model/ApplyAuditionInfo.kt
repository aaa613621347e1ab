/*
 * Holds the state of a trial-lesson application read from one JSON object: a stage code that is
 * compared against the APPLYFLOW constants, plus sales contact, level, report, lesson, feedback
 * and homework fields. The constructor is private, so instances come only from parse. parse reads
 * every key with org.json opt getters, so missing keys give defaults instead of exceptions.
 * flowcode is the only mutable property.
 */
package cn.obvalia.talk.module.homepage.model

import org.json.JSONObject

/**
 * Stage values for flowcode. The numbering has gaps, so a numeric range test over these codes can
 * match values that are not stages.
 */
const val APPLYFLOW_APPLY_BEFORE = 1000//申请试听课前
const val APPLYFLOW_APPLY_DISPATCH = 1001//正在分配
const val APPLYFLOW_APPLY_CLASS_BEFORE = 1002//等待试听课开课
const val APPLYFLOW_APPLY_CLASS_AFTER = 1003//试听课结束
const val APPLYFLOW_APPLY_CLASS_NOT_COMPLETE = 1005//试听课无法完成
const val APPLYFLOW_APPLY_CLASS_STARTED = 1006//试听课开课中
const val APPLYFLOW_APPLY_OVER = 4004//流程结束

class ApplyAuditionInfo private constructor(
        var flowcode: Int, salePhone: String?, saleName: String?,
        levelStr: String?, isReport: Boolean?, lessonId: Long,
        aid: Long, isFeedback: Boolean?, trailFeedback: String,
        hasHomework : Boolean, homeworkUrl: String
) {

    val salephone: String? = salePhone

    val salename: String? = saleName

    val level: String? = levelStr

    val isreport: Boolean? = isReport

    val lessonid: Long = lessonId

    val aid: Long = aid

    val isfeedback:Boolean? = isFeedback

    val trailFeedback : String = trailFeedback

    val hasHomework = hasHomework

    val homeworkUrl = homeworkUrl

    companion object {
        fun parse(data: JSONObject) : ApplyAuditionInfo {
            // A missing flowcode gives 0, which matches none of the APPLYFLOW constants.
            val flowcode = data.optInt("flowcode")
            val salephone = data.optString("salephone")
            val salename = data.optString("salename")
            val level = data.optString("level")
            val isreport = data.optBoolean("isreport")
            val lessonid = data.optLong("lessonid")
            val aid = data.optLong("aid")
            val isFeedback = data.optBoolean("isfeedback")
            val trailFeedback = data.optString("trailfeedback", "")
            // hasHomework is filled from the homeworkisfinish key and is false when that key is
            // absent.
            val hasHomework = data.optBoolean("homeworkisfinish", false)
            val homeworkUrl = data.optString("homeworkurl", "")
            return ApplyAuditionInfo(flowcode, salephone, salename, level, isreport, lessonid, aid, isFeedback, trailFeedback, hasHomework, homeworkUrl)
        }
    }
}
