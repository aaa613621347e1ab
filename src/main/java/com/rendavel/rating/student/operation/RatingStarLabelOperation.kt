/*
 * Fetches the rating tag configuration for a lesson and groups it into a SparseArray keyed by each
 * group's type. The callback runs once per response, success or not, with an empty SparseArray
 * when the request fails or carries no items.
 */
package com.rendavel.rating.student.operation

import android.util.SparseArray
import androidx.lifecycle.LifecycleOwner
import com.rendavel.rating.student.model.RatingStarLabelTypeGroup
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object RatingStarLabelOperation {
    /**
     * 获取所有星级评价标签配置
     */
    fun getRatingStarLabelConfig(lifecycleOwner: LifecycleOwner?,lessonid:Long?,onGetConfig: (SparseArray<RatingStarLabelTypeGroup>)->Unit) {
        HttpTaskBuilder("/teacherapi/evaluate/tagconfig/get")
                .addParam("lessonid", lessonid)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    // Built inside the listener, so each response gets its own fresh map.
                    val cacheIndexs = SparseArray<RatingStarLabelTypeGroup>()

                    val result = it.result
                    if (result.isSuccess) {
                        val ent = result.json.optJSONObject("ent")
                        //所有标签的配置，按类型分组

                        val commentItems = ent?.optJSONArray("commentitems")
                        // Entries that are not JSON objects are skipped instead of parsed.
                        if (commentItems != null && commentItems.length() > 0) {
                            for (index in 0 until commentItems.length()) {

                                val json = commentItems.optJSONObject(index)
                                if (json != null) {
                                    val labelGroup = RatingStarLabelTypeGroup.parse(json)
                                    // put replaces by key, so two items with type 1 leave only the
                                    // later one in the map.
                                    cacheIndexs.put(labelGroup.type, labelGroup)
                                }
                            }
                        }
                    }

                    // Called even on failure, so callers receive an empty map rather than an error
                    // signal.
                    onGetConfig(cacheIndexs)
                }.execute()
    }
}
