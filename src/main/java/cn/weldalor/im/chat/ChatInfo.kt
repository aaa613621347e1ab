package cn.weldalor.im.chat

import android.content.Context
import android.text.TextUtils

import cn.weldalor.im.base.Group
import cn.weldalor.im.chat.callbacks.IChatIdentifier
import cn.weldalor.im.chat.comment.NoticeChatInfo
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupApplyMessage
import cn.weldalor.im.chat.group.GroupChatInfo
import cn.weldalor.im.chat.single.SingleChatInfo
import cn.weldalor.im.database.ChatInfoData
import cn.weldalor.im.database.IMDataBase

import com.obvalia.account.image.MemberInfo

import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * One entry of the conversation list: which chat it is, a summary of its latest message, the
 * unread count, the pin flag and the unsent draft. Stored as one ChatInfoData row per chat id,
 * whose data is toJson().
 */
abstract class ChatInfo : IChatIdentifier, Serializable {
    @JvmField
    protected var mId: Long = 0
    @JvmField
    protected var mType: ChatType = ChatType.kUnknown
    @JvmField
    protected var mMessageType: ChatMessageType = ChatMessageType.kUnknown
    @JvmField
    protected var mContent: String? = ""
    @JvmField
    protected var mTop: Boolean = false
    @JvmField
    protected var mUnreadMessageCount: Int = 0
    @JvmField
    protected var mTime: Long = 0

    private var mServerMsgId: Long = 0
    private var mSenderName: String? = ""
    private var mSound: Boolean = false
    private var mAtMe: Boolean = false
    private var mDraft: String = ""
    private var mDraftTime: Long = 0

    constructor()

    constructor(context: Context, message: ChatMessage) {
        mId = message.chatId()
        mType = message.chatType()
        applyMessage(message)
    }

    constructor(type: ChatType, json: JSONObject) {
        mType = type
        mId = json.optLong(kId)
        mMessageType = ChatMessageType.fromValue(json.optInt(kMessageType, -1))
        mContent = json.optString(kContent)
        mTop = json.optBoolean(kTop)
        mUnreadMessageCount = json.optInt(kUnread)
        mTime = json.optLong(kTime)
        mServerMsgId = json.optLong(kServerMsgId)
        mSenderName = json.optString(kSender)
        mSound = json.optBoolean(kSound)
        mAtMe = json.optBoolean(kAtMe)
        mDraft = json.optString(kDraft)
        mDraftTime = json.optLong(kDraftTime)
    }

    constructor(group: Group) {
        mId = group.dialogId
        mType = ChatType.kGroupChat
    }

    constructor(member: MemberInfo) {
        mId = member.id()
        mType = ChatType.kSingleChat
    }

    /**
     * The pinned entry of pending join requests; its id is the kGroupApply value.
     */
    constructor(message: GroupApplyMessage) {
        mId = ChatType.kGroupApply.value.toLong()
        mType = ChatType.kGroupApply
        mTime = message.timeMillis
        mContent = message.group?.name ?: ""
        mUnreadMessageCount = 1
    }

    override fun chatId(): Long = mId

    override fun chatType(): ChatType = mType

    fun messageType(): ChatMessageType = mMessageType

    abstract fun coverString(): String?

    abstract fun name(context: Context): String?

    open fun vipType(): Int = 0

    fun content(): String = mContent ?: ""

    fun content(context: Context): String = content()

    /**
     * In a group chat the latest message is prefixed with its sender's name ("name:text"), unless
     * I sent it.
     */
    fun contentWithPeerName(context: Context): String {
        return if (TextUtils.isEmpty(mSenderName)) content() else "$mSenderName:${content()}"
    }

    fun isTop(): Boolean = mTop

    fun setTop(top: Boolean) {
        mTop = top
    }

    fun latestMessageTime(): Long = mTime

    fun serverMsgId(): Long = mServerMsgId

    fun sound(): Boolean = mSound

    fun isSomeBodyAtMe(): Boolean = mAtMe

    fun draft(): String = mDraft

    fun getDraft(): String = mDraft

    fun hasDraft(): Boolean = !TextUtils.isEmpty(mDraft)

    fun draftTime(): Long = mDraftTime

    /**
     * An empty text clears the draft; the draft time is when it was last set.
     */
    fun setDraft(draft: String?) {
        mDraft = draft ?: ""
        mDraftTime = if (mDraft.isEmpty()) 0 else System.currentTimeMillis()
    }

    open fun unreadMessageCount(): Int = mUnreadMessageCount

    fun incUnreadMessageCount() {
        mUnreadMessageCount++
    }

    open fun resetUnreadMessageCount() {
        mUnreadMessageCount = 0
        mAtMe = false
    }

    /**
     * Takes the latest message's summary and saves the entry.
     */
    open fun update(context: Context, chatMessage: ChatMessage) {
        applyMessage(chatMessage)
        saveToDb(context)
    }

    private fun applyMessage(message: ChatMessage) {
        mMessageType = message.type()
        mTime = message.time()
        mServerMsgId = message.serverMsgId()
        mSound = message.sound()
        // Text shows as is; other kinds show their push alert when they have one.
        mContent = if (message.type() == ChatMessageType.kText || TextUtils.isEmpty(message.alert())) {
            message.text()
        } else {
            message.alert()
        }
        mSenderName = if (mType == ChatType.kGroupChat && !message.isMeSend) {
            message.peerInfo().showName()
        } else {
            ""
        }
        if (message.isNewReceivedUnreadMsgAtMe) {
            mAtMe = true
        }
    }

    @Throws(JSONException::class)
    open fun toJson(): JSONObject {
        return JSONObject().apply {
            put(kId, mId)
            put(kChatType, mType.value)
            put(kMessageType, mMessageType.value)
            put(kContent, mContent)
            put(kTop, mTop)
            put(kUnread, mUnreadMessageCount)
            put(kTime, mTime)
            put(kServerMsgId, mServerMsgId)
            put(kSender, mSenderName)
            put(kSound, mSound)
            put(kAtMe, mAtMe)
            put(kDraft, mDraft)
            put(kDraftTime, mDraftTime)
        }
    }

    /**
     * Inserts or updates this entry's row; call it off the main thread.
     */
    suspend fun suspendDataBaseSave(context: Context) {
        val data = try {
            ChatInfoData(mId, Math.max(mTime, mDraftTime), toJson().toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        withContext(Dispatchers.IO) {
            val dao = IMDataBase.getInstance(context).chatInfoDataDao()
            if (dao.queryById(mId) != null) dao.update(data) else dao.insert(data)
        }
    }

    fun saveToDb(context: Context?) {
        if (context == null) return
        CoroutineScope(Dispatchers.IO).launch { suspendDataBaseSave(context) }
    }

    companion object {
        /**
         * Rebuilds a stored entry by its "ctype"; null for kinds that aren't stored.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): ChatInfo? {
            return when (ChatType.fromValue(json.optInt(kChatType))) {
                ChatType.kSingleChat -> SingleChatInfo(json)
                ChatType.kGroupChat -> GroupChatInfo(json)
                ChatType.kNotice -> NoticeChatInfo(json)
                else -> null
            }
        }

        const val kId = "id"
        const val kChatType = "ctype"
        private const val kMessageType = "mtype"
        private const val kContent = "content"
        private const val kTop = "top"
        private const val kUnread = "unread"
        private const val kTime = "time"
        private const val kServerMsgId = "msgid"
        private const val kSender = "sender"
        private const val kSound = "sound"
        private const val kAtMe = "at_me"
        private const val kDraft = "draft"
        private const val kDraftTime = "draft_time"
    }
}
