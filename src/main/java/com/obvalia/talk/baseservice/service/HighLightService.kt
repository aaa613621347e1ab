package com.obvalia.talk.baseservice.service

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider interface; implementations show the highlight popup over the given activity.
 */
interface HighLightService : IProvider {
    /**
     * @param roomId 房间号（上课 ID）
     * @param lessonId 精彩小课 id
     * @param orderId 订单号
     * @param uid 用户 id
     */
    fun popUpHighLight(activity: Activity, roomId: Long, lessonId: Long, orderId: Long, uid: Long)
}
