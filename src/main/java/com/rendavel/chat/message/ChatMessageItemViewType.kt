/*
 * Maps each chat message item to one of twelve integer view types and builds the matching item
 * view class, so a RecyclerView adapter can both report view types and create views from them.
 * getItemViewType first checks the item's own kind, treating time and tip rows as tips. It then
 * switches on the wrapped message's type and groups many share and link types together.
 * getChatMessageItemView runs the same mapping and constructs the view from the context, Type and
 * item, and getTypeCount reports how many type values the mapping can produce.
 */
package com.rendavel.chat.message

import android.content.Context
import cn.weldalor.im.chat.data.ChatMessageType
import com.rendavel.chat.message.itemview.ChatMessageItemView
import com.rendavel.chat.message.itemview.ChatMessageItemViewCheckIn
import com.rendavel.chat.message.itemview.ChatMessageItemViewCheckInShare
import com.rendavel.chat.message.itemview.ChatMessageItemViewPackage
import com.rendavel.chat.message.itemview.ChatMessageItemViewRendaVelCard
import com.rendavel.chat.message.itemview.ChatMessageItemViewRendaVelLink
import com.rendavel.chat.message.itemview.ChatMessageItemViewPicture
import com.rendavel.chat.message.itemview.ChatMessageItemViewPrepare
import com.rendavel.chat.message.itemview.ChatMessageItemViewShareGroup
import com.rendavel.chat.message.itemview.ChatMessageItemViewText
import com.rendavel.chat.message.itemview.ChatMessageItemViewTip
import com.rendavel.chat.message.itemview.ChatMessageItemViewTransfer
import com.rendavel.chat.message.itemview.ChatMessageItemViewVoice
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.MessageItemType
import com.rendavel.chat.message.model.Type
import com.obvalia.baselogic.share.RendaVelCard
import org.json.JSONException
import org.json.JSONObject

object ChatMessageItemViewType {
    /**
     * The values 0 to 11 are the adapter's view type ids, and getTypeCount must match how many
     * there are.
     */
    private const val CHAT_MESSAGE_ITEM_TYPE_TIP = 0
    private const val CHAT_MESSAGE_ITEM_TYPE_TEXT = 1
    private const val CHAT_MESSAGE_ITEM_TYPE_PICTURE = 2
    private const val CHAT_MESSAGE_ITEM_TYPE_VOICE = 3
    private const val CHAT_MESSAGE_ITEM_TYPE_SHARE_GROUT = 4
    private const val CHAT_MESSAGE_ITEM_TYPE_CHECK_IN = 5
    private const val CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_RED_PAPER = 6
    private const val CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_SHARE = 7
    private const val CHAT_MESSAGE_ITEM_TYPE_RENDAVEL_LINK = 8
    private const val CHAT_MESSAGE_ITEM_TYPE_CARD = 9
    private const val CHAT_MESSAGE_ITEM_TYPE_TRANSFER = 10
    private const val CHAT_MESSAGE_ITEM_TYPE_PREPARE_LESSON_END = 11

