/*
 * Keeps one conversation's messages in memory, oldest first, and sends outgoing messages through
 * one queue shared by every Chat instance. Older messages come in pages from the local database
 * and, once that runs out, from the "/im/history/msgs" endpoint; each page is sorted and put at
 * the front of the list. Each send method builds a message, appends it and passes it to
 * trySendMessage. Only one message is in flight at a time; the next one starts when it succeeds,
 * fails or is cancelled. Un-uploaded pictures and voice clips are uploaded before the subclass's
 * send task runs.
 */
package cn.weldalor.im.chat

import android.content.Context
import android.text.TextUtils

import androidx.collection.LongSparseArray
import androidx.core.util.Pair

import cn.weldalor.im.chat.callbacks.IChatIdentifier
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.utils.ExcellentTeacherManager
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.im.database.ChatMessageData
import cn.weldalor.im.database.ChatMessageDataOperation
import cn.weldalor.im.picture.PictureMessageTask
import cn.weldalor.im.util.ImServerHelper
import cn.weldalor.im.voice.AudioUploadOperation
import cn.weldalor.im.voice.VoiceMessageContent

import com.rendavel.web.callback.OnAudioUploaded
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpTask
import com.obvalia.network.data.list.BaseList
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppStoragePaths
import cn.cydevex.util.ToastUtil

import java.io.File
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 会话
 * 提供下列功能：
 * 1、会话基本信息
 * 2、聊天消息
 * 3、收到消息，加入Chat的消息内部列表中
 */
