package cn.obvalia.junior.afterclass.model

import org.json.JSONObject

/**
 * What a shared study diary earns ("/cottage/growthdiary/share/info/get"): the coins, the invite
 * text with its coloured parts, the image to share next, and an optional ad (jumpimage, jumpimagepad,
 * jumpurl).
 */
class ShareCoinSuccessInfo(
    val coincnt: Int,
    val extra: MutableList<String>?,
    val color: MutableList<String>?,
    val image: String,
    val jumpimage: String,
    val jumpimagepad: String,
    val jumpurl: String,
) {
    companion object {
        /** Null when the reply carries no "ent". */
        @JvmStatic
        fun parse(data: JSONObject?): ShareCoinSuccessInfo? {
            val ent = data?.optJSONObject("ent") ?: return null
            fun list(key: String): MutableList<String>? = ent.optJSONArray(key)?.let { array ->
                MutableList(array.length()) { array.optString(it) }
            }
            return ShareCoinSuccessInfo(
                ent.optInt("coincnt"), list("extra"), list("color"), ent.optString("image"),
                ent.optString("jumpimage"), ent.optString("jumpimagepad"), ent.optString("jumpurl")
            )
        }
    }
}
