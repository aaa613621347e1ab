/*
 * Models one chat message and moves it between three forms: JSON from the server or database (read
 * by parse and fromJson), in-memory fields, and JSON written by toJson and stored through
 * ChatMessageDataOperation. The companion factories build outgoing messages by setting type and
 * content, then calling prepareMessageForSend to stamp sender, time, local id and SENDING status,
 * save the message and update the chat list. Later updates such as setServerIdAndTime and
 * setUploadResult change fields and re-save on a main-thread coroutine. Status changes are posted
 * on the default EventBus.
 */
package cn.weldalor.im.chat

import android.content.Context
import android.text.TextUtils

import androidx.collection.LongSparseArray

import cn.weldalor.im.chat.callbacks.IChatIdentifier
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.im.comment.NoticeMessageManager
import cn.weldalor.im.database.ChatMessageData
import cn.weldalor.im.database.ChatMessageDataOperation
import cn.weldalor.im.picture.PictureMessageContent
import cn.weldalor.im.voice.VoiceMessageContent

import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.utils.LogEx

import de.greenrobot.event.EventBus

import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatMessage : IChatIdentifier, Serializable, Comparable<ChatMessage> {
    //双方 isMeSend 都为 true 时使用 localId 去重
    //否则使用 serverId 去重
    override fun compareTo(other: ChatMessage): Int {
        // Two messages compare as 0 when both are sent by this user and share a local id, or
        // otherwise when they share a server id; in every other case the order is by time.
        // Example: both sent by me with local ids 5 and 6 and times 100 and 200 gives a negative
        // result, while a sent and a received message are always matched by server id.
        return when (isMeSend == true && other.isMeSend == true) {
            true -> {
                when(localId() == other.localId()) {
                    true ->0
                    else -> this.time().compareTo(other.time());
                }
            }
            else -> {
                when(serverMsgId() == other.serverMsgId()) {
                    true -> 0;
                    else -> this.time().compareTo(other.time());
                }
            }
        }
    }

    var notifyIconUrl: String? = null
    @JvmField
    var scene: Int = 0
    /**
     * Read by parse but not written by toJson, so a message reloaded from storage comes back with
     * false.
     */
    var supportThird: Boolean = false
    /**
     * toJson writes this only when true, and a missing key parses back as false.
     */
    var isUploaded: Boolean = false

    /**
     * Assigned from LocalIdCreator when a message is prepared for sending; compareTo uses it as
     * the identity of this user's own messages.
     */
    private var mLocalId: Long = 0
    /**
     * Filled only by parse; toJson does not write it and copyAndDropSource does not copy it.
     */
    private var mOmsgid: Long = 0
    /**
     * toJson does not store status, so a reloaded message starts as NORMAL unless parse finds a
     * server id of 0 and marks it FAILED.
     */
    private var mStatus: Status = Status.NORMAL
    var isMeSend: Boolean = false
        private set
    /**
     * Fixed at construction; decides how parse derives the chat and peer ids and whether
     * suspendDatabaseSave writes anything.
     */
    private val mChatType: ChatType
    private var mChatId: Long = 0
    private var mPeerId: Long = 0
    /**
     * Kept only in memory: toJson does not write it, though copyAndDropSource copies it.
     */
    private var mTranslationSavedLocally: String? = null

    /* 当前消息是不是未读情况下的at我的消息 */
    var isNewReceivedUnreadMsgAtMe: Boolean = false
        private set

    /**
     * Milliseconds; parse converts the seconds-based "ct" key by multiplying by 1000.
     */
    private var mTime: Long = 0

    private var mServerMsgId: Long = 0

    private var mAlert: String? = null

    private var mSound: String? = null

    private var mCallbackParam: String? = null

    private var mRoute: String? = null

    /**
     * Stored under the "read_voice" key; voice messages created for sending start with it set.
     */
    private var isMessageReadLocally: Boolean = false

    private var mSignGroup = false

    var isMessageAlreadyInNotes: Boolean = false
        private set

    /**
     * Keyed by member id. Stays null until parse finds an "at" key, atMembers() is called or
     * setAtMembers assigns it; toJson writes the "at" array only when it is non-null.
     */
    private var mAtMembersInGroupChat: LongSparseArray<MemberInfo>? = null

    var callbackParam: String?
        get() = mCallbackParam
        set(param) {
            // Only takes effect while the current value is null or empty, so the first non-empty
            // value wins. After parse a missing key leaves "", so a later set still works.
            if (mCallbackParam == null || mCallbackParam?.isEmpty() == true) {
                mCallbackParam = param
            }
        }

    var route: String?
        get() = mRoute
        set(route) {
            mRoute = route
        }

    fun route(): String? {
        return mRoute
    }

    fun setMessageAlreadyInNotes() {
        isMessageAlreadyInNotes = true
    }

    fun isMessageReadLocally(): Boolean {
        return isMessageReadLocally
    }

    fun setMessageReadLocally() {
        isMessageReadLocally = true
    }

    private var mUnSupportTips: String? = null

    /**
     * Row id in the message table; 0 or below means no id has been assigned yet.
     * suspendDatabaseSave assigns one on the first save and deleteFromDb deletes by it.
     */
    @JvmField
    var mDbId: Long = 0

    fun omsgid(): Long {
        return mOmsgid
    }

    /**
     * Raw type code, mapped through ChatMessageType.fromValue wherever a ChatMessageType is
     * needed.
     */
    private var mType: Int = 0
    fun alert(): String? {
        return mAlert
    }

    fun setAlert(alert: String?) {
        mAlert = alert
    }

    /**
     * True when either the alert or the sound text is non-empty, null and "" both counting as
     * empty.
     */
    fun canNotify(): Boolean {
        return !TextUtils.isEmpty(mAlert) || !TextUtils.isEmpty(mSound)
    }

    fun sound(): Boolean {
        return !TextUtils.isEmpty(mSound)
    }

    private var mContent: String? = null

    fun content(): String? {
        return mContent
    }

    fun updateContent(context: Context?, content: String?) {
        // The new content is kept in memory even when context is null; only the scheduled save is
        // skipped.
        mContent = content
        saveToDb(context)
    }

    /**
     * Works on the message argument rather than on this; the factories pass the same object.
     * Sender, time and local id are set before saveToDb so the stored JSON carries them, and
     * setStatus posts a status event. saveToDb only launches a coroutine, so the chat-info update
     * can run before the row is written.
     */
    private fun prepareMessageForSend(context: Context, message: ChatMessage) {
        message.isMeSend = true
        message.mTime = System.currentTimeMillis()
        message.mLocalId = LocalIdCreator.getInstance().nextId()
        message.setStatus(Status.SENDING)
        message.saveToDb(context)
        ChatManager.instance().updateOrCreateChatInfoByMessage(message, true)
    }

    /**
     * Takes the id and time the server gave the sent message and saves it.
     */
    fun setServerIdAndTime(context: Context?, serverMsgId: Long, time: Long) {
        // Replaces the local send time with the server's time, and gives compareTo a server id to
        // match on.
        mServerMsgId = serverMsgId
        mTime = time
        saveToDb(context)
    }

    fun setUploadResult(context: Context?, content: String?) {
        // Set before updateContent so that the save it schedules already includes the "uploaded"
        // key.
        isUploaded = true
        updateContent(context, content)
    }

    fun setTranslation(translation: String?) {
        mTranslationSavedLocally = translation
    }

    fun type(): ChatMessageType {
        return ChatMessageType.fromValue(mType)
    }

    fun translation(): String? {
        return mTranslationSavedLocally
    }

    fun status(): Status {
        return mStatus
    }

    fun atMembers(): LongSparseArray<MemberInfo> {
        // Creates and keeps an empty array, so callers never get null; from then on toJson writes
        // an empty "at" array.
        if (mAtMembersInGroupChat == null) {
            mAtMembersInGroupChat = LongSparseArray()
        }
        return mAtMembersInGroupChat!!
    }

    fun signGroup(): Boolean {
        return mSignGroup
    }

    fun serverMsgId(): Long {
        return mServerMsgId
    }

    fun time(): Long {
        return mTime
    }

    fun contentJson(): JSONObject? {
        // A non-null content that is not a JSON object, including "", makes the JSONObject
        // constructor throw JSONException.
        return if (mContent == null) {
            null
        } else JSONObject(mContent)
    }

    fun setSound(sound: String?) {
        mSound = sound
    }

    fun localId(): Long {
        return mLocalId
    }

    override fun chatType(): ChatType {
        return mChatType
    }

    override fun chatId(): Long {
        return mChatId
    }

    fun parse(jsonObject: JSONObject): ChatMessage {
        // Missing keys fall back to org.json defaults: 0, false, or "" from optString. So after
        // parse, alert, sound, route and content are "" rather than null when absent.
        this.mType = jsonObject.optInt(kMessageType)
        this.mServerMsgId = jsonObject.optLong(kServerMsgId)
        // Example: {"ct": 12} gives 12000 ms, "ct_mills" is taken unchanged, and with neither key
        // the time is 0.
        this.mTime = if (jsonObject.has("ct")) 1000 * jsonObject.optLong("ct") else jsonObject.optLong(kTimeMills)
        this.mAlert = jsonObject.optString("alert")
        this.supportThird = jsonObject.optBoolean("support_third")
        this.mCallbackParam = jsonObject.optString("call_back_param")
        this.mRoute = jsonObject.optString("route")
        this.mSound = jsonObject.optString("sound")
        this.mLocalId = jsonObject.optLong("localid")
        this.mOmsgid = jsonObject.optLong("omsgid")
        this.mContent = jsonObject.optString("content")
        this.mUnSupportTips = jsonObject.optString(kUnSupportTips)
        this.isUploaded = jsonObject.optBoolean(kIsUploaded)
        this.mSignGroup = jsonObject.optBoolean(kSignGroup, false)

        // Members are parsed in array order and a repeated id keeps its first entry.
        if (jsonObject.has(kAtMembers)) {
            val jsonArrayAtMembers = jsonObject.optJSONArray(kAtMembers) ?: null
            jsonArrayAtMembers?.apply {
                for (index in  0  until jsonArrayAtMembers.length()) {
                    MemberInfo().parseJson(jsonArrayAtMembers.optJSONObject(index)).apply {
                        if (mAtMembersInGroupChat == null) {
                            mAtMembersInGroupChat = LongSparseArray()
                        }
                        if (mAtMembersInGroupChat?.indexOfKey(this.id()) ?: -1 < 0) {
                            mAtMembersInGroupChat?.put(this.id(), this)
                        }
                    }
                }
            }
        }


        // Peer id precedence: the id inside "peer_info" (which is also cached in
        // MemberInfoManager), then "peer_id" or "peerid", then the chat-id branch below, which can
        // overwrite it again.
        val jsonPeerInfo = jsonObject.optJSONObject("peer_info")
        if (jsonPeerInfo != null) {
            val peerInfo = MemberInfo().parseJson(jsonPeerInfo)
            MemberInfoManager.getInstance().putMemberInfo(peerInfo, true)
            this.mPeerId = peerInfo.id()
        }

        if (jsonObject.has("peer_id")) {
            this.mPeerId = jsonObject.optLong("peer_id");
        } else if (jsonObject.has(STR_PEERID)) {
            this.mPeerId = jsonObject.optLong(STR_PEERID);
        }

        this.isMessageReadLocally = jsonObject.optBoolean(kVoiceMessageRead, false)
        // A stored "send" flag wins; otherwise the sender "uid" is compared with the signed-in
        // account's user id.
        this.isMeSend =
            if (jsonObject.has(kIsMeSend)) jsonObject.optBoolean(kIsMeSend)
            else jsonObject.optLong("uid") == AccountImpl.getImpl().userId

        // Stored messages carry "chat_id" and take this branch. Without it, a single chat uses the
        // peer id as chat id (peer_id 42 gives chat id 42), and other types use "dialogid",
        // replaced by a fixed negative id for followed-podcast messages or types the notice
        // manager accepts.
        if (jsonObject.has(kChatId)) {
            this.mChatId = jsonObject.optLong(kChatId)
            val chatId = this.mChatId
            if (this.mChatType === ChatType.kSingleChat) {
                this.mPeerId = chatId
            } else if (this.mChatType === ChatType.kGroupChat) {
                this.mPeerId = jsonObject.optLong(kPeerId)
            }
        } else if (this.mChatType === ChatType.kSingleChat) {
            this.mChatId = this.mPeerId
        } else {
            this.mChatId = jsonObject.optLong("dialogid")
            if (ChatMessageType.fromValue(mType) === ChatMessageType.kFollowedPodcastMessage) {
                this.mChatId = -10001L
            } else if (NoticeMessageManager.getInstance().acceptsType(ChatMessageType.fromValue(mType))) {
                this.mChatId = -10002L
            }
        }
        // A message saved while sending has server id 0 until setServerIdAndTime runs, so one
        // reloaded before then parses as FAILED.
        if (0L == this.mServerMsgId) {
            this.mStatus = Status.FAILED
        }

        isMessageAlreadyInNotes = jsonObject.optBoolean(kAlreadyInNotes, false)
        return this
    }

    constructor(chatType: ChatType) {
        mChatType = chatType
        isMessageReadLocally = false
    }

    constructor(chatType: ChatType, chatMessageType: Int) {
        mChatType = chatType
        mType = chatMessageType
        isMessageReadLocally = false
    }

    /**
     * Takes chat type and id from the chat; for a single chat the chat id is also the peer id.
     */
    constructor(chat: Chat) {
        mChatType = chat.chatType()
        mChatId = chat.chatId()
        if (ChatType.kSingleChat === mChatType) {
            mPeerId = mChatId
        }
    }

    /**
     * Carries only the database row id, so a later suspendDatabaseSave reuses that row id instead
     * of drawing a new one.
     */
    constructor(chatType: ChatType, dbId: Long) {
        mChatType = chatType
        mDbId = dbId
    }

    fun text(): String? {
        // Unknown types show the unsupported-message tip instead of the raw content.
        return if (ChatMessageType.fromValue(mType) !== ChatMessageType.kUnknown) {
            mContent
        } else {
            mUnSupportTips
        }
    }

    fun setStatus(status: Status) {
        // Posts no event when the status is unchanged; otherwise the event's data is this message
        // itself.
        if (mStatus == status) {
            return
        }
        mStatus = status
        val event = com.obvalia.utils.Event(ChatEventType.kMessageStatusUpdate)
        event.setData(this)
        EventBus.getDefault().post(event)
    }

    fun setAtMembers(atMembers: LongSparseArray<MemberInfo>?) {
        this.mAtMembersInGroupChat = atMembers
    }

    suspend fun suspendDatabaseSave(context: Context) {
        // Chat types that ChatType.isSingleOrGroupChat rejects are never stored. A JSON failure is
        // printed and nothing is saved.
        if (ChatType.isSingleOrGroupChat(mChatType)) {
            val obj: JSONObject = try {
                toJson()
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            // The id is drawn once and kept on the object, so later saves pass the same id.
            if (mDbId <= 0L) {
                mDbId = LocalIdCreator.getInstance().nextId()
            }
            ChatMessageDataOperation.saveChatMessageData(
                context,
                ChatMessageData(mDbId, mServerMsgId, chatId(), mTime, obj.toString(), mChatType.value)
            )
        }
    }

    fun saveToDb(context: Context?) {
        // Fire-and-forget: this returns before the save runs, a null context makes the coroutine a
        // no-op, and mDbId is assigned inside the coroutine, not here.
        CoroutineScope(Dispatchers.Main).launch {
            if (context != null) suspendDatabaseSave(context)
        }
    }

    fun deleteFromDb(context: Context?) {
        CoroutineScope(Dispatchers.Main).launch {
            if (context != null)
                ChatMessageDataOperation.deleteChatMessageById(context, mDbId)
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Uses the same keys parse reads and includes "chat_id" and "send", so parsing this output
        // takes the stored branches instead of deriving those values. Status, scene, supportThird
        // and translation are not written.
        return JSONObject().apply {
            put(kMessageType, mType)
            put(kServerMsgId, mServerMsgId)
            put(kTimeMills, mTime)
            // org.json's put with a null value removes the key, so null content, alert or route is
            // left out and parses back as "".
            put("content", mContent)
            put(kUnSupportTips, mUnSupportTips)
            put(kIsMeSend, isMeSend)
            put(kChatId, mChatId)
            put(kPeerId, mPeerId)
            put(kVoiceMessageRead, isMessageReadLocally)
            put(kAlreadyInNotes, isMessageAlreadyInNotes)
            put("localid", mLocalId)
            put("alert", mAlert)
            put("sound", mSound)
            put(STR_ROUTE, mRoute)
            put("call_back_param", mCallbackParam)
            if (mAtMembersInGroupChat != null) {
                put(kAtMembers, JSONArray().apply {
                    for (index in 0  until mAtMembersInGroupChat!!.size()) {
                        put(mAtMembersInGroupChat!!.valueAt(index).toJson())
                    }
                })
            }
            if (this@ChatMessage.isUploaded) {
                put(kIsUploaded, this@ChatMessage.isUploaded)
            }
            put(kSignGroup, mSignGroup)
        }
    }

    /**
     * 复制，丢弃原始对象
     */
    fun copyAndDropSource(source: ChatMessage): ChatMessage {
        // Copies every mutable field except notifyIconUrl and mOmsgid; the chat type is fixed by
        // the constructor. The at-members array is shared by reference, not cloned, so the source
        // should not be changed afterwards.
        scene = source.scene
        mDbId = source.mDbId
        mChatId = source.mChatId
        mType = source.mType
        mServerMsgId = source.mServerMsgId
        mPeerId = source.mPeerId
        isMeSend = source.isMeSend
        mTime = source.mTime
        mLocalId = source.mLocalId
        isUploaded = source.isUploaded
        mSignGroup = source.mSignGroup
        mContent = source.mContent
        mUnSupportTips = source.mUnSupportTips
        mStatus = source.mStatus
        mAtMembersInGroupChat = source.mAtMembersInGroupChat
        mAlert = source.mAlert

        supportThird = source.supportThird
        mCallbackParam = source.mCallbackParam
        mRoute = source.mRoute
        mSound = source.mSound
        isNewReceivedUnreadMsgAtMe = source.isNewReceivedUnreadMsgAtMe
        mTranslationSavedLocally = source.mTranslationSavedLocally
        isMessageReadLocally = source.isMessageReadLocally
        isMessageAlreadyInNotes = source.isMessageAlreadyInNotes
        return this
    }

    fun peerInfo(): MemberInfo {
        // Looks the peer up in MemberInfoManager's cache by the current peer id.
        return MemberInfoManager.getInstance().getMemberInfo(mPeerId)
    }

    suspend fun checkRepeat(context: Context?): Boolean {
        // Runs on the IO dispatcher. The listed chat types always return false without a lookup;
        // every other type asks the database whether a message with this server id is already
        // stored.
        return  withContext(Dispatchers.IO) {
            when (chatType()) {
                ChatType.kGroupControl,
                ChatType.kStuChat,
                ChatType.kDependablePushMessage,
                ChatType.kDirectBroadcastGroup,
                ChatType.kClassRoomGroup -> {
                    false
                }
                else -> {
                    ChatMessageDataOperation.checkChatMessageByServerMessageId(context!!, serverMsgId())
                }
            }
        }
    }

    fun updateAtMeStatus(isUnreadMsg:Boolean) {
        // The flag is only ever turned on here, never cleared.
        if (isUnreadMsg != true || mAtMembersInGroupChat == null) {
            return
        }
        val selfId = AccountImpl.getImpl().userId
        for (index in 0  until mAtMembersInGroupChat!!.size()) {
            val atMember = mAtMembersInGroupChat!!.valueAt(index)
            // Example: with user id 7 and at ids {3, 7} the flag is set. An entry with id 0 also
            // sets it, but only on a message not sent by this user.
            if (atMember.id() == selfId
                || (atMember.id() == 0L && !isMeSend)) {
                isNewReceivedUnreadMsgAtMe = true
            }
        }
    }

    companion object {
        const val kSceneNormal = 1
        const val kSceneInCall = 2

        private const val STR_PEERID = "peerid"
        private const val STR_ROUTE = "route"

        private const val kUnSupportTips: String = "unsup"
        private const val kIsMeSend: String = "send"
        private const val kIsUploaded: String = "uploaded"
        private const val kChatId: String = "chat_id"
        private const val kPeerId: String = "peer_id"
        private const val kMessageType: String = "mtype"
        private const val kServerMsgId: String = "msgid"
        private const val kTimeMills: String = "ct_mills"
        private const val kVoiceMessageRead: String = "read_voice"
        private const val kAlreadyInNotes: String = "in_notes"
        private const val kAtMembers = "at"
        private const val kSignGroup = "sign_group"

        @JvmStatic
        fun fromJson(jsonObject: JSONObject): ChatMessage? {
            // Only the seven listed chat types are parsed; any other "ctype" is logged and null is
            // returned. Inside that branch fromValue has matched, so chatType is non-null.
            val chatType = ChatType.fromValue(jsonObject.optInt("ctype"))
            when (chatType) {
                ChatType.kSingleChat,
                ChatType.kGroupChat,
                ChatType.kDependablePushMessage,
                ChatType.kGroupControl,
                ChatType.kStuChat,
                ChatType.kDirectBroadcastGroup,
                ChatType.kClassRoomGroup -> return ChatMessage(chatType!!).parse(jsonObject)
                else -> {}
            }
            LogEx.log("parse ChatMessage failed, object: $jsonObject")
            return null
        }

        fun createVoiceMessageForSend(context: Context, chat: Chat, speech: String?, duration: Int): ChatMessage {
            val message = ChatMessage(chat)
            message.mType = ChatMessageType.kVoice.value
            message.mContent = VoiceMessageContent(speech, duration).toJson().toString()
            // Marked read before preparation so the first save already stores "read_voice" as
            // true.
            message.setMessageReadLocally()
            message.prepareMessageForSend(context, message)
            return message
        }

        fun createPictureMessageForSend(context: Context, chat:Chat, picture: String?, thumbnail: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.mType = ChatMessageType.kPicture.value
            message.mContent = PictureMessageContent(picture, thumbnail).toJson().toString()
            message.prepareMessageForSend(context, message)
            return message
        }

        fun createTextMessageForSend(context: Context, atMembers : LongSparseArray<MemberInfo>?, chat:Chat, text: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.mType = ChatMessageType.kText.value
            message.mContent = text
            atMembers?.let {
                // Cloned so that later changes to the caller's array do not alter the message.
                message.setAtMembers(atMembers.clone())
            }
            message.prepareMessageForSend(context, message)
            return message
        }

        /**
         * The caller chooses the message type and supplies the finished content string.
         */
        fun createShareMessageForSend(context: Context, msgType: ChatMessageType, chat:Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.mType = msgType.value
            message.mContent = content
            message.prepareMessageForSend(context, message)
            return message
        }

        fun createTransmitPictureMessageForSend(context: Context, chat:Chat, content: String?): ChatMessage {
            val message = ChatMessage(chat)
            message.mType = ChatMessageType.kPicture.value
            // Content is stored as given, unlike createPictureMessageForSend, which builds it from
            // a picture and a thumbnail.
            message.mContent = content
            message.prepareMessageForSend(context, message)
            return message
        }
    }
}
