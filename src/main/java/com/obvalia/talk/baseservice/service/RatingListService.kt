/*
 * Supplies, through ARouter, a list adapter for ratings capped at itemCount entries. Its callback
 * reports separately whether any data and any evaluation were found.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context

import cn.cydevex.ui.BaseListAdapter

import com.alibaba.android.arouter.facade.template.IProvider

interface RatingListService : IProvider {

    /**
     * 限制条数的评价列表
     * @param showTeacher 是否显示老师信息
     */
    fun getLimitedRatingAdapter(
        context: Context,
        userId: Long,
        courseId: Long,
        itemCount: Int,
        showTeacher: Boolean,
        result: ((hasData: Boolean, hasEval: Boolean) -> Unit)
    ): BaseListAdapter<*>
}
