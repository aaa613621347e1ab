/*
 * Holds the state of one live room and drives its listeners. enter() sends the info request and
 * starts a once-a-minute timer on the main thread. The request's reply, handleMessage and purchase
 * each update roomInfo and channel in place and then call whichever listeners are set at that
 * moment. Listeners must be set before the reply or message they should hear arrives. leave()
 * stops the timer, drops every listener and marks the room as left, so a reply to enter() that
 * arrives later is ignored.
 */
package com.obvalia.live.common.roombase.model

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.whiteboard.model.DrawInfo
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo
import com.obvalia.live.common.model.Channel
import com.obvalia.live.common.model.Question
import com.obvalia.live.common.model.RoomInfo
import com.obvalia.live.common.viewmodel.OnBuyDirectBroadcastingRecharge
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.dialog.SDAlertDlg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One live room the user is in: its info, its stream, its chat and the time it has left. Entering
 * loads the room from the server; the room's control messages (start, stop, kick-out, info and
 * question updates) come in through handleMessage, and the rest are the room's chat.
 */
class DirectBroadcastingRoom(roomInfo: RoomInfo, val type: String, val chat: Chat) {

    /** What happens in the room, for the screen that shows it. */
    interface RoomControlListener {
        fun onRoomEnter()
        fun onRoomEnterError(error: String)
        fun onRoomStartDirectBroadcasting(channel: Channel)
        fun onRoomStartDirectBroadcastingError(msg: String)
        fun onRoomStopDirectBroadcasting()
        fun onRoomKickOut()
        fun onWhiteBoardChanged(url: String)
        fun onWhiteBoardDrawPoints(drawInfo: DrawInfo)
        fun onWhiteBoardZoom(info: DrawPositionControlInfo)
        fun onNewQuestion(questionCount: Int)
        fun onAnswer(answerMember: MemberInfo?, question: Question)
        fun onCloseQuestion()
    }

    /**
     * Every parse changes this same object, so listeners receive the instance the room keeps
     * using, not a copy.
     */
    var roomInfo: RoomInfo = roomInfo
        private set
    var channel: Channel? = null
        private set
    private var whiteBoardUrl: String = ""
    /**
     * Set only by leave(); enter()'s reply checks it so that a late reply does not touch roomInfo
     * or channel.
     */
    private var left = false

    private var roomControlListener: RoomControlListener? = null
    private var roomInfoUpdateListener: OnRoomInfoUpdateListener? = null
    private var channelUpdateListener: OnChannelUpdateListener? = null
    private var liveCountUpdateListener: OnLiveCountUpdateListener? = null
    private var leftTimeChangeListener: OnRoomLeftTimeChangeListener? = null
    private var purchaseListener: PurchaseListener? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs once right after enter() posts it, then every 60 s until leave() removes it. Rooms
     * without a planned length are never reported.
     */
    private val minuteTick = object : Runnable {
        override fun run() {
            val leftTime = leftTime()
            if (roomInfo.lessonDuration > 0) {
                // forbidden becomes true once leftTime is 0 or below, and the timer keeps
                // reporting after that.
                leftTimeChangeListener?.onRoomLeftTimeChanged(leftTime <= 0, leftTime)
            }
            handler.postDelayed(this, 60_000)
        }
    }

    fun setRoomControlListener(listener: RoomControlListener?) {
        roomControlListener = listener
    }

    fun setRoomInfoUpdateListener(listener: OnRoomInfoUpdateListener?) {
        roomInfoUpdateListener = listener
    }

    fun setChannelUpdateListener(listener: OnChannelUpdateListener?) {
        channelUpdateListener = listener
    }

    fun setOnLiveCountUpdateListener(listener: OnLiveCountUpdateListener?) {
        liveCountUpdateListener = listener
    }

    fun setOnLeftTimeChangeListener(listener: OnRoomLeftTimeChangeListener?) {
        leftTimeChangeListener = listener
    }

    fun setPurchaseListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    fun setWhiteBoardUrl(url: String?) {
        whiteBoardUrl = url ?: ""
    }

