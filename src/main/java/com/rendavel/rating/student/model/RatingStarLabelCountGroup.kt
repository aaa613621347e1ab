/*
 * Groups the rating tags for one star count by parsing each object in the configitems array into a
 * RatingStarLabel.
 */
package com.rendavel.rating.student.model

import org.json.JSONObject

data class RatingStarLabelCountGroup(
    val starCount: Int,
    val labels: ArrayList<RatingStarLabel>
) {
    companion object {
        fun parse(data: JSONObject): RatingStarLabelCountGroup {
            val starCount = data.optInt("startype")
            val labelArray = data.optJSONArray("configitems")
            val labels = arrayListOf<RatingStarLabel>()
            // A missing or empty configitems array yields an empty list, and entries that are not
            // JSON objects are skipped rather than failing the parse.
            if ((labelArray?.length() ?: 0) > 0) {
                for (n in 0 until (labelArray?.length() ?: 0)) {
                    val labelObj = labelArray?.optJSONObject(n)
                    labelObj?.let {
                        labels.add(RatingStarLabel.parse(it))
                    }
                }
            }
            return RatingStarLabelCountGroup(starCount, labels)
        }
    }

}
