/*
 * Holds one unit entry with a selection flag, and parses the "items" array under "ent" then "data"
 * into a list of units.
 */
package cn.obvalia.junior.appointment.model

import org.json.JSONObject

class ViceCourseUnit(
    val rewid: Long, val kid: Long, val secid: Long, val level: Long, val title: String
) {
    /**
     * Not set by parse; every unit starts unselected.
     */
    var selected = false


    companion object {

        fun parse(jsonObject: JSONObject): ArrayList<ViceCourseUnit>? {

            val unitList = ArrayList<ViceCourseUnit>()
            // A missing "ent", "data" or "items" throws inside the try and the exception is
            // swallowed, so the result is empty or holds only the items added before the throw;
            // null is never returned.
            try {
                val data = jsonObject.optJSONObject("ent").optJSONObject("data")
                val units = data.optJSONArray("items")
                for (i in 0 until units.length()) {
                    val item = units.optJSONObject(i)
                    val rewardId = item.optLong("rewid")
                    val kid = item.optLong("kid")
                    val secid = item.optLong("secid")
                    val level = item.optLong("level")
                    val title = item.optString("title")
                    unitList.add(ViceCourseUnit(rewardId, kid, secid, level, title))
                }
            } catch (e: Exception) {
            }

            return unitList
        }
    }


}