abstract class Chat @JvmOverloads constructor(
    internal val mContext: Context,
    private val mChatId: Long,
    private val mChatType: ChatType,
    isLoadMore: Boolean = true
) : BaseList<ChatMessage>(), IChatIdentifier {

    /**
     * Set once at construction; checkUser compares it with the current account, so all send
     * methods return false after an account switch.
     */
    private val mMyUserId: Long
    /**
     * Older pages are inserted at index 0, while sent and received messages are appended, so the
     * list stays oldest first.
     */
    internal val mMessages = ArrayList<ChatMessage>()
    // 是否可以添加未读消息计数
    private var mCanAddUnreadCount = true
    // 是否可以发送系统通知
    private var mCanSendSystemNotify = true
    /**
     * Guards the excellent-teacher updates done by notifyAddMsg and notifyAddMsgs.
     */
    private val LOCK = Any()
    // 分数数据库是否还有更多消息可加载（当mHasMore为false，会尝试从云端加在更多消息）
    private var mHasMore: Boolean = false
    // (云端)消息信息
    internal val mChatMessageInfoOnServer: ChatMessageInfo
    // 已加载消息中最小的服务器消息Id，作为从云端加载更多消息的偏移量
    private var mMinMsgId = 0L
    /**
     * Upload or send task for this chat's in-flight message; cancelSendingMessage cancels it and
     * clears it.
     */
    private var mSendMessageTask: HttpTask? = null
    // 每次从数据库加载消息的时间戳，会更新
    // 没加载会之前时候是0
    private var mMaxTime = 0L

    /**
     * mHasMore starts true only if the chat type has a table name; types without one skip the
     * database and go straight to the server history check. Unless isLoadMore is false, the first
     * page loads right away.
     */
    init {
        mMyUserId = AccountImpl.getImpl().userId
        mHasMore = !TextUtils.isEmpty(mChatType.tableName)
        // getOrCreate keyed by chat id, so every Chat with the same id uses the same server paging
        // state.
        mChatMessageInfoOnServer = ChatMessageOnServer.getInstance().getOrCreate(mChatId)
        if (isLoadMore) {
            loadMore()
        }
    }

    override fun chatId(): Long {
        return mChatId
    }

    override fun chatType(): ChatType {
        return mChatType
    }

    override fun itemCount(): Int {
        return mMessages.size
    }

    override fun itemAt(index: Int): ChatMessage {
        return mMessages[index]
    }

    fun sendText(text: String?, scene: Int): Boolean {
        return sendText(null, text, scene)
    }

    /**
     * atMembers may be null, as the two-argument overload passes; the message is created with a
     * non-null assertion, so a null result throws.
     */
    fun sendText(atMembers: LongSparseArray<MemberInfo>?, text: String?, scene: Int): Boolean {
        // 如果用做发消息的用户和初始化Chat（实际上和构造器中传入的ChatId没有关系，这里为userId而非chatId）的用户不一致，不可发送消息
        if (!checkUser()) return false
        val message = ChatMessage.createTextMessageForSend(mContext, atMembers, this, text)
        message!!.scene = scene
        addMessageToSend(message)
        return true
    }

    fun sendPictureMessage(picture: String?, scene: Int): Boolean {
        if (!checkUser()) return false
        // The compressed copy goes to the saved-files directory, named by the current millisecond;
        // its thumbnail uses that path plus "thumb".
        val originPicturePath = AppStoragePaths.savedFilesDir() + System.currentTimeMillis()
        var usePictureCompress = false
        var thumbPicturePath: String? = null
        val picFile = File(picture!!)
        // Whether compression succeeded decides which file is sent: the compressed copy if true,
        // otherwise the caller's original path, with no thumbnail.
        usePictureCompress = BitmapUtil.compressPicture(picFile, File(originPicturePath), BitmapUtil.DEFAULT_COMPRESS_SIZE)
        //压缩成功后再生成缩略图
        if (usePictureCompress) {
            val file = File(originPicturePath)
            thumbPicturePath = originPicturePath + "thumb"
            // If thumbnail creation fails the message is still sent, with a null thumbnail path.
            if (!PictureMessageTask.createThumbnail(mContext, file, File(thumbPicturePath))) {
                thumbPicturePath = null
            }
        }
        val message = ChatMessage.createPictureMessageForSend(
            mContext, this,
            if (usePictureCompress) originPicturePath else picture, thumbPicturePath
        )
        message!!.scene = scene
        addMessageToSend(message)
        return true
    }

    fun transmitPicture(picture: String?, isPictureUploaded: Boolean, scene: Int): Boolean {
        if (!checkUser()) return false
        val message = ChatMessage.createTransmitPictureMessageForSend(mContext, this, picture)
        message!!.scene = scene
        // When isPictureUploaded is true, doSendMessage skips the upload step and sends right
        // away.
        message.isUploaded = isPictureUploaded
        addMessageToSend(message)
        return true
    }

    fun sendVoiceMessage(voiceFile: String?, voiceLength: Int, scene: Int): Boolean {
        if (!checkUser()) return false
        val message = ChatMessage.createVoiceMessageForSend(
            mContext, this,
            voiceFile, voiceLength
        )
        message!!.scene = scene
        addMessageToSend(message)
        return true
    }

    fun sendShareMessage(
        imType: ChatMessageType, isPictureUploaded: Boolean,
        content: String?, scene: Int
    ): Boolean {
        if (!checkUser()) return false
        val message = ChatMessage.createShareMessageForSend(mContext, imType, this, content)
        message!!.scene = scene
        // Only picture shares use isPictureUploaded; other share types keep whatever isUploaded
        // value the factory gives them.
        if (imType == ChatMessageType.kPicture) {
            message.isUploaded = isPictureUploaded
        }
        addMessageToSend(message)
        return true
    }

    /**
     * Cancels the in-flight message only if it belongs to this chat (see cancelSendingMessage);
     * messages this chat has waiting in the queue stay there.
     */
    fun close() {
        cancelSendingMessage()
    }

    /**
     * Ignored when the message is not in this chat's list or is the one in flight; otherwise it is
     * marked SENDING and sent now or queued behind the current send.
     */
    fun resendMessage(message: ChatMessage) {
        if (!mMessages.contains(message)) return
        val sendingMessage = sSendingMessage
        if (sendingMessage != null && sendingMessage.second === message) return
        message.setStatus(Status.SENDING)
        trySendMessage(Pair(this, message))
    }

    fun deleteMessage(message: ChatMessage) {
        val sendingMessage = sSendingMessage
        // The message in flight is cancelled and removed locally without a server call. A queued
        // message is taken out of the queue and removed the same way. Any other message is
        // removed from the database and list only after the server confirms.
        if (sendingMessage != null && sendingMessage.second === message) {
            cancelSendingMessage()
            message.deleteFromDb(mContext)
            mMessages.remove(message)
            notifyListUpdate()
            ChatManager.instance().handleChatDeleteMessage(this)
            return
        }
        // Matches by identity; a true result means the message was still waiting and never reached
        // the server.
        if (sWaitingSendMessages.removeAll { it.second === message }) {
            message.deleteFromDb(mContext)
            mMessages.remove(message)
            notifyListUpdate()
            ChatManager.instance().handleChatDeleteMessage(this)
            return
        }
        // The server deletion is keyed by serverMsgId; a JSONException is swallowed and the post
        // is sent anyway.
        val extra = JSONObject()
        try {
            extra.put("msgid", message.serverMsgId())
        } catch (e: JSONException) {
        }
        ImServerHelper.getInstance().startPostTask(
            this, "/im/del/msg",
            extra, HttpTask.Listener { task: HttpTask? ->
                val result = task!!.result
                if (result.success) {
                    message.deleteFromDb(mContext)
                    mMessages.remove(message)
                    notifyListUpdate()
                    ChatManager.instance().handleChatDeleteMessage(this)
                } else {
                    // On failure the message stays in the list and database and only the error
                    // text is shown.
                    ToastUtil.show(result.errMsg())
                }
            }
        )
    }

    // 通过消息在服务器上的Id可以寻找到消息
    fun getMessageByServerMsgId(msgId: Long): ChatMessage? {
        // Linear scan that returns the first match, or null if none matches.
        for (msg in mMessages) {
            if (msgId == msg.serverMsgId()) return msg
        }
        return null
    }

    fun haMore(): Boolean {
        // True while either the database or the server still has older messages.
        return mHasMore or mChatMessageInfoOnServer.hasMore()
    }

    /**
     * The callback runs once the load finishes. On the server path it runs only when no items or
     * no new messages came back, and it is skipped when the request fails or the response has no
     * "ent" object.
     */
    fun loadMore(nothing: (() -> Unit)? = null) {
        if (mHasMore) {
            CoroutineScope(Dispatchers.Main).launch {
                val data: Collection<ChatMessageData> =
                    ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(
                        mContext,
                        this@Chat.mChatType.value,
                        mChatId,
                        mMaxTime,
                        LOAD_CACHE_LIMIT + 1
                    )
                val cacheMessages = ArrayList<ChatMessageData>(data)
                mHasMore = cacheMessages.size > LOAD_CACHE_LIMIT
                if (mHasMore) {
                    cacheMessages.removeAt(cacheMessages.size - 1)
                }
                if (cacheMessages.isNotEmpty()) {
                    // The last kept row's createTime is passed to the next database query, so each
                    // call continues from where the previous page ended.
                    mMaxTime = cacheMessages[cacheMessages.size - 1].createTime
                }
                val messages = ArrayList<ChatMessage>()
                for (msg: ChatMessageData in cacheMessages) {
                    val id = msg.component1()
                    val content = msg.component5()
                    try {
                        val extra = JSONObject(content)
                        val message = ChatMessage(this@Chat.mChatType, id).parse(extra)
                        // Only messages that already have a server id lower mMinMsgId, which
                        // becomes the offset for server history.
                        if (message.serverMsgId() != 0L) {
                            mMinMsgId = minMsgId(extra.optLong("msgid"))
                        }
                        messages.add(message)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Sorted by time, then by server id, before being put at the front, so the list
                // stays in order.
                sortMessages(messages)
                if (messages.isNotEmpty()) {
                    mMessages.addAll(0, messages)
                    notifyAddMsgs(messages)
                    notifyListUpdate()
                }
                // 数据库没有更多消息且当前没有消息时，尝试从云端加载
                if (!mHasMore && mMessages.isEmpty() && mChatMessageInfoOnServer.hasMore()) {
                    loadMoreFromServer(nothing)
                } else {
                    nothing?.invoke()
                }
            }
        } else if (mChatMessageInfoOnServer.hasMore()) {
            loadMoreFromServer(nothing)
        } else {
            nothing?.invoke()
        }
    }

    /**
     * Duplicate check applies only to messages sent by this user that carry a non-zero local id;
     * everything else returns false.
     */
    fun hasMessageWithSameLocalId(message: ChatMessage): Boolean {
        // 不是自己发的消息，不需要做防重
        if (message.localId() == 0L || !message.isMeSend) return false
        for (msg in mMessages) {
            if (msg.localId() == message.localId()) return true
        }
        return false
    }

    /**
     * Empties only the in-memory list; stored rows are untouched and paging state (mMaxTime,
     * mMinMsgId) is not reset.
     */
    fun clearMessage() {
        mMessages.clear()
        notifyListUpdate()
    }

    fun canAddUnreadCount(): Boolean {
        return mCanAddUnreadCount
    }

    fun setCanAddUnreadCount(canAdd: Boolean) {
        mCanAddUnreadCount = canAdd
    }

    fun canSendSystemNotify(): Boolean {
        return mCanSendSystemNotify
    }

    fun setCanSendSystemNotify(canSend: Boolean) {
        mCanSendSystemNotify = canSend
    }

    /**
     * Subclasses build the HTTP task that posts the message; the listener comes from
     * doSendMessageToChat and handles the result.
     */
    protected abstract fun createSendMessageTask(
        message: ChatMessage?,
        listener: HttpTask.Listener?
    ): HttpTask?

    private fun addMessageToSend(message: ChatMessage) {
        // The message is shown first and then sent right away or queued behind the one in flight.
        mMessages.add(message)
        notifyListUpdate()
        trySendMessage(Pair(this, message))
    }

    // 收到的消息加入消息列表
    fun handleReceivedMessage(message: ChatMessage?) {
        message?.let {
            mMessages.add(it)
            notifyAddMsg(it)
            notifyListUpdate()
        }
    }

    /**
     * Returns early if another chat's message is in flight. Otherwise it clears the slot, cancels
     * this chat's task and starts the next queued message, which may belong to any chat.
     */
    private fun cancelSendingMessage() {
        val sendingMessage = sSendingMessage
        if (sendingMessage != null) {
            if (this !== sendingMessage.first) return
        }
        sSendingMessage = null
        mSendMessageTask?.let {
            it.cancel()
            mSendMessageTask = null
        }
        sendWaitingMessage()
    }

    private fun minMsgId(msgId: Long): Long {
        // Zero means unset. Example: mMinMsgId 0 and msgId 500 gives 500; a later msgId 300 gives
        // 300, and 800 keeps 300.
        return if (mMinMsgId == 0L) msgId else Math.min(mMinMsgId, msgId)
    }

    private fun checkUser(): Boolean {
        return mMyUserId == AccountImpl.getImpl().userId
    }

    private fun notifyAddMsg(msg: ChatMessage) {
        synchronized(
            LOCK
        ) {
            updateExcellentTeacherInfo(msg)
        }
    }

    internal fun notifyAddMsgs(msgs: List<ChatMessage>) {
        synchronized(LOCK) {
            for (msg: ChatMessage in msgs) {
                updateExcellentTeacherInfo(msg)
            }
        }
    }

    /**
     * Only in the customer app, and only when the peer's info has identity 2, the peer id is
     * passed to ExcellentTeacherManager.
     */
    private fun updateExcellentTeacherInfo(msg: ChatMessage) {
        val memberInfo = msg.peerInfo()
        if (AppInstanceHelper.isCustomerApp() && memberInfo.hasIdentity(
                2
            )
        ) {
            ExcellentTeacherManager.updateExcellentTeacherInfo(memberInfo.id())
        }
    }

    // 将消息json解析为Chat消息，过滤掉重复的消息
    internal suspend fun parseMessages(msgs: JSONArray): ArrayList<ChatMessage> {
        val messages = ArrayList<ChatMessage>()
        for (i in 0 until msgs.length()) {
            val msgInfo = msgs.optJSONObject(i) ?: continue
            val message = ChatMessage.fromJson(msgInfo)
            mMinMsgId = minMsgId(msgInfo.optLong("msgid"))
            if (null != message && message.chatType() == chatType()) {
                if (message.checkRepeat(mContext)) continue
                ChatManager.instance().updateOrCreateChatInfoByMessage(message, true)
                messages.add(message)
            }
        }
        return messages
    }

    internal fun sortMessages(messages: ArrayList<ChatMessage>) {
        // Orders by time ascending; equal times fall back to server id. Example: (time 5, id 9)
        // comes before (time 5, id 12), and both come before (time 6, id 1).
        Collections.sort(
            messages
        ) { o1: ChatMessage, o2: ChatMessage ->
            if (o1.time() == o2.time()) {
                if (o1.serverMsgId() == o2.serverMsgId()) {
                    return@sort 0
                }
                return@sort if (o1.serverMsgId() < o2.serverMsgId()) {
                    -1
                } else {
                    1
                }
            }
            if (o1.time() < o2.time()) {
                return@sort -1
            } else {
                return@sort 1
            }
        }
    }

    /**
     * Marks the message FAILED and frees the global slot so the next queued message, from any
     * chat, starts.
     */
    internal fun handleSendMessageFail(message: ChatMessage, errMsg: String) {
        ToastUtil.show(errMsg)
        message.setStatus(Status.FAILED)
        sSendingMessage = null
        mSendMessageTask = null
        sendWaitingMessage()
    }

    /**
     * Runs after any needed upload. On success it sets the server id and time, sets status NORMAL,
     * frees the slot and starts the next queued message; on failure it hands off to
     * handleSendMessageFail.
     */
    internal fun doSendMessageToChat(message: ChatMessage) {
        mSendMessageTask = createSendMessageTask(
            message,
            HttpTask.Listener { task: HttpTask? ->
                val result = task!!.result
                if (result.success) {
                    val json = result.data
                    val msgId = json.optLong("msgid")
                    // "ct" is in seconds; it is multiplied to milliseconds to compare with
                    // message.time().
                    val time = json.optLong("ct") * 1000
                    // The server time is used if the local time is later than it, or if the local
                    // time is less than 30 seconds old. Example: local 1000, server 5000, now
                    // 100000 keeps 1000; with now 20000 it takes 5000.
                    val useTime = if (message.time() > time || message.time() + 30 * 1000 > System.currentTimeMillis()) time else message.time()
                    message.setServerIdAndTime(mContext, msgId, useTime)
                    message.setStatus(Status.NORMAL)
                    sSendingMessage = null
                    mSendMessageTask = null
                    sendWaitingMessage()
                } else {
                    handleSendMessageFail(message, result.errMsg())
                }
            }
        )
    }

    private fun loadMoreFromServer(nothing: (() -> Unit)?) {
        val extra = JSONObject()
        try {
            // Every request carries ctype and the current mMinMsgId as offset.
            extra.put("ctype", chatType().value)
            // Group, class room and live room chats are addressed by dialogid (as GroupChat sends
            // them) and single chats by touid. Other types send only ctype and offset.
            if (chatType() == ChatType.kGroupChat || chatType() == ChatType.kClassRoomGroup
                || chatType() == ChatType.kDirectBroadcastGroup) {
                extra.put("dialogid", chatId())
            } else if (chatType() == ChatType.kSingleChat) {
                extra.put("touid", chatId())
            }
            extra.put("offset", mMinMsgId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ImServerHelper.getInstance().startPostTaskWithoutTag(
            "/im/history/msgs",
            extra, HttpTask.Listener { task: HttpTask? ->
                CoroutineScope(Dispatchers.Main).launch {
                    val result = task!!.result
                    // On failure the list is only refreshed; the callback is not run and the
                    // server more-flag keeps its old value.
                    if (!result.success) {
                        notifyListUpdate()
                        return@launch
                    }
                    // With no "ent" object the response is dropped without running the callback or
                    // updating the more-flag.
                    val json = result.data.optJSONObject("ent") ?: return@launch
                    val ext = task.result.data.optJSONObject("ext")
                    val users = if (null != ext) ext.optJSONArray("users") else null
                    // User records from "ext" go into MemberInfoManager before the messages are
                    // parsed.
                    if (null != users) {
                        for (i in 0 until users.length()) {
                            val memberInfo = MemberInfo().parseJson(users.optJSONObject(i))
                            MemberInfoManager.getInstance().putMemberInfo(memberInfo, true)
                        }
                    }
                    val msgs = json.optJSONArray("items")
                    // No "items" array: the callback runs and the server's "more" flag is saved.
                    if (null == msgs) {
                        nothing?.invoke()
                        mChatMessageInfoOnServer.setHasMore(json.optBoolean("more"))
                        ChatMessageOnServer.getInstance().save()
                        return@launch
                    }
                    val messages = parseMessages(msgs);
                    sortMessages(messages);
                    for (message in messages) {
                        // Saved locally, though loadMore reads the database only while mHasMore is
                        // true.
                        message.saveToDb(mContext);
                    }
                    if (!messages.isEmpty()) {
                        mMessages.addAll(0, messages);
                        notifyAddMsgs(messages);
                        notifyListUpdate();
                    }else{
                        nothing?.invoke()
                    }
                    // The "more" flag is saved even when no new messages were added, so haMore and
                    // later loadMore calls follow the server.
                    mChatMessageInfoOnServer.setHasMore(json.optBoolean("more"));
                    ChatMessageOnServer
                        .getInstance().save();
                }
            }
        )
    }

    companion object {
        // 同时只能发送一条消息
        private var sSendingMessage: Pair<Chat?, ChatMessage?>? = null
        /**
         * Messages wait here in first-in, first-out order while another send is in flight.
         */
        private val sWaitingSendMessages: MutableList<Pair<Chat?, ChatMessage?>> =
            ArrayList()
        /**
         * Page size for database loads; loadMore asks for one row more to detect further pages.
         */
        private const val LOAD_CACHE_LIMIT = 20
        /**
         * Takes the global slot first. Pictures and voice clips not yet uploaded are uploaded, and
         * their upload result is stored before sending; upload failures go to
         * handleSendMessageFail.
         */
        private fun doSendMessage(messagePair: Pair<Chat?, ChatMessage?>) {
            sSendingMessage = messagePair
            val message = messagePair.second
            val chat = messagePair.first
            if (message!!.type() === ChatMessageType.kPicture && !message.isUploaded) {
                chat!!.mSendMessageTask = PictureMessageTask.uploadPicture(
                    message.content(),
                    object : PictureMessageTask.OnUploadPicture {
                        override fun onUploadFailed(msg: String) {
                            chat.handleSendMessageFail(message, msg)
                        }

                        override fun onUploadSuccess(pictureId: String) {
                            message.setUploadResult(chat.mContext, pictureId)
                            chat.doSendMessageToChat(message)
                        }
                    }
                )
                return
            }
            if (message.type() === ChatMessageType.kVoice && !message.isUploaded) {
                chat!!.mSendMessageTask = AudioUploadOperation.uploadAudioByBridge(
                    android.net.Uri.parse(VoiceMessageContent().fromJson(message.content()).url).path,
                    object : OnAudioUploaded {
                        override fun onAudioUploadFailed(msg: String) {
                            chat.handleSendMessageFail(message, msg)
                        }

                        override fun onAudioUploadSuccess(audioId: String) {
                            message.setUploadResult(chat.mContext, audioId)
                            chat.doSendMessageToChat(message)
                        }
                    })
                return
            }
            chat!!.doSendMessageToChat(message)
        }

        /**
         * Pops the oldest queued pair and sends it; does nothing when the queue is empty.
         */
        private fun sendWaitingMessage() {
            if (!sWaitingSendMessages.isEmpty()) {
                val messagePair = sWaitingSendMessages.removeAt(0)
                doSendMessage(messagePair)
            }
        }

        /**
         * Starts the send now if the slot is free, otherwise appends it to the queue.
         */
        private fun trySendMessage(messagePair: Pair<Chat?, ChatMessage?>) {
            if (sSendingMessage != null) {
                sWaitingSendMessages.add(messagePair)
                return
            }
            doSendMessage(messagePair)
        }
    }
}
