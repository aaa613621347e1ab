/*
 * Holds the tips shown for sharing a class, and builds them from a JSONObject. parse reads every
 * field with opt* accessors, so a missing key gives an empty list, 0 or an empty string instead of
 * an exception. It then copies each JSON string array into a new list, element by element.
 */
package cn.obvalia.junior.afterclass.studydiary

import org.json.JSONObject

class ClassShareTips(
    val extra: ArrayList<String>?,
    val color: ArrayList<String>?,
    val buttontype: Int,
    val buttontext: String,
    val alerttext: ArrayList<String>,
    val alertcolortext: ArrayList<String>,
    val image: String,
    val extrainfo: String?
) {
    companion object {
        fun parse(data: JSONObject): ClassShareTips {
            val extralist: ArrayList<String> = arrayListOf()
            val colorList: ArrayList<String> = arrayListOf()
            val alerttxtList: ArrayList<String> = arrayListOf()
            val alertcolortxtList: ArrayList<String> = arrayListOf()
            val extra = data.optJSONArray("extra")
            val color = data.optJSONArray("color")
            val buttontype = data.optInt("buttontype")
            val buttontext = data.optString("buttontext")
            val alerttext = data.optJSONArray("alerttext")
            val alertcolortext = data.optJSONArray("alertcolortext")
            val image = data.optString("image")

            extra?.let {
                for (i in 0 until it.length()) {
                    // Each element is cast to String, so a number or nested object inside any of
                    // these arrays throws ClassCastException and aborts the whole parse.
                    extralist.add(it[i] as String)
                }
            }
            color?.let {
                for (i in 0 until it.length()) {
                    colorList.add(it[i] as String)
                }
            }
            alerttext?.let {
                for (i in 0 until it.length()) {
                    alerttxtList.add(it[i] as String)
                }
            }
            alertcolortext?.let {
                for (i in 0 until it.length()) {
                    alertcolortxtList.add(it[i] as String)
                }
            }
            // optString returns an empty string rather than null for a missing key, so extrainfo,
            // extra and color are never null when built by parse.
            val extrainfo = data.optString("extrainfo")
            return ClassShareTips(
                extralist, colorList, buttontype, buttontext, alerttxtList, alertcolortxtList,
                image, extrainfo
            )
        }
    }
}
