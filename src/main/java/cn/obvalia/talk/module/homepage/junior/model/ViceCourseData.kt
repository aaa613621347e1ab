/*
 * Holds two lesson counts read from the "data" object nested under "ent". parse yields 0 for a
 * missing count, and returns null when either object is absent.
 */
package cn.obvalia.talk.module.homepage.junior.model

import org.json.JSONObject

class ViceCourseData(lessoncn:Int?,
                     remaincn: Int?
                     )
{
    val lessoncn:Int? = lessoncn
    val remaincn:Int? = remaincn

    companion object {
        fun parse(jsonObject: JSONObject): ViceCourseData? {
            try {
                val dataObject = jsonObject.optJSONObject("ent").optJSONObject("data")
                return ViceCourseData(dataObject.optInt("lessoncn"),
                            dataObject.optInt("remaincn"))
            }
            catch (e:Exception) {
                return null
            }
        }
    }
}
