/*
 * LiveCastService is an ARouter provider contract for live-cast features. It covers an enabled
 * check, factories that bind list or grid views and return rating views or panels, and parsers
 * that turn JSON into LiveCastInfo. Rating outcomes come back to the caller through the
 * ratingScore lambdas instead of return values.
 */
package com.obvalia.talk.baseui.service

import android.content.Context
import android.widget.AbsListView

import cn.cydevex.ui.widget.queryview.QueryGridView

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseui.utils.livecast.LiveCastInfo
import com.obvalia.talk.baseui.utils.livecast.LiveCastPanel
import com.obvalia.talk.baseui.utils.livecast.RatingScoreView

import core.foundation.base.event.EventMessage

import com.shared.model.MemberInfo

import org.json.JSONObject

interface LiveCastService : IProvider {

    fun isLiveCastEnabled(): Boolean

    /**
     * Returns a RatingScoreView bound to the given list view; ratingScore receives a Boolean
     * result.
     */
    fun createLiveCastAdapter(
        context: Context,
        listView: AbsListView,
        voicePlayUrl: Long,
        voiceDuration: Int,
        ratingScore: (Boolean) -> Unit
    ): RatingScoreView<out Any>

    /**
     * Builds a panel on a QueryGridView from string-form duration, word list and label, reporting
     * ratings through ratingScore.
     */
    fun createLiveCastGridPanel(
        context: Context,
        listView: QueryGridView,
        duration: String,
        wordList: String,
        listenLabel: String,
        ratingScore: (Boolean) -> Unit
    ): LiveCastPanel

    /**
     * Same inputs as the grid panel, but for an AbsListView and with no rating callback.
     */
    fun createLiveCastPanel(
        context: Context,
        listView: AbsListView,
        duration: String,
        wordList: String,
        listenLabel: String
    ): LiveCastPanel

    /**
     * Here ratingScore receives a Long rather than a Boolean.
     */
    fun createLiveCastList(
        id: Long,
        duration: Int,
        ratingScore: (Long) -> Unit
    ): RatingScoreView<out Any>

    /**
     * Returns null when the input cannot be turned into a LiveCastInfo.
     */
    fun parseLiveCast(json: Any): LiveCastInfo?

    fun parseLiveCastInfo(json: JSONObject?, memberList: Map<Long, MemberInfo>): LiveCastInfo?

    fun bindLiveCastData(eventNextAlbumMessage: EventMessage)
}
