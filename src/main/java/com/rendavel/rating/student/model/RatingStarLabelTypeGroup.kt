/*
 * Parses one rating type's tag configuration by turning each object in staritems into a
 * RatingStarLabelCountGroup, then indexes the groups by star count for direct lookup.
 */
package com.rendavel.rating.student.model

import android.util.SparseArray
import org.json.JSONObject

data class RatingStarLabelTypeGroup(
    val type: Int,
    val labelCountGroups: SparseArray<RatingStarLabelCountGroup>
) {
    companion object {
        fun parse(data: JSONObject): RatingStarLabelTypeGroup {
            val type = data.optInt("commenttype")
            val labels = data.optJSONArray("staritems")
            val labelCountGroups = SparseArray<RatingStarLabelCountGroup>()
            if ((labels?.length() ?: 0) > 0) {
                for (n in 0 until (labels?.length() ?: 0)) {
                    val countGroup = labels?.optJSONObject(n)
                    countGroup?.let {
                        val starGroup = RatingStarLabelCountGroup.parse(it)
                        // The key is starCount, so a later group with the same star count replaces
                        // an earlier one; for example, two entries with startype 5 leave only the
                        // second.
                        labelCountGroups.put(starGroup.starCount, starGroup)
                    }
                }
            }
            return RatingStarLabelTypeGroup(type, labelCountGroups)
        }
    }
}
