/*
 * Adapts a list of chat message items for a list view, building each row from a view object picked
 * by the item and the adapter's fixed Type and reusing recycled rows through their tag. After each
 * list update during an active call session, an in-call adapter posts a newly received text
 * message at the end of the list on the default EventBus.
 */
package com.rendavel.chat.message.incallmessage

import android.content.Context
import android.view.View
import android.view.ViewGroup

import cn.cydevex.ui.BaseListAdapter
import cn.weldalor.im.chat.data.ChatMessageType

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.message.ChatMessageItemViewType
import com.rendavel.chat.message.itemview.ChatMessageItemView
import cn.weldalor.im.chat.data.ChatEventType
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.MessageItemType
import com.rendavel.chat.message.model.Type
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.service.CallManagerService
import com.obvalia.utils.Event

import de.greenrobot.event.EventBus

class ChatMessageItemAdapter(context: Context, list: BaseList<out MessageItem>, private val mType: Type) : BaseListAdapter<MessageItem>(context, list) {
    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList.itemAt(position) as MessageItem
        val viewHolder: ChatMessageItemView
        // A recycled row must hold its ChatMessageItemView as its tag; that view is rebound to the
        // new item instead of being rebuilt.
        if (convertView != null) {
            viewHolder = convertView.tag as ChatMessageItemView
            viewHolder.setData(item)
        } else {
            viewHolder = ChatMessageItemViewType.getChatMessageItemView(mContext, mType, item)
            viewHolder.inflateView()
            // The listener is attached only to newly built rows, so setOnTouchListener has to be
            // called before rows are first created.
            viewHolder.layoutView.setOnTouchListener(mOnTouchListener)
        }
        return viewHolder.layoutView
    }

    override fun getItemViewType(position: Int): Int {
        val obj = mList.itemAt(position)
        // Must stay below getViewTypeCount, since the list view uses it to pick a compatible
        // recycled row.
        return ChatMessageItemViewType.getItemViewType(obj as MessageItem)
    }

    override fun getViewTypeCount(): Int {
        return ChatMessageItemViewType.getTypeCount()
    }

    override fun onListUpdate() {
        super.onListUpdate()
        // A missing or differently typed service becomes null here, and then nothing is posted.
        val service = ARouter.getInstance().build("/freetalk/service/call/manager").navigation() as? CallManagerService
        if (null != service && null != service.getCurrentSession()) {
            if (count > 0) {
                // Only the last item is checked, for example index 4 when the list holds 5 items.
                val messageItem = getItem(count - 1) as MessageItem
                if (messageItem.type == MessageItemType.kMessageReceived) {
                    if (messageItem.message.type() == ChatMessageType.kText) {
                        if (mType == Type.kInCall) {
                            val event = Event(ChatEventType.kRecvNewTextMessageInCall)
                            event.setData(messageItem.message.content())
                            EventBus.getDefault().post(event)
                        }
                    }
                }
            }
        }
    }

    private var mOnTouchListener: View.OnTouchListener? = null

    fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        mOnTouchListener = onTouchListener
    }
}
