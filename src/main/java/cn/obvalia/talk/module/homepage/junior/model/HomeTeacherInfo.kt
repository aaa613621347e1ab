/*
 * Holds the homepage teacher's id, avatar URLs and sales name and phone, built only through
 * parse() from a JSON object.
 */
package cn.obvalia.talk.module.homepage.junior.model

import org.json.JSONObject

/** 首页老师信息 */
class HomeTeacherInfo private constructor(var id: Long, val avatar: String, val origavatar: String,
                                          val teasalename: String?, val teasalephone: String?){

    companion object {
        fun parse(data: JSONObject): HomeTeacherInfo? {
            try {
                return HomeTeacherInfo(data.optLong("id"), data.optString("avatar"),
                        data.optString("origavatar"),
                        data.optString("teasalename"), data.optString("teasalephone"))
            } catch (e :Exception) {
                // Any exception during construction yields null instead of propagating, so callers
                // must handle a missing teacher.
                return null
            }
        }
    }
}
