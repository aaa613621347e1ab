/*
 * Updates a course purchase from its ids and its sell and course types. Only success has a
 * callback, so this call reports no failure to the caller.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface TradeService : IProvider {

    /**
     * @param sellType 3：Sell课程（学生端没有）
     *                 2：GoodsSell课程
     *                 1：小班课程
     */
    fun updateCoursePurchase(
        courseId: Long,
        sellId: Long,
        sellType: Int,
        courseType: Int,
        levelId: Long,
        teacherId: Long,
        success: () -> Unit
    )
}
