/*
 * Holds one class style option and turns it into the "index"/"content" JSON that the set request
 * sends, leaving selected out.
 */
package cn.obvalia.junior.appointment.style_setting

import org.json.JSONObject

data class ClassStyle(
    val id: String,
    val name: String,
    var selected: Boolean
) {
    fun toJson(): JSONObject {
        val ret = JSONObject()
        ret.put("index", id)
        ret.put("content", name)

        return ret
    }
}
