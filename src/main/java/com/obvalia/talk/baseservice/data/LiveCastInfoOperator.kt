/*
 * Read-only view of one live cast item, with its title, start time, enrollment count and nullable
 * owner, plus two navigation actions that start from an Android Context.
 */
package com.obvalia.talk.baseservice.data

import android.content.Context
import com.obvalia.account.image.MemberInfo

interface LiveCastInfoOperator {
    val `object`: Any

    val title: String

    val startTime: Long

    val enrollCount: Int

    val ownerId: Long

    val owner: MemberInfo?

    /**
     * 进入房间
     */
    fun enterRoom(context: Context)

    /**
     * 进入详情页面.
     * 其中：
     * 播映类型，点击直接进入直播间。
     * 非播映类型，点击进入详情页面，无论是否报名都先进入详情页面，再引导报名开播切换到播映类型
     */
    fun openDetail(context: Context)
}
