/*
 * Wraps a code and a description read from JSON. The companion parse creates an empty instance and
 * fills it through the member parse, which returns that same object.
 */
package cn.obvalia.talk.module.homepage.model

import org.json.JSONObject

class ConsumptionLevelDesc private constructor() {

    /**
     * -1 lasts only until parse runs, and a missing code key then sets 0.
     */
    var code = -1
        private set

    var desc: String? = ""
        private set

    fun parse(`object`: JSONObject): ConsumptionLevelDesc {
        code = `object`.optInt("code")
        desc = `object`.optString("desc")
        return this
    }

    companion object {

        fun parse(data: JSONObject): ConsumptionLevelDesc {
            return ConsumptionLevelDesc().parse(data)
        }
    }
}
