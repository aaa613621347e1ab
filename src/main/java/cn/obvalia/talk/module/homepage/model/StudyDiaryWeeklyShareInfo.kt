/*
 * Parses weekly study-diary share data that sits under the ent key of the given object. parse
 * first collects alertcolortext into a list. It then passes the other fields through safe calls
 * with fallbacks. Any exception raised while reading makes parse return null instead of a partial
 * object.
 */
package cn.obvalia.talk.module.homepage.model

import org.json.JSONObject

class StudyDiaryWeeklyShareInfo(buttontext: String, shouleshare: Boolean, coin: Int,
                                extra: String?, color: String?, shouldreward: Boolean,
                                shouldrewardcoin: Int?, alerttext: String,
                                alertcolortext : ArrayList<String>) {

    var buttontext: String = buttontext

    val shouleshare: Boolean = shouleshare

    val coin: Int = coin

    val extra: String? = extra

    val color: String? = color

    val shouldreward: Boolean = shouldreward

    val shouldrewardcoin: Int? = shouldrewardcoin

    val alerttext: String = alerttext

    val alertcolortext = alertcolortext
    companion object {
        fun parse(jsonObject: JSONObject): StudyDiaryWeeklyShareInfo? {
            try {
                // If ent is absent, this gives null, and the next line's call on it throws. The
                // catch then returns null, so the safe calls below only ever run on a present
                // object.
                val jsonObject = jsonObject.optJSONObject("ent")
                val jsonArray = jsonObject.optJSONArray("alertcolortext")
                val alertColorTextArr = ArrayList<String>()
                jsonArray?.let { it ->
                    for (i in 0 until it.length()) {
                        // A non-string element throws ClassCastException, which the catch turns
                        // into a null result.
                        alertColorTextArr.add(it[i] as String)
                    }
                }
                // Missing booleans become false through the == true test. A missing
                // shouldrewardcoin or coin becomes 0 from optInt, so the elvis fallbacks give the
                // same value.
                return StudyDiaryWeeklyShareInfo(jsonObject?.optString("buttontext")?:"",
                        jsonObject?.optBoolean("shouleshare") == true,
                        jsonObject?.optInt("coin")?:0,
                        jsonObject?.optString("extra"),
                        jsonObject?.optString("color"),
                        jsonObject?.optBoolean("shouldreward") == true,
                        jsonObject?.optInt("shouldrewardcoin")?:0,
                        jsonObject?.optString("alerttext")?:"",
                        alertColorTextArr)
            } catch (e: Exception) {
                return null
            }

        }
    }
}
