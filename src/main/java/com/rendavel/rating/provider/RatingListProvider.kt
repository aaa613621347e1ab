/*
 * Builds a list adapter showing at most itemCount ratings, backed by a RatingQueryList for one
 * user and optionally one course. It reports through a callback whether the loaded result has
 * items and more pages.
 */
package com.rendavel.rating.provider

import android.content.Context
import cn.cydevex.ui.BaseListAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.rating.student.RatingAdapter
import com.rendavel.rating.student.model.RatingQueryList
import com.obvalia.talk.baseservice.service.RatingListService

@Route(path = "/rating/service/list/get", name = "提供列表")
class RatingListProvider : RatingListService {
    override fun init(context: Context?) {

    }

    override fun getLimitedRatingAdapter(
        context: Context,
        userId: Long,
        courseId: Long,
        itemCount: Int,
        showTeacher: Boolean,
        result: ((hasItems: Boolean, hasMore: Boolean) -> Unit)
    ): BaseListAdapter<out Any> {
        val query = RatingQueryList(userId)
        query.setLimit(itemCount)
        // A courseId of 0 or less leaves the query without a course filter.
        if (courseId > 0) {
            query.setCourseId(courseId)
        }
        // Registered before refresh, so the first finished load already reaches result.
        query.registerOnQueryFinishListener { _, _, _ ->
            result(query.itemCount() > 0, query.hasMore())
        }
        val adapter = RatingAdapter(context, query, itemCount)
        adapter.setShowTeacher(showTeacher)
        query.refresh()
        return adapter
    }


}