    /**
     * Builds a new view on every call; nothing is cached here.
     */
    fun getChatMessageItemView(
        context: Context,
        type: Type,
        messageItem: MessageItem
    ): ChatMessageItemView {
        return when (getItemViewType(messageItem)) {
            CHAT_MESSAGE_ITEM_TYPE_TIP -> {
                ChatMessageItemViewTip(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_TEXT -> {
                ChatMessageItemViewText(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_PICTURE -> {
                ChatMessageItemViewPicture(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_VOICE -> {
                ChatMessageItemViewVoice(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_SHARE_GROUT -> {
                ChatMessageItemViewShareGroup(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_CHECK_IN -> {
                ChatMessageItemViewCheckIn(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_RED_PAPER -> {
                ChatMessageItemViewPackage(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_SHARE -> {
                ChatMessageItemViewCheckInShare(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_RENDAVEL_LINK -> {
                ChatMessageItemViewRendaVelLink(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_CARD -> {
                ChatMessageItemViewRendaVelCard(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_TRANSFER -> {
                ChatMessageItemViewTransfer(context, type, messageItem)
            }

            CHAT_MESSAGE_ITEM_TYPE_PREPARE_LESSON_END -> {
                ChatMessageItemViewPrepare(context, type, messageItem)
            }

            else -> {
                // Any value outside the twelve constants falls back to the text view.
                ChatMessageItemViewText(context, type, messageItem)
            }
        }
    }

    /**
     * Decides by MessageItemType first, so time and tip rows never look at their message. Every
     * other item is classified by its message's ChatMessageType, and unlisted message types render
     * as text.
     */
    fun getItemViewType(messageItem: MessageItem): Int {
        return when (messageItem.type) {
            MessageItemType.kTime, MessageItemType.kTip -> {
                CHAT_MESSAGE_ITEM_TYPE_TIP
            }

            else -> {
                when (messageItem.message.type()) {
                    ChatMessageType.kText -> CHAT_MESSAGE_ITEM_TYPE_TEXT
                    // Flash cards share the picture view.
                    ChatMessageType.kPicture, ChatMessageType.kFlashCard -> CHAT_MESSAGE_ITEM_TYPE_PICTURE
                    ChatMessageType.kVoice -> CHAT_MESSAGE_ITEM_TYPE_VOICE
                    ChatMessageType.kShareGroup, ChatMessageType.kShareCheckInGroup -> CHAT_MESSAGE_ITEM_TYPE_SHARE_GROUT
                    ChatMessageType.kCheckInMessage -> CHAT_MESSAGE_ITEM_TYPE_CHECK_IN
                    ChatMessageType.kCheckInRedPaper -> CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_RED_PAPER
                    ChatMessageType.kCheckInShare -> CHAT_MESSAGE_ITEM_TYPE_CHECK_IN_SHARE
                    // Every type in this group renders with the link view, which is also the view
                    // a small RendaVelCard uses.
                    ChatMessageType.kShareTeacher, ChatMessageType.kRendaVelLink, ChatMessageType.kShareCourse, ChatMessageType.kDirectBroadcastingShare,
                    ChatMessageType.kShareCourseOld, ChatMessageType.kShareCourseCategory, ChatMessageType.kShareCourseSpecial, ChatMessageType.kSharePodcast,
                    ChatMessageType.kShareBanner, ChatMessageType.kShareNote, ChatMessageType.kRecommendPodcast, ChatMessageType.kReadingInviteFriends,
                    ChatMessageType.kReadingProductNew, ChatMessageType.kReadingProductShare, ChatMessageType.kCommonLink -> CHAT_MESSAGE_ITEM_TYPE_RENDAVEL_LINK
                    // These share types render with the card view.
                    ChatMessageType.kShareAlbum, ChatMessageType.kShareProgram, ChatMessageType.kShareOfficialCourse, ChatMessageType.kShareCourseClass, ChatMessageType.kLargeImageCard -> CHAT_MESSAGE_ITEM_TYPE_CARD
                    // The view is chosen per message from its content: a card whose showType is
                    // kSmallCard gets the link view (8), and any other showType gets the card view
                    // (9).
                    ChatMessageType.kRendaVelCard -> {
                        try {
                            val card = RendaVelCard()
                            // A null contentJson is replaced by an empty object, so parsing still
                            // runs. The return here exits getItemViewType directly instead of
                            // yielding a value to the when.
                            return if (card.fromJson(messageItem.message.contentJson() ?: JSONObject()).showType == RendaVelCard.ShowType.kSmallCard) {
                                CHAT_MESSAGE_ITEM_TYPE_RENDAVEL_LINK
                            } else {
                                CHAT_MESSAGE_ITEM_TYPE_CARD
                            }
                        } catch (e: JSONException) {
                            // On a JSONException the stack trace is printed and the type falls
                            // through to the card view below.
                            e.printStackTrace()
                        }
                        return CHAT_MESSAGE_ITEM_TYPE_CARD
                    }
                    ChatMessageType.kTransfer -> CHAT_MESSAGE_ITEM_TYPE_TRANSFER
                    ChatMessageType.kPrepareLessonCommand -> CHAT_MESSAGE_ITEM_TYPE_PREPARE_LESSON_END
                    else -> CHAT_MESSAGE_ITEM_TYPE_TEXT
                }
            }
        }
    }

    /**
     * Twelve, one for each constant from 0 to 11; it must stay equal to the number of constants.
     */
    fun getTypeCount(): Int {
        return 12
    }
}
