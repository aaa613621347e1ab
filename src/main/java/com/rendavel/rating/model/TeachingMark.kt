/*
 * A serializable teaching mark read from JSON. parse returns null for null input and uses
 * optString/optInt defaults for any missing field.
 */
package com.rendavel.rating.model

import org.json.JSONObject
import java.io.Serializable

data class TeachingMark(
    val mark_url: String?,
    val ischeck: Int,
    val totalscore: Int
) : Serializable {

    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): TeachingMark? {
            return json?.run {
                TeachingMark(optString("mark_url"), optInt("ischeck"), optInt("totalscore"))
            }
        }
    }

}
