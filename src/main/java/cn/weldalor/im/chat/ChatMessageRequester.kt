/*
 * Pulls new chat messages from the server's sync endpoint page by page, collecting them across
 * follow-up requests until the server reports no more, then hands them oldest-first to the
 * listener. requestMessage starts a chain. doRequest posts one page, and handleRequestResult
 * parses that page's messages, groups and users, then either requests the next page or calls
 * handleRequestFinish. A requestMessage call made while a task is in flight is not run at once; it
 * is remembered and replayed as a fresh chain after the current one ends. Group-delete messages
 * are not collected; they delete the local message they point to.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.callbacks.OnRequestFinishListener
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.im.database.ChatMessageDataOperation
import cn.weldalor.im.util.ImServerHelper

import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.LogEx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatMessageRequester(private var mOnRequestFinishListener: OnRequestFinishListener?) {
    private var mRequestTask: HttpTask? = null
    /**
     * Collects messages across every page of one chain and is cleared in handleRequestFinish,
     * whether the chain succeeded or failed.
     */
    private val mMessages = ArrayList<ChatMessage>()
    /**
     * Set only while a task is in flight, so at most one extra sync is queued; further calls are
     * dropped until it runs.
     */
    private var mIsWaitingRequest = false
    /**
     * Largest "msgid" seen on any parsed item, including delete messages and items that
     * ChatMessage.fromJson rejects.
     */
    private var mMaxMsgId = 0L

    private fun delMessageByServer(msg: ChatMessage) {
        LogEx.debug("yyyy:del message start================")
        val content = msg.content()
        try {
            // The delete message's content is itself JSON naming the target message's "msgid" and
            // its chat type "ctype".
            val carInfo = JSONObject(content)
            val msgId = carInfo.optLong("msgid")
            val type = ChatType.fromValue(carInfo.optInt("ctype"))
            val tableName = type.tableName
            LogEx.debug("yyyy:del message msgId:$msgId chatid:${msg.chatId()} tablename:$tableName")

            // The query and deletion run in a coroutine on the Main dispatcher, so this method
            // returns, and logs its end, before the deletion has happened.
            CoroutineScope(Dispatchers.Main).launch {
                val data = ChatMessageDataOperation.queryByServerMessageIdAndChatId(
                    ContextUtil.getContext(),
                    type.value,
                    msg.chatId(),
                    msgId
                ) ?: return@launch

                try {
                    val delMessage = ChatMessage(type, data.messageId)
                        .parse(JSONObject(data.messageData))

                    val chatManager = ChatManager.instance()!!
                    // A chat already loaded in memory deletes through the chat object so its
                    // message list stays in step; otherwise only the database row is removed.
                    val localChat = chatManager.findChat(delMessage)
                    if (localChat != null) {
                        LogEx.debug("yyyy:del message 内存删除")
                        val message = localChat.getMessageByServerMsgId(delMessage.serverMsgId())
                        message?.let { localChat.deleteMessage(message) }
                    } else {
                        LogEx.debug("yyyy:del message 直接数据库删除")
                        ChatMessageDataOperation.deleteChatMessageByServerIdAndChatId(
                            ContextUtil.getContext(),
                            delMessage.serverMsgId(),
                            delMessage.chatId()
                        )

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LogEx.debug("yyyy:del message end===================")
    }

    private fun doRequest(bMsgId: Long, eMsgId: Long) {
        val params = JSONObject()
        try {
            // "beenget" reports how many messages this chain has already collected, which is zero
            // on the first page.
            params.put("max_msgid", ChatManager.instance()!!.maxMsgId)
            params.put("bmsgid", bMsgId)
            params.put("emsgid", eMsgId)
            params.put("beenget", mMessages.size)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        mRequestTask =
            ImServerHelper.getInstance().startPostTaskWithoutTag("/im/sync_msgs", params) { task ->
                mRequestTask = null
                handleRequestResult(task.result)
            }
    }

    private fun handleRequestFinish(succ: Boolean, lastMaxMsgId: Long) {
        LogEx.d("succ: $succ, mIsWaitingRequest: $mIsWaitingRequest")
        // A successful chain that produced no messages and no msgid leaves the listener uncalled.
        // mMaxMsgId can be positive with an empty list, for example when a page held only delete
        // messages.
        if (succ && (mMaxMsgId > 0 || mMessages.isNotEmpty())) {
            // mMessages的消息是按从新到旧排列的，转换为按从旧到新排列
            val messages = ArrayList(mMessages)
            messages.reverse()
            mOnRequestFinishListener?.onRequestMessageFinish(mMaxMsgId, messages, lastMaxMsgId)
        }
        mMessages.clear()

        if (mIsWaitingRequest) {
            mIsWaitingRequest = false
            // The queued request restarts from bmsgid 0 and emsgid 0 with an empty mMessages.
            doRequest(0, 0)
        }
    }

    private fun handleRequestResult(result: HttpEngine.Result) {
        if (result.success) {
            result.data.optJSONObject("ent")?.let { ent ->

                val msgs = ent.optJSONArray("msgs")
                msgs?.let {
                    parseMessages(it)
                }

                // With "more" set, the bmsgid/emsgid returned by the server bound the next page
                // and messages keep accumulating; only the last page passes "max_record_msgid" on.
                if (ent.optBoolean("more")) {
                    val bMsgId = ent.optLong("bmsgid")
                    val eMsgId = ent.optLong("emsgid")
                    doRequest(bMsgId, eMsgId)
                } else {
                    handleRequestFinish(true, ent.optLong("max_record_msgid"))
                }
            } ?: handleRequestFinish(false, 0)

            // Group and user data in "ext" are applied on every successful page, even when "ent"
            // is missing or another page follows.
            result.data.optJSONObject("ext")?.let { ext ->
                ext.optJSONArray("groups")?.let { groups ->
                    for (i in 0 until groups.length()) {
                        groups.optJSONObject(i)?.let {
                            GroupManager.getInstance().updateGroup(it)
                        }
                    }
                }

                ext.optJSONArray("users")?.let { users ->
                    for (i in 0 until users.length()) {
                        users.optJSONObject(i)?.let {
                            val info = MemberInfo().parseJson(it)
                            MemberInfoManager.getInstance().putMemberInfo(info, true)
                        }
                    }
                }
            }
        } else {
            handleRequestFinish(false, 0)
        }
    }

    private fun parseMessages(msgs: JSONArray) {
        for (i in 0 until msgs.length()) {
            msgs.optJSONObject(i)?.let {
                // Keeps the running maximum: with mMaxMsgId 40 and an item msgid of 35 it stays
                // 40; an item without "msgid" contributes 0.
                mMaxMsgId = mMaxMsgId.coerceAtLeast(it.optLong("msgid"))
                val msg = ChatMessage.fromJson(it)

                if (msg != null) {
                    if (msg.type() == ChatMessageType.kGroupDelMessage) {
                        delMessageByServer(msg)
                    } else {
                        mMessages.add(msg)
                    }
                }
            }
        }
    }

    private fun parseUsers(users: JSONArray) {
        for (i in 0 until users.length()) {
            users.optJSONObject(i)?.let {
                val info = MemberInfo().parseJson(it)
                MemberInfoManager.getInstance().putMemberInfo(info, true)
            }
        }
    }

    fun close() {
        mRequestTask?.let {
            it.cancel()
            mRequestTask = null
        }

        mOnRequestFinishListener = null
    }

    fun requestMessage() {
        LogEx.d("mIsWaitingRequest: $mIsWaitingRequest")
        // Without a logged-in user, or when a follow-up is already queued, the call does nothing.
        if (AccountImpl.getImpl().userId <= 0L || mIsWaitingRequest) {
            return
        }

        if (mRequestTask != null) {
            mIsWaitingRequest = true
            return
        }

        doRequest(0, 0)
    }
}