    fun isOnGoing(): Boolean = roomInfo.status == RoomInfo.Status.kLive

    /**
     * False when there is no channel or its pull url is null or empty.
     */
    fun isPullChannelReady(): Boolean = !channel?.pullUrl.isNullOrEmpty()

    /** The host's side: whether the room's channel gives the address its stream is pushed to. */
    fun isPushChannelReady(): Boolean = !channel?.pushUrl.isNullOrEmpty()

    /** The picture the whiteboard shows ("" for none). */
    fun getWhiteBoardUrl(): String = whiteBoardUrl

    /** Seconds until the planned end; 0 for a room without a planned length. */
    fun leftTime(): Long {
        if (roomInfo.lessonDuration <= 0) return 0
        // Works in seconds: start 1000, length 3600 and a clock at 4,000,000 ms (4000 s) give 600.
        // The result goes negative after the planned end.
        return roomInfo.startTime + roomInfo.lessonDuration - System.currentTimeMillis() / 1000
    }

    /** A paid room the user neither hosts nor has bought must be bought before it plays. */
    fun needPurchase(): Boolean =
        roomInfo.ownerId != AccountImpl.getImpl().uid && !roomInfo.isEnroll && !roomInfo.isFree()

    /**
     * Loads the room ("ent": "info", "channel", "online", "whiteboard"); the listeners hear that it
     * was entered or why not.
     */
    fun enter() {
        HttpTaskBuilder("/ugc/livecast/get/info")
            .addParam("lid", roomInfo.roomId)
            .addParam("type", type)
            .setListener { task ->
                if (left) return@setListener
                // On failure only onRoomEnterError is called; roomInfo and channel stay as they
                // were, and the timer posted below keeps running.
                val result = task.result
                if (!result.success) {
                    roomControlListener?.onRoomEnterError(result.errorMessage())
                    return@setListener
                }
                val ent = result.data.optJSONObject("ent") ?: JSONObject()
                roomInfo.parse(ent.optJSONObject("info"))
                // Without a "channel" key the earlier channel, possibly null, is kept.
                ent.optJSONObject("channel")?.let { channel = Channel().parse(it) }
                roomControlListener?.onRoomEnter()
                roomInfoUpdateListener?.onRoomInfoUpdate(roomInfo, true)
                // "online" is reported only when present, so a missing key is not reported as 0.
                if (ent.has("online")) {
                    liveCountUpdateListener?.onLiveCountUpdate(ent.optInt("online"))
                }
                val board = ent.optString("whiteboard")
                if (board.isNotEmpty()) {
                    roomControlListener?.onWhiteBoardChanged(board)
                }
                // Checked after the info is parsed, so it uses the server's enrolment and price;
                // the channel is offered unforced only when no purchase is needed.
                if (needPurchase()) {
                    purchaseListener?.onNeedPurchase()
                } else {
                    channel?.let { channelUpdateListener?.onChannelChanged(it, false) }
                }
            }
            .execute()
        // Posted as soon as the request is sent, without waiting for its reply.
        handler.post(minuteTick)
    }

    /**
     * The request sent by enter() is not cancelled; the left flag stops its reply from being used.
     */
    fun leave() {
        left = true
        handler.removeCallbacks(minuteTick)
        roomControlListener = null
        roomInfoUpdateListener = null
        channelUpdateListener = null
        liveCountUpdateListener = null
        leftTimeChangeListener = null
        purchaseListener = null
    }

