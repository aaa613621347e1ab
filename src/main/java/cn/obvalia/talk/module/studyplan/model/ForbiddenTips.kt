/*
 * Holds the marquee text, the alert text and its colour, and a flag for whether to show the alert,
 * all read from the "ent" object of a JSON response.
 */
package cn.obvalia.talk.module.studyplan.model

import org.json.JSONObject

class ForbiddenTips(
    val needshowalert:Boolean,
    // 跑马灯文案
    val textmarquee:String,
    // 弹窗文案
    val textalert:String,
    // 弹窗文案字体颜色
    val textalertcolor:String) {
    companion object{
        /**
         * Returns null when "ent" is missing or not an object: optJSONObject then gives null, and
         * the following call throws into the catch. Missing fields inside "ent" take the opt
         * defaults instead.
         */
        fun parse(jsonObject:JSONObject):ForbiddenTips?{
            return try {
                val entJo = jsonObject.optJSONObject("ent")
                val needshowalert = entJo.optBoolean("needshowalert")
                // 跑马灯文案
                val textMarquee = entJo.optString("textmarquee")
                // 弹窗文案
                val textAlert = entJo.optString("textalert")
                // 弹窗文案字体颜色
                val textAlertColor = entJo.optString("textalertcolor")
                ForbiddenTips(needshowalert,textMarquee,textAlert,textAlertColor)
            }catch (e:Exception){
                null
            }
        }
    }
}
