/*
 * Declares the live-cast operations that other modules reach through an ARouter provider, so
 * callers depend on this contract rather than on the implementing module. Each query method takes
 * the view or limits it needs and returns the QueryList or LiveCastListOperator behind it.
 * Outcomes come back through callbacks: a notEmpty flag, or a Long for the near-cast query.
 * createLiveCast and handleLiveCastSchedule turn room data into a LiveCastInfoOperator that may be
 * null. handleChatMessage and isHostingLiveCast cover incoming chat messages and the current
 * hosting state.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context
import android.widget.AbsListView

import cn.cydevex.ui.widget.queryview.QueryGridView2
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView
import cn.weldalor.im.chat.ChatMessage

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.data.LiveCastInfoOperator
import com.obvalia.talk.baseservice.data.LiveCastListOperator
import com.obvalia.talk.baseservice.query.QueryList

import org.json.JSONObject

/**
 * getLiveCastPlayBack is overloaded: the QueryGridView2 form also reports through a callback
 * whether results were found, while the BaseRecycleView form has no callback.
 */
interface LiveCastService : IProvider {

    /**
     * 获取推荐直播间
     */
    fun getRecommendLiveCast(context: Context, absList: AbsListView, ownerId: Long, limit: Int,
                             result: (notEmpty: Boolean) -> Unit): QueryList<*>

    /**
     * 获取附近的直播
     */
    fun getNearLiveCast(uId: Long, limit: Int, latestLiveCast: (Long) -> Unit): QueryList<*>

    /**
     * 获取我的直播回放
     */
    fun getLiveCastPlayBack(context: Context, queryGridView: QueryGridView2, suffix: String, event: String, tag: String,
                            result: (notEmpty: Boolean) -> Unit): LiveCastListOperator

    /**
     * 获取我的直播回放
     */
    fun getLiveCastPlayBack(context: Context, absList: BaseRecycleView, suffix: String, event: String, tag: String): LiveCastListOperator

    /**
     * 创建我的直播
     */
    fun createLiveCast(roomData: JSONObject?, users: Map<Long, MemberInfo>): LiveCastInfoOperator?

    /**
     * 处理直播相关消息
     */
    fun handleChatMessage(chatMessage: ChatMessage)

    /**
     * 直播中
     */
    fun isHostingLiveCast(): Boolean

    /**
     * 处理直播相关调课消息
     */
    fun handleLiveCastSchedule(roomData: Any): LiveCastInfoOperator?
}