    /**
     * Buys (enrolls in) the room. A balance too low (code 4) asks whether to recharge, and the
     * answer goes to recharge.
     */
    fun purchase(activity: Activity, recharge: OnBuyDirectBroadcastingRecharge?) {
        val coupons = JSONArray().put(0)
        HttpTaskBuilder("/ugc/livecast/enroll")
            .addParam("lid", roomInfo.roomId)
            .addParam("refer", 0)
            .addParam("coupons", coupons)
            .setListener { task ->
                val result = task.result
                // Marks the room enrolled locally, so needPurchase() turns false without
                // reloading.
                if (result.success) {
                    roomInfo.setEnrolled()
                    purchaseListener?.onPurchaseSuccess()
                    // The channel is pushed with force only while the room is live; otherwise
                    // nothing is sent until the stream starts.
                    if (isOnGoing()) {
                        channel?.let { channelUpdateListener?.onChannelChanged(it, true) }
                    }
                } else if (result.code == ERROR_NEED_RECHARGE) {
                    SDAlertDlg.show(result.errorMessage(), activity) { confirm ->
                        if (confirm) {
                            // The price is divided by 100 before recharge gets it: a price of 1990
                            // gives 19.9.
                            recharge?.onRecharge(roomInfo.price / 100.0)
                        } else {
                            recharge?.onCancelRecharge()
                        }
                    }
                } else {
                    // purchase has no left check; after leave() the listener is null, so this
                    // reaches no one.
                    purchaseListener?.onPurchaseError(result.errorMessage())
                }
            }
            .execute()
    }

    /** A message of the room's group: control messages change the room, the rest go to its chat. */
    fun handleMessage(message: ChatMessage) {
        // A null text or one that is not JSON becomes an empty object, so every opt read below
        // falls back to its default (0, "" or null).
        val json = try {
            JSONObject(message.text() ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
        // Only the types listed below change the room; every other type is passed to the chat
        // unchanged.
        when (message.type()) {
            ChatMessageType.kStartDirectBroadcasting -> {
                // The status is changed by parsing a one-field object, so roomInfo reads as live
                // before any listener is called.
                roomInfo.parse(JSONObject().put("status", 1))
                // Accepts the channel nested under "channel" or, when that key is absent, the
                // whole message.
                channel = Channel().parse(json.optJSONObject("channel") ?: json)
                // Not null here, because it was assigned on the line above.
                roomControlListener?.onRoomStartDirectBroadcasting(channel!!)
                roomInfoUpdateListener?.onRoomInfoUpdate(roomInfo, false)
            }
            ChatMessageType.kStopDirectBroadcasting -> {
                roomInfo.parse(JSONObject().put("status", 2))
                roomControlListener?.onRoomStopDirectBroadcasting()
                roomInfoUpdateListener?.onRoomInfoUpdate(roomInfo, false)
            }
            // A message without "count" reports 0.
            ChatMessageType.kMemberUpdate -> liveCountUpdateListener?.onLiveCountUpdate(json.optInt("count"))
            ChatMessageType.kKickedFromRoom -> roomControlListener?.onRoomKickOut()
            ChatMessageType.kDirectBroadcastRoomInfoUpdate -> {
                roomInfo.parse(json.optJSONObject("info") ?: json)
                roomInfoUpdateListener?.onRoomInfoUpdate(roomInfo, true)
                // whiteBoardUrl changes only through setWhiteBoardUrl, so the screen must store
                // each new board there; otherwise the same url is reported again on every info
                // update.
                if (json.has("whiteboard") && json.optString("whiteboard") != whiteBoardUrl) {
                    roomControlListener?.onWhiteBoardChanged(json.optString("whiteboard"))
                }
            }
            // The count is the message's "count", or 0 when it is missing.
            ChatMessageType.kDirectBroadcastingNewQuestion -> roomControlListener?.onNewQuestion(json.optInt("count"))
            ChatMessageType.kDirectBroadcastingAnswerQuestion -> {
                val question = Question().parse(json.optJSONObject("question") ?: json)
                // The answerer comes from the message's "user" when present, otherwise from the
                // member cache for the host; it may be null.
                val answerer = json.optJSONObject("user")?.let { MemberInfo().parseJson(it) }
                    ?: MemberInfoManager.getInstance().getMemberInfo(roomInfo.ownerId)
                roomControlListener?.onAnswer(answerer, question)
            }
            ChatMessageType.kDirectBroadcastingCloseQuestion -> roomControlListener?.onCloseQuestion()
            else -> chat.handleReceivedMessage(message)
        }
    }

    companion object {
        /** The server's code for a balance that does not cover the price. */
        private const val ERROR_NEED_RECHARGE = 4
    }
}
