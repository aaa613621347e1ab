/*
 * Renders a transfer chat message as one of two cards, left or right, each showing a fixed label,
 * the amount and an avatar read from the message's JSON content. getViews binds the views of both
 * cards, and the update method for each side then parses the content and fills that side. Tapping
 * a card opens the transfer detail route with the amount and a user id. A long press on either
 * card goes to this item view's own long-click handling. The left card passes the chat id, and the
 * right card passes the signed-in account's id.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.AccountImpl
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import org.json.JSONException
import org.json.JSONObject

class ChatMessageItemViewTransfer(
        context: Context, type: Type, messageItem: MessageItem)
    : ChatMessageItemView(context, type, messageItem) {
    /**
     * These are assigned only in getViews, so reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var llLeftTransfer: LinearLayout
    private lateinit var ivLeftTransferAvatar: ImageView
    private lateinit var tvLeftTransferMessage: TextView
    private lateinit var tvLeftTransferAmount: TextView

    private lateinit var llRightTransfer: LinearLayout
    private lateinit var ivRightTransferAvatar: ImageView
    private lateinit var tvRightTransferMessage: TextView
    private lateinit var tvRightTransferAmount: TextView

    override fun getLayoutResourceId(): Int {
        return R.layout.A
    }

    override fun getViews(rootView: View) {
        // Lets the base class bind its own views before the transfer cards are looked up.
        super.getViews(rootView)
        llLeftTransfer = rootView.findViewById(R.id.G0)
        ivLeftTransferAvatar = rootView.findViewById(R.id.e0)
        tvLeftTransferMessage = rootView.findViewById(R.id.Y1)
        tvLeftTransferAmount = rootView.findViewById(R.id.X1)
        llRightTransfer = rootView.findViewById(R.id.L0)
        ivRightTransferAvatar = rootView.findViewById(R.id.v0)
        tvRightTransferMessage = rootView.findViewById(R.id.x2)
        tvRightTransferAmount = rootView.findViewById(R.id.w2)
    }

    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        // Both cards use this item's long-click handler, so a long press on a card reaches the
        // same handler as the base views.
        llRightTransfer.setOnLongClickListener(this)
        llLeftTransfer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        try {
            // If content() is not a JSON object, the JSONException is caught below, and this card
            // keeps whatever text, image and click listener it had before.
            val jsContent = JSONObject(messageItem.message.content())
            tvLeftTransferMessage.text = context.getString(R.string.S0)
            // optString gives an empty string instead of throwing when "amount" is missing, so the
            // card still binds.
            tvLeftTransferAmount.text = jsContent.optString("amount")
            ImageLoadUtil.getInstance().displayImage(jsContent.optString("avatar"), ivLeftTransferAvatar)
            // The listener captures jsContent, so a tap sends the amount parsed at bind time; a
            // later bind replaces the listener.
            llLeftTransfer.setOnClickListener {
                val param = Param()
                param.put("amount", jsContent.optString("amount"))
                param.put("userid", messageItem.message.chatId())
                // The safe cast yields null when context is not an Activity, and that null is
                // passed to openUrl as is.
                RouterConstants.openUrl(context as? Activity, "/pay/transfer/detail/activity", param)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        try {
            val jsContent = JSONObject(messageItem.message.content())
            tvRightTransferMessage.text = context.getString(R.string.T0)
            tvRightTransferAmount.text = jsContent.optString("amount")
            ImageLoadUtil.getInstance().displayImage(jsContent.optString("avatar"), ivRightTransferAvatar)
            llRightTransfer.setOnClickListener {
                val param = Param()
                param.put("amount", jsContent.optString("amount"))
                // Unlike the left card, this card sends the signed-in account's id instead of the
                // chat id.
                param.put("userid", AccountImpl.getImpl().userId)
                RouterConstants.openUrl(context as? Activity, "/pay/transfer/detail/activity", param)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
