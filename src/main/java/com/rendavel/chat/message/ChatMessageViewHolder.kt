/*
 * Holds one ChatMessageItemView and uses its layoutView as the RecyclerView row's item view.
 */
package com.rendavel.chat.message

import androidx.recyclerview.widget.RecyclerView
import com.rendavel.chat.message.itemview.ChatMessageItemView

class ChatMessageViewHolder(val chatMessageItemView: ChatMessageItemView) :
    RecyclerView.ViewHolder(chatMessageItemView.layoutView)
