/*
 * Holds one rating tag parsed from JSON, where the server keys tagid, commenttype and startype map
 * to tagId, ratingType and starCount.
 */
package com.rendavel.rating.student.model

import org.json.JSONObject

data class RatingStarLabel(
    //评价标签Id
    val id: Long,
    //评价标签父标签Id
    val tagId: Long,
    //评价类型
    val ratingType: Int,
    //评价星星数
    val starCount: Int,
    //标签名字
    val tagName: String
) {

    companion object {
        fun parse(data: JSONObject): RatingStarLabel {
            // The opt getters return default values instead of throwing when a key is absent.
            val id = data.optLong("id")
            val tagId = data.optLong("tagid")
            val ratingType = data.optInt("commenttype")
            val starCount = data.optInt("startype")
            val tagName = data.optString("name")
            return RatingStarLabel(id, tagId, ratingType, starCount, tagName)
        }
    }

}
