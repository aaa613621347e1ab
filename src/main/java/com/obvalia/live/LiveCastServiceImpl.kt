/*
 * Implements the live-cast service registered under an ARouter path, connecting room lists to
 * views and wrapping single rooms in operator objects. The playback methods build one RoomInfoList
 * and one DirectBroadcastingPlaybackAdapter over it, attach them to the given view, and return an
 * operator whose calls all act on that same list and adapter. createLiveCast and
 * handleLiveCastSchedule wrap a RoomInfo behind getters and open the detail, anchor or audience
 * screen, choosing between the last two by comparing the signed-in uid with the room owner. The
 * near and recommend methods register a finish listener and return the list without starting a
 * query, so their results arrive later through callbacks. Hosting state and chat messages are
 * handed to the DirectBroadcastingManagerNew singleton.
 */
package com.obvalia.live

import android.content.Context
import android.content.Intent
import android.widget.AbsListView
import cn.cydevex.ui.widget.queryview.QueryGridView2
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView
import cn.weldalor.im.chat.ChatMessage
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.live.common.hall.DirectBroadcastingPlaybackAdapter
import com.obvalia.live.common.model.RoomInfo
import com.obvalia.live.common.model.RoomInfoList
import com.obvalia.live.common.roombase.model.DirectBroadcastingManagerNew
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.data.LiveCastInfoOperator
import com.obvalia.talk.baseservice.data.LiveCastListOperator
import com.obvalia.talk.baseservice.query.QueryList
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.LiveCastService
import org.json.JSONObject

/**
 * Other modules obtain this service through ARouter by this path rather than by constructing it.
 */
@Route(path = "/livecast/service/live")
class LiveCastServiceImpl : LiveCastService {
    /**
     * Does nothing, so no setup is required before the other methods are called.
     */
    override fun init(context: Context?) {

    }


    /**
     * RecycleView variant: the list and adapter are created per call, and the returned operator
     * keeps references to both, so clear and fillData change exactly the data this view shows.
     */
    override fun getLiveCastPlayBack(
            context: Context,
            absList: BaseRecycleView,
            suffix: String,
            event: String,
            tag: String
    ): LiveCastListOperator {
        val list = RoomInfoList(suffix)
        val adapter = DirectBroadcastingPlaybackAdapter(context, list)
        adapter.setUMAnalytics(event, tag)
        absList.setAdapter(adapter)
        return object : LiveCastListOperator{
            override fun clear() {
                  list.clear()
            }

            // Loads JSON fetched by the caller into the list instead of having the list run its
            // own query.
            override fun fillData(dataArray: JSONObject) {
                list.handleOutSideQueryResult(dataArray)
            }

            // Only the adapter keyword changes here; unlike the QueryGridView2 variant, the list's
            // query key is left as constructed.
            override fun filter(suffix: String) {
                adapter.setKeyword(suffix)
            }

            override fun getCount(): Int {
                return list.itemCount()
            }

            override fun hasMore(): Boolean {
                return list.hasMore()
            }

        }
    }

    /**
     * Grid variant: queryGridView.init binds the list and adapter together, and the result
     * callback fires once for each query the list finishes.
     */
    override fun getLiveCastPlayBack(
            context: Context,
            queryGridView: QueryGridView2,
            suffix: String,
            event: String,
            tag: String,
            result: (isSuccess: Boolean) -> Unit
    ): LiveCastListOperator {
        val list = RoomInfoList(suffix)
        val adapter = DirectBroadcastingPlaybackAdapter(context, list)
        adapter.setUMAnalytics(event, tag)

        queryGridView.init(list, adapter)

        // Only the success flag is forwarded; the other two listener arguments are ignored.
        list.registerOnQueryFinishListener { isSuccess, _, _ ->
            result(isSuccess)
        }

        return object : LiveCastListOperator {
            override fun fillData(dataArray: JSONObject) {
                list.handleOutSideQueryResult(dataArray)
            }

            override fun clear() {
                list.clear()
            }

            /**
             * Sets the query key on the list as well as the adapter keyword, so later queries and
             * the highlighting both use the new text.
             */
            override fun filter(suffix: String) {
                list.setQueryKey(suffix)
                adapter.setKeyword(suffix)
            }

            override fun hasMore(): Boolean {
                return list.hasMore()
            }

            override fun getCount(): Int {
                return list.itemCount()
            }
        }
    }


