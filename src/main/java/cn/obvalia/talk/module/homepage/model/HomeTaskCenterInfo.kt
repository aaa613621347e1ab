/*
 * Reads the task-center card fields from JSON with opt getters. Absent keys give false, 0 or an
 * empty string rather than throwing. show is the only var, so it alone can change after parsing.
 */
package cn.obvalia.talk.module.homepage.model

import org.json.JSONObject

/**
 *
 * 主页任务中心数据
 */
class HomeTaskCenterInfo(show: Boolean, desc: String, starcnt: Int,
                         buttondesc: String, jumpurl: String) {

    val desc: String = desc

    val starcnt: Int = starcnt

    val buttondesc: String = buttondesc

    val jumpurl: String = jumpurl

    var show: Boolean = show

    companion object {
        fun parse(data: JSONObject):HomeTaskCenterInfo {
            val show = data.optBoolean("show")
            val desc = data.optString("desc")
            val starcnt = data.optInt("starcnt")
            val buttondesc = data.optString("buttondesc")
            val jumpurl = data.optString("jumpurl")
            return HomeTaskCenterInfo(show, desc, starcnt, buttondesc, jumpurl)
        }
    }
}
