/*
 * Renders a text chat message in one of two mirrored layouts: left-side views when isMeSend is
 * false, right-side views when it is true. It adds a long-press menu for copy, translate, hide
 * translation, add to note and share. addOtherMenuItem adds items by integer tag, and
 * onOtherMenuItemClicked dispatches on those same tags. The translation and the in-notes flag are
 * stored on the message itself, so the bind methods rebuild that state whenever a row is reused.
 * All view fields are lateinit and filled in getViews, so it must run before any bind or menu call
 * reads them.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCEditSheet
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.widgets.LinkTextView
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.utils.ClipboardUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.language.Language
import com.obvalia.talk.baseservice.language.LanguageOperation
import com.obvalia.talk.baseservice.service.RendaVelProvider

import java.util.ArrayList

class ChatMessageItemViewText(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
    /**
     * Left-side views, used when isMeSend is false. Each one has a right-side twin below, used
     * when isMeSend is true.
     */
    private lateinit var tvLeftMessage: LinkTextView
    private lateinit var ivLeftInNote: ImageView
    private lateinit var rlLeftTranslation: RelativeLayout
    private lateinit var tvLeftTranslation: TextView
    private lateinit var tvLeftTranslating: TextView
    private lateinit var viewLeftTranslationDivider: View
    private lateinit var tvRightMessage: LinkTextView
    private lateinit var ivRightInNote: ImageView
    private lateinit var rlRightTranslation: RelativeLayout
    private lateinit var tvRightTranslation: TextView
    private lateinit var tvRightTranslating: TextView
    private lateinit var viewRightTranslationDivider: View
    /**
     * Kept so each side registers its divider listener only once per item. Without this, every
     * bind would add one more listener to the same tree observer.
     */
    private var leftDividerListener: ViewTreeObserver.OnPreDrawListener? = null
    private var rightDividerListener: ViewTreeObserver.OnPreDrawListener? = null

    // Phone numbers are made clickable only in the parent build and only for chat id 3
    private fun contentSpanPhone(peerId: Long): Boolean {
        return BaseApp.isParentBuild() && peerId == 3L
    }

    /**
     * A heuristic, not a parser. It needs both angle brackets and one of three closing tags. For
     * example, "a < b > c" is false, while "<font color=red>hi</font>" is true.
     */
    private fun isHtmlContent(text: String): Boolean {
        return (text.contains("<") && text.contains(">")) && (text.contains("</html>") || text.contains(
            "</body>"
        ) || text.contains("</font>"))
    }

    /**
     * GONE rather than INVISIBLE, so a hidden in-notes icon takes no space in the row.
     */
    private fun updateInNote(inNote: View, showInNote: Boolean) {
        if (showInNote) {
            inNote.setVisibility(View.VISIBLE)
        } else {
            inNote.setVisibility(View.GONE)
        }
    }

    /**
     * Adds menu entries whose tags are handled in onOtherMenuItemClicked: 6 adds to a note, 5
     * hides the translation, 4 translates, 1 copies and 7 shares.
     */
    override fun addOtherMenuItem(items: ArrayList<XCEditSheet.Item>) {
        // The note entry is offered only outside the parent build, and only when this route
        // resolves to a non-null object.
        val noteService = ARouter.getInstance().build("/note/service/data").navigation()
        if (!BaseApp.isParentBuild() && noteService != null) {
            items.add(XCEditSheet.Item(6, context.getString(R.string.a)))
        }

        // Exactly one of tag 5 (hide translation) and tag 4 (translate) is added. The choice
        // depends on whether a translation panel is currently visible.
        if (isMeSend && rlRightTranslation.getVisibility() == View.VISIBLE ||
            rlLeftTranslation.getVisibility() == View.VISIBLE
        ) {
            items.add(
                XCEditSheet.Item(
                    5,
                    context.getString(R.string.V)
                )
            )
        } else {
            items.add(
                XCEditSheet.Item(
                    4,
                    context.getString(R.string.U0)
                )
            )
        }
        val content = (messageItem.message.text() ?: "")
        // Copy is withheld for HTML content, because the text view shows rendered HTML rather than
        // the raw string.
        if (!isHtmlContent(content)) {
            items.add(XCEditSheet.Item(1, context.getString(R.string.l)))
        }
        // Share is always offered, whatever the content.
        items.add(XCEditSheet.Item(7, context.getString(R.string.V0)))
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.y
    }

    /**
     * The two message views are cast to LinkTextView because binding calls its setHtmlText and its
     * two-argument setText.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        tvLeftMessage = rootView.findViewById(R.id.O1) as LinkTextView
        ivLeftInNote = rootView.findViewById(R.id.W)
        rlLeftTranslation = rootView.findViewById(R.id.f1)
        tvLeftTranslation = rootView.findViewById(R.id.a2)
        tvLeftTranslating = rootView.findViewById(R.id.Z1)
        viewLeftTranslationDivider = rootView.findViewById(R.id.f3)
        tvRightMessage = rootView.findViewById(R.id.o2) as LinkTextView
        ivRightInNote = rootView.findViewById(R.id.n0)
        rlRightTranslation = rootView.findViewById(R.id.k1)
        tvRightTranslation = rootView.findViewById(R.id.z2)
        tvRightTranslating = rootView.findViewById(R.id.y2)
        viewRightTranslationDivider = rootView.findViewById(R.id.g3)
    }

    override fun onOtherMenuItemClicked(tag: Int) {
        // Copy. It takes the shown message text and appends a newline plus the translation only
        // when the translation panel is visible. For example, "hello" with a visible translation
        // "hola" is copied as "hello\nhola".
        if (1 == tag) {
            val messageView: TextView = if (isMeSend) {
                tvRightMessage
            } else {
                tvLeftMessage
            }
            val view: View = if (isMeSend) {
                rlRightTranslation
            } else {
                rlLeftTranslation
            }

            val tvTranslation: TextView = if (isMeSend) {
                tvRightTranslation
            } else {
                tvLeftTranslation
            }
            UMAnalyticsHelper.onEvent(context, "message_tab", "复制消息")
            ClipboardUtil.copyText(
                context,
                messageView.text.toString() + if (view.visibility == View.VISIBLE) "\n" + tvTranslation.text else ""
            )
        } else if (4 == tag) {
            val tvTranslating: TextView = if (isMeSend) {
                tvRightTranslating
            } else {
                tvLeftTranslating
            }

            val tvMessage: TextView = if (isMeSend) {
                tvRightMessage
            } else {
                tvLeftMessage
            }

            val rlTranslation: RelativeLayout = if (isMeSend) {
                rlRightTranslation
            } else {
                rlLeftTranslation
            }

            val tvTranslation: TextView = if (isMeSend) {
                tvRightTranslation
            } else {
                tvLeftTranslation
            }
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "message_tab", "点击翻译")
            // No target language chosen yet: open the language settings instead
            if (Language.targetLanguage() == null && context is Activity) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation()
                return
            }
            tvTranslating.setVisibility(View.VISIBLE)
            // The message is captured here so the callback can tell whether the row still shows it
            // when the result arrives.
            val requestMessage = messageItem.message
            LanguageOperation.translate(
                context,
                Language.targetLanguage(),
                tvMessage.text.toString()
            ) { task ->
                // A row bound to another message meanwhile keeps its views; the translation still
                // goes to the message it was asked for.
                val shown = messageItem.message === requestMessage
                if (shown) tvTranslating.setVisibility(View.GONE)
                if (task.result.success) {
                    if (shown) rlTranslation.setVisibility(View.VISIBLE)
                    // The result's "rs" field is stored on the message whether or not the row
                    // still shows it, so the next bind of that message displays the translation.
                    requestMessage.setTranslation(
                        task.result.data.optString(
                            "rs"
                        )
                    )
                    if (shown) tvTranslation.setText(requestMessage.translation())
                } else if (shown) {
                    // On failure the panel is hidden, and nothing is stored on the message.
                    rlTranslation.setVisibility(View.GONE)
                }
            }
        } else if (5 == tag) {
            val view: View = if (isMeSend) {
                rlRightTranslation
            } else {
                rlLeftTranslation
            }

            messageItem.message.setTranslation(null)
            view.setVisibility(View.GONE)
        } else if (6 == tag) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "message_tab", "点击“添加到笔记”")
            val draftName: String
            if (messageItem.message.chatType() === ChatType.kSingleChat) {
                draftName = context.getString(
                    R.string.s,
                    messageItem.message.peerInfo().showName()
                )
            } else {
                draftName = context.getString(
                    R.string.r,
                    GroupManager.instance().getGroup(messageItem.message.chatId()).name
                )
            }

            // The note text is the message text followed by a newline and the translation, when
            // one exists. A message with no text and no translation gives an empty note text.
            var noteText = messageItem.message.text() ?: ""
            noteText += if (!TextUtils.isEmpty(messageItem.message.translation())) {
                "\n" + messageItem.message.translation()
            } else {
                ""
            }
            val noteService = ARouter.getInstance().build("/note/service/data").navigation() as? RendaVelProvider
            val bundle = Bundle()
            // The chat id is passed under the key "note_id". The draft name and text go under
            // "draft_name" and "note_text".
            bundle.putLong("note_id", messageItem.message.chatId())
            bundle.putString("draft_name", draftName)
            bundle.putString("note_text", noteText)
            if (noteService != null) {
                val resultData =
                    noteService.startService(context as Activity, bundle)
                // The message is marked and persisted only when the note service returns a
                // non-null result whose result flag is true. A refused or cancelled note leaves
                // the icon unchanged.
                if ((resultData != null) && resultData.result) {
                    messageItem.message.setMessageAlreadyInNotes()
                    messageItem.message.saveToDb(context)
                    val ivInNote: View =
                        if (isMeSend) ivRightInNote else ivLeftInNote
                    updateInNote(ivInNote, messageItem.message.isMessageAlreadyInNotes)
                }
            }
        } else if (7 == tag) {
            // Share sends only the message text as text-type content. A translation is not
            // included, unlike copy and add to note.
            val content =
                RendaVelShareContent(ChatMessageType.kText, messageItem.message.text())
            ARouter.getInstance().build("/message/activity/rendavel/share")
                .withBoolean("transmit", true)
                .withSerializable("object", content).navigation()
        }
    }

    /**
     * Registers this item as the long-click listener on both text views, in addition to whatever
     * the base class registers.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        tvLeftMessage.setOnLongClickListener(this)
        tvRightMessage.setOnLongClickListener(this)
    }

    /**
     * Rebinds the left side from the message alone, so every view state has to be set on each
     * call. A recycled row would otherwise keep the previous message's note icon, colour or
     * translation.
     */
    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        updateInNote(ivLeftInNote, messageItem.message.isMessageAlreadyInNotes)
        val content = messageItem.message.text() ?: ""
        // HTML content goes through setHtmlText. Plain text uses setText with the phone-span flag
        // from contentSpanPhone.
        if (isHtmlContent(content)) {
            tvLeftMessage.setHtmlText(content)
        } else {
            tvLeftMessage.setText(content, contentSpanPhone(messageItem.message.chatId()))
        }
        // Text colour is set only when the item type is not kInCall. Text-type messages get colour
        // q, and any other message type gets colour v.
        if (Type.kInCall != type) {
            if (ChatMessageType.kText === messageItem.message.type()) {
                tvLeftMessage.setTextColor(
                    ResourcesUtils.getColor(
                        context,
                        R.color.q
                    )
                )
            } else {
                tvLeftMessage.setTextColor(
                    ResourcesUtils.getColor(
                        context,
                        R.color.v
                    )
                )
            }
        }
        // The divider spans the wider of the message and its translation. The listener reads only
        // this item's views, so the one added at the first bind serves every later bind.
        if (leftDividerListener == null) leftDividerListener = ViewTreeObserver.OnPreDrawListener {
            // Example: a message 200 px wide and a translation measured at 320 px give a divider
            // 320 px wide and 1 px high.
            val textViewWidth = tvLeftTranslation.getMeasuredWidth()
            val contentWidth = tvLeftMessage.width
            val maxWidth = Math.max(contentWidth, textViewWidth)
            // Set only when the width changes: new params lay the row out again, which would run this again.
            if (viewLeftTranslationDivider.layoutParams?.width != maxWidth) viewLeftTranslationDivider.setLayoutParams(
                RelativeLayout.LayoutParams(
                    maxWidth,
                    1
                )
            )
            // Returning true lets the current draw pass proceed.
            true
        }.also { tvLeftTranslation.getViewTreeObserver().addOnPreDrawListener(it) }

        // Both branches are needed. The else branch clears a translation left over from a message
        // this row showed earlier.
        if (!TextUtils.isEmpty(messageItem.message.translation())) {
            rlLeftTranslation.setVisibility(View.VISIBLE)
            tvLeftTranslation.setText(messageItem.message.translation())
        } else {
            rlLeftTranslation.setVisibility(View.GONE)
            tvLeftTranslation.text = null
        }
    }

    /**
     * Mirrors updateLeftViews for the right-side views, with the same note icon, content, colour,
     * divider and translation rules.
     */
    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        updateInNote(ivRightInNote, messageItem.message.isMessageAlreadyInNotes)
        val content = messageItem.message.text() ?: ""
        if (isHtmlContent(content)) {
            tvRightMessage.setHtmlText(content)
        } else {
            tvRightMessage.setText(content, contentSpanPhone(messageItem.message.chatId()))
        }
        // The same colour rule as the left side: no change for kInCall, colour q for text-type
        // messages, colour v for the others.
        if (Type.kInCall != type) {
            if (ChatMessageType.kText === messageItem.message.type()) {
                tvRightMessage.setTextColor(
                    ResourcesUtils.getColor(
                        context,
                        R.color.q
                    )
                )
            } else {
                tvRightMessage.setTextColor(
                    ResourcesUtils.getColor(
                        context,
                        R.color.v
                    )
                )
            }
        }
        // The divider spans the wider of the message and its translation. The listener reads only
        // this item's views, so the one added at the first bind serves every later bind.
        if (rightDividerListener == null) rightDividerListener = ViewTreeObserver.OnPreDrawListener {
            val textViewWidth = tvRightTranslation.getMeasuredWidth()
            val contentWidth = tvRightMessage.width
            val maxWidth = Math.max(contentWidth, textViewWidth)
            // Set only when the width changes: new params lay the row out again, which would run this again.
            if (viewRightTranslationDivider.layoutParams?.width != maxWidth) viewRightTranslationDivider.setLayoutParams(
                RelativeLayout.LayoutParams(
                    maxWidth,
                    1
                )
            )
            // Returning true lets the draw pass continue after the divider width has been checked.
            true
        }.also { tvRightTranslation.getViewTreeObserver().addOnPreDrawListener(it) }

        // The translation panel state comes only from the message. That is how a translation
        // stored by the tag 4 callback, or cleared by tag 5, shows up here on a later bind.
        if (!TextUtils.isEmpty(messageItem.message.translation())) {
            rlRightTranslation.setVisibility(View.VISIBLE)
            tvRightTranslation.setText(messageItem.message.translation())
        } else {
            rlRightTranslation.setVisibility(View.GONE)
            tvRightTranslation.text = null
        }
    }
}
