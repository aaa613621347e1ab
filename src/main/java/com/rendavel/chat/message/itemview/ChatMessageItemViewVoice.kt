/*
 * Renders a voice chat message on the left or right side with a player view and an unread dot.
 * When playback starts, the dot is cleared and the read state is saved. The left side also has an
 * optional translation line. The voice field holds the parsed content and is replaced on each
 * update. checkVoiceTranslation either shows a stored translation or asks ChatOperation for one,
 * and its callback touches the views only if voice is still the same object it asked about.
 * addOtherMenuItem adds a translate or hide-translation item to the long-press menu, and
 * onOtherMenuItemClicked handles these by tags 4 and 5.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ui.widget.XCEditSheet
import cn.weldalor.im.voice.VoiceMessageContent
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.operation.ChatOperation
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.language.Language
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView
import org.json.JSONObject

class ChatMessageItemViewVoice : ChatMessageItemView {
    /**
     * Parsed from message.text() in the constructor and again on every left or right update. The
     * identity of this object tells a translation callback whether its bind is still current.
     */
    private var voice: VoiceMessageContent
    private lateinit var vmLeftVoiceMessage: VoicePlayView
    private lateinit var ivLeftVoiceUnRead: ImageView
    private lateinit var tvLeftTranslation: TextView
    private lateinit var tvLeftTranslating: TextView
    private lateinit var vmRightVoiceMessage: VoicePlayView
    private lateinit var ivRightVoiceUnRead: ImageView

    constructor(context: Context, type: Type, messageItem: MessageItem): super(context, type, messageItem) {
        voice = VoiceMessageContent().fromJson(messageItem.message.text())
    }

    private fun checkVoiceTranslation() {
        // With no stored translation, shows the progress view and requests one using the message's
        // server id and the voice's language.
        if (TextUtils.isEmpty(voice.translatedText)) {
            tvLeftTranslating.visibility = View.VISIBLE
            // These snapshots let the callback write to the message it asked about, even if the
            // view is rebound to another message in the meantime.
            val requestVoice = voice
            val requestMessage = messageItem.message
            ChatOperation.transVoiceMessage(requestMessage.serverMsgId(), requestVoice.language, object: ChatOperation.OnTransVoiceMessage{
                override fun onTransVoiceMessage(contentJSON: JSONObject?) {
                    if (null != contentJSON) {
                        requestVoice.setTransText(contentJSON)
                        // The translation is saved into the requested message's content whether or
                        // not this view still shows that message.
                        requestMessage.updateContent(context, requestVoice.toJson().toString())
                        // Reference check: if an update has since replaced voice, these views show
                        // another message and are left alone.
                        if (voice === requestVoice) {
                            tvLeftTranslating.visibility = View.GONE
                            tvLeftTranslation.visibility = View.VISIBLE
                            tvLeftTranslation.text = requestVoice.translatedText
                        }
                    } else if (voice === requestVoice) {
                        tvLeftTranslating.visibility = View.GONE
                    }
                }

                override fun onTransVoiceMessageFailed(msgError: String?) {
                    if (voice === requestVoice) {
                        tvLeftTranslating.visibility = View.GONE
                    }
                }
            })
        } else  {
            tvLeftTranslation.visibility = View.VISIBLE
            tvLeftTranslation.text = voice.translatedText
        }
    }

    override fun addOtherMenuItem(items: java.util.ArrayList<XCEditSheet.Item>) {
        // Only received voices that are not auto-translated get an item, and none is offered while
        // a request is still in progress.
        if (!isMeSend && !voice.isAutoTrans) {
            if (tvLeftTranslating.visibility == View.VISIBLE) {
                return
            } else if (tvLeftTranslation.visibility == View.VISIBLE) {
                // Tag 5 (hide) is offered when a translation is showing, and tag 4 (translate)
                // otherwise; onOtherMenuItemClicked matches both.
                items.add(XCEditSheet.Item(5, context.getString(R.string.V)))
            } else {
                items.add(XCEditSheet.Item(4, context.getString(R.string.U0)))
            }
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.B
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        vmLeftVoiceMessage = rootView.findViewById(R.id.i3)
        ivLeftVoiceUnRead = rootView.findViewById(R.id.g0)
        tvLeftTranslation = rootView.findViewById(R.id.a2)
        tvLeftTranslating = rootView.findViewById(R.id.Z1)
        ivRightVoiceUnRead = rootView.findViewById(R.id.w0)
        vmRightVoiceMessage = rootView.findViewById(R.id.j3)
    }

    override fun onOtherMenuItemClicked(tag: Int) {
        if (4 == tag) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "message_tab", "点击翻译语音消息")
            // With no translate language chosen and an Activity context, this opens the language
            // settings route, and no translation starts. If context is not an Activity, the else
            // branch runs even with a null language and passes a null code.
            if (null == Language.getTranslateLanguage() && context is Activity) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation()
            } else {
                val translateLang = Language.getTranslateLanguage()
                voice.setLanguage(translateLang?.code)
                checkVoiceTranslation()
            }
        }
        if (5 == tag) {
            // Only the view is hidden and cleared here; voice is not changed.
            tvLeftTranslation.visibility = View.GONE
            tvLeftTranslation.text = ""
        }
    }

    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        vmRightVoiceMessage.setOnLongClickListener(this)
        vmLeftVoiceMessage.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        // Re-parsing on every bind keeps voice in step with this message and makes any callback
        // still pending for the previous message skip its view updates.
        voice = VoiceMessageContent().fromJson(messageItem.message.text())
        if (messageItem.message.isMessageReadLocally()) {
            ivLeftVoiceUnRead.visibility = View.GONE
        } else {
            ivLeftVoiceUnRead.visibility = View.VISIBLE
        }
        vmLeftVoiceMessage.setVoice(voice.url, voice.duration)
        // This replaces the previous listener on each bind. Starting playback marks the message
        // read, saves it and hides the dot.
        vmLeftVoiceMessage.setOnVoicePlayerActionListener { _, action ->
            if (VoicePlayerAction.kStart == action) {
                messageItem.message.setMessageReadLocally()
                messageItem.message.saveToDb(context)
                ivLeftVoiceUnRead.visibility = View.GONE
            } }
        // Resets the translation views, which may still show another message's state.
        // Auto-translated voices then show or fetch their translation at once.
        tvLeftTranslation.visibility = View.GONE
        tvLeftTranslating.visibility = View.GONE
        if (voice.isAutoTrans) {
            checkVoiceTranslation()
        }
    }

    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        // The right side has no translation views, so only the player and the unread dot are
        // bound.
        voice = VoiceMessageContent().fromJson(messageItem.message.text())
        if (messageItem.message.isMessageReadLocally()) {
            ivRightVoiceUnRead.visibility = View.GONE
        } else {
            ivRightVoiceUnRead.visibility = View.VISIBLE
        }
        vmRightVoiceMessage.setVoice(voice.url, voice.duration)
        vmRightVoiceMessage.setOnVoicePlayerActionListener { _, action ->
            if (VoicePlayerAction.kStart == action) {
                messageItem.message.setMessageReadLocally()
                messageItem.message.saveToDb(context)
                ivRightVoiceUnRead.visibility = View.GONE
            } }
    }

}
