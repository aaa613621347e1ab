/*
 * Shows a tip row in the chat that puts the message's text into one view. It overrides the base
 * item view without calling super, so only that one view is looked up and filled, no click or
 * long-press listeners are added, and the left-side views are not updated.
 */
package com.rendavel.chat.message.itemview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

class ChatMessageItemViewTip(
    context: Context, type: Type,
    messageItem: MessageItem
) : ChatMessageItemView(context, type, messageItem) {

    private var tvTime: TextView? = null
    override fun getLayoutResourceId(): Int {
        return R.layout.z
    }

    @SuppressLint("MissingSuperCall")
    override fun getViews(rootView: View) {
        tvTime = rootView.findViewById(R.id.C2)
    }

    @SuppressLint("MissingSuperCall")
    override fun setData(messageItem: MessageItem) {
        // Throws if getViews has not run first, because tvTime stays null until then.
        tvTime!!.text = messageItem.text
    }

    @SuppressLint("MissingSuperCall")
    override fun setListeners() {
        //空实现，不要加入默认点击、长按事件
    }

    @SuppressLint("MissingSuperCall")
    override fun updateLeftViews(messageItem: MessageItem) {
        //空实现
    }
}