    /**
     * Returns null for null input; otherwise parses the room and resolves its owner from the users
     * map keyed by owner id.
     */
    override fun createLiveCast(roomData: JSONObject?, users: Map<Long, MemberInfo>): LiveCastInfoOperator? {
        if (roomData == null) {
            return null
        }

        val roomInfo = RoomInfo().parse(roomData)

        val user = users[roomInfo.ownerId]
        // An entry that is already a ServicerProfile is reused; anything else, including a missing
        // entry, is passed to a new ServicerProfile. For example, ownerId 42 reads users[42] for
        // both checks.
        roomInfo.owner = if (user is ServicerProfile) user else ServicerProfile(users[roomInfo.ownerId])

        return object : LiveCastInfoOperator {
            // Read on every access: liveType 1 selects lessonTitleToPlay, any other value selects
            // title, and the !! makes a null field throw NullPointerException at read time.
            override val title: String get() {
                return if (roomInfo.liveType == 1) {
                    roomInfo.lessonTitleToPlay!!
                } else {
                    roomInfo.title!!
                }
            }

            override val enrollCount: Int get() {
                return roomInfo.enrollCount
            }

            override val owner: MemberInfo? get() {
                return roomInfo.owner
            }

            override val startTime: Long get() {
                return roomInfo.startTime
            }

            // Passes only the room id under "room_id"; the detail screen does not receive the
            // RoomInfo itself.
            override fun openDetail(context: Context) {
                ARouter.getInstance()
                        .build("/livecast/directbroadcasting/detail")
                        .withLong("room_id", roomInfo.roomId)
                        .navigation()
            }

            // The owner of the room goes to the anchor screen; every other user goes to the
            // audience screen with FLAG_ACTIVITY_CLEAR_TOP. Both screens receive the whole
            // RoomInfo as a Serializable.
            override fun enterRoom(context: Context) {
                if (AccountImpl.getImpl().uid == roomInfo.ownerId) {
                    ARouter.getInstance()
                            .build("/livecast/directbroadcasting/anchor")
                            .withSerializable("RoomInfo", roomInfo)
                            .navigation()
                } else {
                    val post: Postcard = ARouter.getInstance()
                            .build("/livecast/directbroadcasting/audience")
                            .withSerializable("RoomInfo", roomInfo)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Sets the route group explicitly to "audience" instead of the group ARouter
                    // would take from the path's first segment.
                    post.group = "audience"
                    post.navigation()
                }
            }

            override val ownerId: Long get() {
                return roomInfo.ownerId
            }

            // Exposes the wrapped RoomInfo, which is the only type handleLiveCastSchedule accepts.
            override val `object`: Any get() {
                return roomInfo
            }
        }
    }

    /**
     * Reports the startTime of the first returned room only when the query succeeds with at least
     * one item; if the query fails or the result is empty, latestLiveCast is never called.
     */
    override fun getNearLiveCast(uId: Long, limit: Int, latestLiveCast: (Long) -> Unit): QueryList<out Any> {
        val queryList = RoomInfoList("/ugc/livecast/get/near/list", limit)
        queryList.owner = uId
        queryList.registerOnQueryFinishListener { isSuccess, _, _ ->
            if (isSuccess && queryList.itemCount() > 0) {
                val room = queryList.itemAt(0)
                latestLiveCast(room.startTime)
            }
        }
        return queryList
    }

    /**
     * The adapter starts with null data and is filled by the listener with the first
     * min(itemCount, limit) rooms; for example, 8 results with limit 5 gives items 0 to 4.
     */
    override fun getRecommendLiveCast(context: Context, absList: AbsListView, ownerId: Long, limit: Int, result: (isSuccess: Boolean) -> Unit): QueryList<out Any> {
        val queryList = RoomInfoList("/ugc/livecast/get/list")
        val recommendDirectBroadcastingAdapter = RecommendDirectBroadcastingAdapter(context, null)
        absList.adapter = recommendDirectBroadcastingAdapter
        queryList.owner = ownerId
        queryList.registerOnQueryFinishListener { isSuccess, _, _ ->
            if (isSuccess) {
                val max = Math.min(queryList.itemCount(), limit)
                val list = ArrayList<RoomInfo>()
                for (index in 0 until max) {
                    list.add(queryList.itemAt(index))
                }
                recommendDirectBroadcastingAdapter.setData(list)
            }
            // Called on failure too, in which case the adapter keeps its previous data.
            result(isSuccess)
        }
        return queryList
    }

    override fun isHostingLiveCast(): Boolean {
        return DirectBroadcastingManagerNew.getInstance().isHostingDirectBroadCasting()
    }

    override fun handleChatMessage(chatMessage: ChatMessage) {
        DirectBroadcastingManagerNew.getInstance().handleChatMessage(chatMessage)
    }

    /**
     * Returns null unless given a RoomInfo. Unlike createLiveCast, this method does not look up
     * the owner, so owner is whatever the RoomInfo already holds.
     */
    override fun handleLiveCastSchedule(roomData: Any): LiveCastInfoOperator? {
        if (roomData !is RoomInfo) {
            return null
        }

        return object : LiveCastInfoOperator {
            override val title: String get() {
                return if (roomData.liveType == 1) {
                    roomData.lessonTitleToPlay!!
                } else {
                    roomData.title!!
                }
            }

            override val enrollCount: Int get() {
                return roomData.enrollCount
            }

            override val owner: MemberInfo? get() {
                return roomData.owner
            }

            override val startTime: Long get() {
                return roomData.startTime
            }

            override fun openDetail(context: Context) {
                ARouter.getInstance()
                        .build("/livecast/directbroadcasting/detail")
                        .withLong("room_id", roomData.roomId)
                        .navigation()
            }

            override fun enterRoom(context: Context) {
                if (AccountImpl.getImpl().uid == roomData.ownerId) {
                    // For the owner, this method navigates through RouterConstants.openUrl with a
                    // Param carrying the RoomInfo, rather than calling ARouter directly as
                    // createLiveCast does.
                    RouterConstants.openUrl(null, "/livecast/directbroadcasting/anchor", Param().apply { put("RoomInfo", roomData) })
                } else {
                    val post: Postcard = ARouter.getInstance()
                            .build("/livecast/directbroadcasting/audience")
                            .withSerializable("RoomInfo", roomData)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    post.group = "audience"
                    post.navigation()
                }
            }

            override val ownerId: Long get() {
                return roomData.ownerId
            }

            override val `object`: Any get() {
                return roomData
            }
        }
    }
}
