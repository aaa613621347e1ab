/*
 * Turns a JSON entry into a title plus one comma-joined string of its knowledge points.
 */
package cn.obvalia.junior.afterclass.order.model

import org.json.JSONArray
import org.json.JSONObject

data class Knowledge(
        val title: String,
        val content: String
) {
    companion object {
        /**
         * Returns null when data is null, when "knowledges" is absent, or when that array is
         * empty.
         */
        fun parse(data: JSONObject?): Knowledge? {
            if (data == null) {
                return null
            }
            val title = data.optString("title")
            val knowledges: JSONArray? = data.optJSONArray("knowledges")
            knowledges?.run {
                if (this.length() == 0) {
                    return null
                }
                // The first element starts the string and each later element is added with ", ",
                // so ["a","b","c"] becomes "a, b, c".
                val stringBuilder = StringBuilder(this.optString(0))
                val klength = length()
                for (kindex in 1 until klength) {
                    stringBuilder.append(", " + this.optString(kindex))
                }
                return Knowledge(title, stringBuilder.toString());
            }
            return null
        }
    }
}
