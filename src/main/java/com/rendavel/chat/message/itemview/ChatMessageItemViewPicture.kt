/*
 * Renders a picture or flash-card chat message as a size-limited thumbnail on the left or right
 * side of a chat row, and opens a full-screen viewer over all picture messages of the same chat
 * when the thumbnail is tapped. getViews binds the container, image, in-note badge and mask views
 * for both sides. updateLeftViews and updateRightViews then parse the message text, load the
 * thumbnail, pick size limits from the message type and row type, and fit the container through
 * setThumbnailContainerLayoutParameters. The long-press menu adds a note entry (tag 6) and a share
 * entry (tag 7), both handled in onOtherMenuItemClicked. getViews must run before the other
 * methods, because they read the lateinit fields it assigns.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.cydevex.ui.widget.XCEditSheet
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.picture.PictureMessageContent
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.AndroidPlatformUtil

class ChatMessageItemViewPicture(context: Context, type: Type, messageItem: MessageItem) : ChatMessageItemView(context, type, messageItem) {

    /**
     * Size limits in dp, each converted to pixels with dpToPx before use: flash cards get 246x170,
     * in-call rows 133x133 and every other row 160x160.
     */
    companion object {
        private const val WIDTH_LIMIT_FLASH_CARD_DP = 246
        private const val HEIGHT_LIMIT_FLASH_CARD_DP = 170

        private const val WIDTH_LIMIT_DP = 160
        private const val HEIGHT_LIMIT_DP = 160

        private const val WIDTH_LIMIT_IN_CALL_DP = 133
        private const val HEIGHT_LIMIT_IN_CALL_DP = 133
    }

    /**
     * When a note is saved, the right-side in-note badge is refreshed if isMeSend is true, and the
     * left-side badge otherwise.
     */
    private lateinit var flLeftPictureContainer: FrameLayout
    private lateinit var ivLeftPictureMessage: ImageView
    private lateinit var ivLeftPictureInNote: ImageView
    private lateinit var ivLeftPictureMask: ImageView
    private lateinit var flRightPictureContainer: FrameLayout
    private lateinit var ivRightPictureMessage: ImageView
    private lateinit var ivRightPictureInNote: ImageView
    private lateinit var ivRightPictureMask: ImageView

    override fun getLayoutResourceId(): Int {
        return R.layout.v
    }

    /**
     * Calls super first so the base views are bound before these. Reading any lateinit field
     * before this runs throws UninitializedPropertyAccessException.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        flLeftPictureContainer = rootView.findViewById(R.id.t)
        ivLeftPictureMessage = rootView.findViewById(R.id.c0)
        ivLeftPictureInNote = rootView.findViewById(R.id.a0)
        ivLeftPictureMask = rootView.findViewById(R.id.b0)
        flRightPictureContainer = rootView.findViewById(R.id.u)
        ivRightPictureMessage = rootView.findViewById(R.id.t0)
        ivRightPictureInNote = rootView.findViewById(R.id.r0)
        ivRightPictureMask = rootView.findViewById(R.id.s0)
    }

    /**
     * First clamps the aspect ratio to at most 2:1, then scales both sides by one factor so they
     * fit the limits. Example with 160x160 px limits and a 100x400 picture: the height exceeds
     * twice the width, so it becomes 200. The factor is min(160/200, 160/100) = 0.8, giving
     * 80x160.
     */
    private fun setThumbnailContainerLayoutParameters(parent: View, screenLimitMaxWidth: Int, screenLimitMaxHeight: Int,
                                                      pictureThumbnailWidth: Int, pictureThumbnailHeight: Int) {
        var layoutParams: ViewGroup.LayoutParams? = parent.layoutParams
        var thumbnailWidth = pictureThumbnailWidth.toFloat()
        var thumbnailHeight = pictureThumbnailHeight.toFloat()

        if (pictureThumbnailHeight > pictureThumbnailWidth * 2) {
            // 图片高度太大，宽高比超过2是屏幕无法接受的，此时需要将高度重新设为宽度的2倍
            thumbnailHeight = thumbnailWidth * 2
        } else if (pictureThumbnailWidth > pictureThumbnailHeight * 2) {
            // 图片宽度太大，同上
            thumbnailWidth = thumbnailHeight * 2
        }

        val maxwh = screenLimitMaxWidth
        val maxhh = screenLimitMaxHeight
        // 取宽高两边中较小的缩放倍数，保证缩放后的图不超出限制
        val multiple = (maxhh / thumbnailHeight).coerceAtMost(maxwh / thumbnailWidth)

        thumbnailHeight *= multiple.toFloat()
        thumbnailWidth *= multiple.toFloat()

        // A view with no layout params yet gets new MarginLayoutParams. Otherwise the existing
        // ones are changed in place. In both cases they are assigned back so the view lays out
        // again with the new size.
        if (layoutParams == null) {
            layoutParams = ViewGroup.MarginLayoutParams(thumbnailWidth.toInt(), thumbnailHeight.toInt())
        } else {
            layoutParams.height = thumbnailHeight.toInt()
            layoutParams.width = thumbnailWidth.toInt()
        }


        parent.layoutParams = layoutParams
    }

    private fun updateInNote(inNoteView: View, inNote: Boolean) {
        if (inNote) {
            inNoteView.visibility = View.VISIBLE
        } else {
            inNoteView.visibility = View.GONE
        }
    }

    /**
     * Both picture containers forward long presses to this item view's listener, so the message
     * menu also opens from the picture itself.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        flLeftPictureContainer.setOnLongClickListener(this)
        flRightPictureContainer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)

        updateInNote(ivLeftPictureInNote, messageItem.message.isMessageAlreadyInNotes)

        // The message text is parsed into picture content that supplies the thumbnail URL and the
        // stored width and height.
        val pictureMessage = PictureMessageContent().parse(messageItem.message.text())

        var widthLimit = 0
        var heightLimit = 0

        ImageLoadUtil.getInstance().displayImage(pictureMessage.thumbnailUrl(), ivLeftPictureMessage)

        // The message type is checked before the row type, so a flash card keeps its larger limits
        // and visible mask even in an in-call row.
        if (messageItem.message.type() ==ChatMessageType.kFlashCard) {
            ivLeftPictureMask.visibility = View.VISIBLE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_FLASH_CARD_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_FLASH_CARD_DP.toFloat(), BaseApp.getApplication())
        } else if (type == Type.kInCall) {
            ivLeftPictureMask.visibility = View.GONE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_IN_CALL_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_IN_CALL_DP.toFloat(), BaseApp.getApplication())
        } else {
            ivLeftPictureMask.visibility = View.VISIBLE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_DP.toFloat(), BaseApp.getApplication())
        }

        // If either stored dimension is 0, the limits are passed as the picture size. The factor
        // is then 1, and the container exactly fills the limit box: 160x160 for a normal row.
        if (pictureMessage.width() == 0 || pictureMessage.height() == 0) {
            setThumbnailContainerLayoutParameters(flLeftPictureContainer, widthLimit, heightLimit, widthLimit, heightLimit)
        } else {
            setThumbnailContainerLayoutParameters(flLeftPictureContainer, widthLimit, heightLimit, pictureMessage.width(), pictureMessage.height())
        }

        // 打开大图浏览，包含该会话中的所有图片消息
        flLeftPictureContainer.setOnClickListener {
            // index stays 0 when no collected item matches the tapped message, so the viewer then
            // opens at the first picture.
            var index = 0
            val findChat = ChatManager.instance().findChat(messageItem.message)
            val pictureUrls = ArrayList<Picture>()

            if (findChat != null) {
                // Walks the chat items in order and keeps only picture and flash-card messages.
                // isLocal is true when the image loader has a non-empty cache path for the
                // original URL. index is a position in this filtered list, not in the chat. If
                // several items share the tapped message's serverMsgId, the last match wins.
                for (i in 0 until findChat.itemCount()) {
                    if (findChat.itemAt(i).type() == ChatMessageType.kPicture || findChat.itemAt(i).type() == ChatMessageType.kFlashCard) {
                        var url = PictureMessageContent().parse(findChat.itemAt(i).text()).originalUrl()
                        val isLocal = !TextUtils.isEmpty(ImageLoadUtil.getInstance().getCachePath(url))
                        pictureUrls.add(Picture(url, isLocal))

                        if (findChat.itemAt(i).serverMsgId() == messageItem.message.serverMsgId()) {
                            index = pictureUrls.size - 1
                        }
                    }
                }
            }

            // Nothing opens when the chat is not found or holds no picture items.
            if (pictureUrls.isNotEmpty()) {
                var showBigPictureOption = ShowBigPictureOption().setCurrentIndex(index).setPictures(pictureUrls)

                val postcard = ARouter.getInstance().build("/image_select/activity/show/big")
                        .withSerializable("options", showBigPictureOption)

                // Casts the view's context to Activity to start the viewer with request code 0. A
                // context that is not an Activity throws ClassCastException.
                postcard.navigation(this.context as Activity, 0)
            }
        }
    }

    /**
     * Mirrors updateLeftViews, but uses the right-side container, image, badge and mask.
     */
    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        updateInNote(ivRightPictureInNote, messageItem.message.isMessageAlreadyInNotes)
        val pictureMessage = PictureMessageContent().parse(messageItem.message.text())

        var widthLimit = 0
        var heightLimit = 0

        ImageLoadUtil.getInstance().displayImage(pictureMessage.thumbnailUrl(), ivRightPictureMessage)

        if (messageItem.message.type() ==ChatMessageType.kFlashCard) {
            ivRightPictureMask.visibility = View.VISIBLE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_FLASH_CARD_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_FLASH_CARD_DP.toFloat(), BaseApp.getApplication())
        } else if (type == Type.kInCall) {
            ivRightPictureMask.visibility = View.GONE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_IN_CALL_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_IN_CALL_DP.toFloat(), BaseApp.getApplication())
        } else {
            ivRightPictureMask.visibility = View.VISIBLE
            heightLimit = AndroidPlatformUtil.dpToPx(HEIGHT_LIMIT_DP.toFloat(), BaseApp.getApplication())
            widthLimit = AndroidPlatformUtil.dpToPx(WIDTH_LIMIT_DP.toFloat(), BaseApp.getApplication())
        }

        if (pictureMessage.width() == 0 || pictureMessage.height() == 0) {
            setThumbnailContainerLayoutParameters(flRightPictureContainer, widthLimit, heightLimit, widthLimit, heightLimit)
        } else {
            setThumbnailContainerLayoutParameters(flRightPictureContainer, widthLimit, heightLimit, pictureMessage.width(), pictureMessage.height())
        }

        // 打开大图浏览，包含该会话中的所有图片消息
        flRightPictureContainer.setOnClickListener {
            // Builds the same filtered picture list and start index as the left-side tap handler.
            var index = 0
            val findChat = ChatManager.instance().findChat(messageItem.message)
            val pictureUrls = ArrayList<Picture>()
            if (findChat != null) {
                for (i in 0 until findChat.itemCount()) {
                    if (findChat.itemAt(i).type() == ChatMessageType.kPicture || findChat.itemAt(i).type() == ChatMessageType.kFlashCard) {
                        var url = PictureMessageContent().parse(findChat.itemAt(i).text()).originalUrl()
                        val isLocal = !TextUtils.isEmpty(ImageLoadUtil.getInstance().getCachePath(url))
                        pictureUrls.add(Picture(url, isLocal))

                        if (findChat.itemAt(i).serverMsgId() == messageItem.message.serverMsgId()) {
                            index = pictureUrls.size - 1
                        }
                    }
                }
            }

            if (pictureUrls.isNotEmpty()) {
                val showBigPictureOption = ShowBigPictureOption().setCurrentIndex(index).setPictures(pictureUrls)
                val postcard = ARouter.getInstance().build("/image_select/activity/show/big")
                        .withSerializable("options", showBigPictureOption)
                postcard.navigation(this.context as Activity, 0)
            }

        }
    }

    /**
     * The note entry (tag 6) is added only outside parent builds and only when the note route
     * resolves to a non-null object. The share entry (tag 7) is always added. Both tags must match
     * the checks in onOtherMenuItemClicked.
     */
    override fun addOtherMenuItem(items: ArrayList<XCEditSheet.Item>) {
        val noteProvider = ARouter.getInstance().build("/note/service/data").navigation()
        if (!BaseApp.isParentBuild() && noteProvider != null) {
            items.add(XCEditSheet.Item(6, context.getString(R.string.a)))
        }
        items.add(XCEditSheet.Item(7, context.getString(R.string.V0)))
    }

    /**
     * Tag 6 sends the picture to the note service with a default title. Tag 7 opens the share
     * screen in transmit mode.
     */
    override fun onOtherMenuItemClicked(tag: Int) {
        if (6 == tag) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "message_tab", "点击“添加到笔记”")

            val defaultNoteTitle: String
            // The default note title uses the peer's display name in a single chat and the group's
            // name for any other chat type.
            if (messageItem.message.chatType() == ChatType.kSingleChat) {
                defaultNoteTitle = context.getString(R.string.s, messageItem.message.peerInfo().showName())

            } else {
                val groupInfo = GroupManager.instance().getGroup(messageItem.message.chatId())
                defaultNoteTitle = context.getString(R.string.r, groupInfo.name)
            }

            val pictureMessage = PictureMessageContent().parse(messageItem.message.text())
            val innerPhoto: InnerPhoto
            // A serverMsgId of 0 is treated as a message not yet on the server. It is then passed
            // as local thumbnail and original paths with the flag true; otherwise it is passed as
            // remote URLs with the flag false.
            if (messageItem.message.serverMsgId() == 0L) {
                innerPhoto = InnerPhoto(pictureMessage.localThumbnailPath(), pictureMessage.localOriginalPath(), true)
            } else {
                innerPhoto = InnerPhoto(pictureMessage.thumbnailUrl(), pictureMessage.originalUrl(), false)
            }

            val routeResult = ARouter.getInstance().build("/note/service/data").navigation()
            // If the route does not yield a RendaVelProvider, the response stays null and the
            // message is not marked as in notes.
            val provider = if (routeResult is RendaVelProvider) routeResult else null

            // The bundle carries the chat ID under note_id, together with the default title and
            // the photo.
            val bundle = Bundle()
            bundle.putLong("note_id", messageItem.message.chatId())
            bundle.putString("draft_name", defaultNoteTitle)
            bundle.putSerializable("note_photo", innerPhoto)

            val response = provider?.startService(context as Activity, bundle)

            // Only a non-null response whose result is true marks the message as in notes, saves
            // it to the database and shows the badge.
            if (response != null && response.result) {
                messageItem.message.setMessageAlreadyInNotes()
                messageItem.message.saveToDb(context)

                updateInNote(if (isMeSend) ivRightPictureInNote else ivLeftPictureInNote, messageItem.message.isMessageAlreadyInNotes)
            }


        } else if (7 == tag) {
            val shareContent = RendaVelShareContent(ChatMessageType.kPicture, messageItem.message.text())
            // Sharing is enabled for received messages, and for sent messages only once they are
            // uploaded or have a non-zero serverMsgId.
            shareContent.setEnabled(!messageItem.message.isMeSend || messageItem.message.isUploaded || messageItem.message.serverMsgId() != 0L)
            ARouter.getInstance().build("/message/activity/rendavel/share").withBoolean("transmit", true).withSerializable("object", shareContent).navigation()
        }
    }
}
