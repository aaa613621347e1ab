/*
 * Wraps four chat-related HTTP requests, each built with HttpTaskBuilder from an endpoint path and
 * a JSON body and started with execute(). Replies are read from result.success and result.data,
 * where the payload usually sits under an "ent" object, and failures are reported with
 * result.errorMsg(). Results reach callers through a lambda or a listener interface, except in
 * reportSingleChat, which passes no listener and ignores the reply. The object keeps no state, so
 * its calls can be made in any order.
 */
package com.rendavel.chat.operation

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.data.ChatType
import com.rendavel.chat.model.Dialogue
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

object ChatOperation {
    //检测单聊消息有没有收视频的权限
    fun checkSingleChatCanSendVide(owner: LifecycleOwner?, toUid: Long, result: (Boolean) -> Unit) {
        HttpTaskBuilder("/imapi/im/chat/is_customer_service")
            .setParams(JSONObject().apply { put("to_uid", toUid) })
            .setLifecycleOwner(owner)
            .setListener {
                // can stays false unless the request succeeded and ent.ok is true, so a missing
                // ent, a missing ok key or a failed request all report false; for example
                // {"ent":{"ok":true}} yields true.
                var can = false
                it.result.apply {
                    if (success) {
                        can = data?.optJSONObject("ent")?.optBoolean("ok") ?: false
                    }
                }
                result(can)
            }.execute()
    }

    interface OnGetChatDialogue {
        fun onGetChatDialogue(dialogue: Dialogue?)

        fun onGetChatDialogueFailed(msg: String?)
    }

    /**
     * A null listener turns every outcome into a no-op, because each callback is guarded by a null
     * check or a safe call.
     */
    fun getChatDialogue(context: Context?, level: Int, onGetChatDialogue: OnGetChatDialogue?) {
        HttpTaskBuilder("/topic/instant/info/level/get")
            .setParams(JSONObject().apply {
                put(
                    "level",
                    level
                )
            })
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener {
                if (it.result.success) {
                    val ent = it.result.data?.optJSONObject("ent")
                    if (ent != null && ent.has("info") && onGetChatDialogue != null) {
                        // has() only checks that the key exists, so an "info" value that is not a
                        // JSON object reaches parse as null.
                        val dialogue: Dialogue? = Dialogue().parse(ent.optJSONObject("info"))
                        onGetChatDialogue.onGetChatDialogue(dialogue)
                    } else onGetChatDialogue?.onGetChatDialogueFailed(it.result.errorMsg())
                } else if (onGetChatDialogue != null) {
                    onGetChatDialogue.onGetChatDialogueFailed(it.result.errorMsg())
                }
            }
            .execute()
    }

    /**
     * Only single chats are reported; any other chat type sends no request, and chatId() is sent
     * as touid.
     */
    fun reportSingleChat(owner: LifecycleOwner?, chatInfo: ChatInfo) {
        if (chatInfo.chatType() == ChatType.kSingleChat) {
            HttpTaskBuilder("/im/opensinglechat")
                .setParams(JSONObject().apply { put("touid", chatInfo.chatId()) })
                .setLifecycleOwner(owner)
                .setListener(null)
                .execute()
        }
    }

    interface OnTransVoiceMessage {
        fun onTransVoiceMessage(result: JSONObject?)

        fun onTransVoiceMessageFailed(message: String?)
    }

    /**
     * Unlike the other requests, no lifecycle owner is set here, and the listener is required
     * rather than optional.
     */
    fun transVoiceMessage(messageId: Long, targetLanguage: String, listener: OnTransVoiceMessage) {
        HttpTaskBuilder("/im/translate_voice")
            .setParams(JSONObject().apply {
                put("msgid", messageId)
                put("target_language", targetLanguage)
            })
            .setListener {
                if (it.result.success) {
                    // The content field holds JSON encoded as a string. It is parsed a second time
                    // to reach trans_text.
                    val json = it.result.data?.optString("content")
                        ?.let { s -> runCatching { JSONObject(s) }.getOrNull() }
                    if (json != null) {
                        // optJSONObject returns null when trans_text is missing or is not an
                        // object, and that null is still delivered as a success.
                        val result = json.optJSONObject("trans_text")
                        listener.onTransVoiceMessage(result)
                        // Returning here skips the failure call below, so exactly one callback
                        // fires per reply.
                        return@setListener
                    }
                }
                // Reached when the request failed or the reply carried no usable content.
                listener.onTransVoiceMessageFailed(it.result.errorMsg())
            }.execute()
    }
}
