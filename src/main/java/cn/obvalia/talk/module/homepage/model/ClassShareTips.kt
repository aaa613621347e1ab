/*
 * Builds share-prompt data from JSON: four string lists (extra, color, alerttext, alertcolortext)
 * plus button type, button text, image and extrainfo. parse first reads each key with opt getters.
 * It then copies each array that is present into a new list, one element at a time. A missing
 * array leaves its list empty rather than null, so extra and color are never null when built by
 * parse.
 */
package cn.obvalia.talk.module.homepage.model

import org.json.JSONObject

class ClassShareTips(extra: ArrayList<String>?, color: ArrayList<String>?,
                     buttontype: Int, buttontext: String,
                     alerttext: ArrayList<String>, alertcolortext: ArrayList<String>,
                     image: String, extrainfo: String?) {

    val extra: ArrayList<String>? = extra

    val color: ArrayList<String>? = color

    val buttontype: Int = buttontype

    val buttontext: String = buttontext

    val alerttext: ArrayList<String> = alerttext

    val alertcolortext: ArrayList<String> = alertcolortext

    val image: String = image

    val extrainfo: String? = extrainfo

    companion object {

        fun parse(data: JSONObject): ClassShareTips {
            val extra = ArrayList<String>()
            val color = ArrayList<String>()
            val alertText = ArrayList<String>()
            val alertColorText = ArrayList<String>()
            val jsonArray = data.optJSONArray("extra")
            val jsonArrayColor = data.optJSONArray("color")
            val buttonType = data.optInt("buttontype")
            val buttonText = data.optString("buttontext")
            val alertTextarr = data.optJSONArray("alerttext")
            val alertColortexts = data.optJSONArray("alertcolortext")
            val image = data.optString("image")
            // Each element must be a JSON string. A number or object element throws
            // ClassCastException, and parse does not catch it.
            jsonArray?.let {
                for (i in 0 until it.length()) {
                    extra.add(it[i] as String)
                }
            }
            jsonArrayColor?.let {
                for (i in 0 until it.length()) {
                    color.add(it[i] as String)
                }
            }
            alertTextarr?.let {
                for (i in 0 until it.length()) {
                    alertText.add(it[i] as String)
                }
            }
            alertColortexts?.let {
                for (i in 0 until it.length()) {
                    alertColorText.add(it[i] as String)
                }
            }
            // extrainfo is read after the lists are built. A missing key gives an empty string
            // here, not null.
            val extrainfo = data.optString("extrainfo")
            return ClassShareTips(extra, color, buttonType, buttonText, alertText, alertColorText, image, extrainfo)
        }
    }
}
