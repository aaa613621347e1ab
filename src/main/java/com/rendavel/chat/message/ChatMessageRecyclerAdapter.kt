/*
 * Shows a BaseList of message items, letting ChatMessageItemViewType choose both the view type and
 * the view class for each row. Item views are built from a message item, so onCreateViewHolder has
 * to find a sample item of the requested type. It caches one sample per type until onListUpdate
 * clears the cache. Callers change the list first and then call onItemsInserted or onListUpdate,
 * and each of these may post an in-call text event for the newest message.
 */
package com.rendavel.chat.message

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.weldalor.im.chat.data.ChatMessageType
import com.alibaba.android.arouter.launcher.ARouter
import cn.weldalor.im.chat.data.ChatEventType
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.MessageItemType
import com.rendavel.chat.message.model.Type
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.service.CallManagerService
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class ChatMessageRecyclerAdapter(
    private val context: Context,
    private val list: BaseList<out MessageItem>,
    private val mType: Type
) : RecyclerView.Adapter<ChatMessageViewHolder>() {

    private var mOnTouchListener: View.OnTouchListener? = null
    /**
     * Maps a view type to an item used to construct views of that type. Entries can refer to items
     * no longer in the list until onListUpdate clears the map.
     */
    private val viewTypeSampleCache = mutableMapOf<Int, MessageItem>()

    override fun getItemCount(): Int {
        return list.itemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return ChatMessageItemViewType.getItemViewType(list.itemAt(position))
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val messageItem = list.itemAt(position)
        val view = holder.chatMessageItemView.layoutView
        // Marks every view in the recycled tree for a fresh layout before new data is bound;
        // requestLayout then starts the pass from this view upward.
        forceLayoutRecursively(view)
        holder.chatMessageItemView.setData(messageItem)
        view.requestLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        // Search order is the cache, then the first list item with this view type, then the first
        // list item of any type. The non-null assertion relies on the list holding at least one
        // item.
        var sampleItem = viewTypeSampleCache[viewType]
        if (sampleItem == null) {
            val itemCount = list.itemCount()
            for (i in 0 until itemCount) {
                val item = list.itemAt(i)
                if (ChatMessageItemViewType.getItemViewType(item) == viewType) {
                    sampleItem = item
                    viewTypeSampleCache[viewType] = item
                    break
                }
            }
            if (sampleItem == null && list.itemCount() > 0) {
                sampleItem = list.itemAt(0)
                viewTypeSampleCache[viewType] = sampleItem!!
            }
        }
        val ret = ChatMessageItemViewType.getChatMessageItemView(context, mType, sampleItem!!)
        ret.inflateView(parent)

        // Only holders created after setOnTouchListener get the forwarding wrapper.
        if (mOnTouchListener != null) {
            ret.layoutView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        mOnTouchListener?.onTouch(view, event)
                    }
                    // Only ACTION_DOWN is forwarded, and returning false leaves the event to the
                    // view's own handling.
                    return false
                }
            })
        }

        return ChatMessageViewHolder(ret)
    }

    /**
     * 递归重置整棵 View 树的 layout 标志。
     */
    private fun forceLayoutRecursively(view: View) {
        view.forceLayout()
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                forceLayoutRecursively(view.getChildAt(index))
            }
        }
    }

    private fun notifyCallManagerIfNeeded() {
        val callManagerService =
            ARouter.getInstance().build("/freetalk/service/call/manager").navigation() as? CallManagerService
       // Returns early when no call session exists or the adapter is empty.
       if (callManagerService?.getCurrentSession() == null || itemCount <= 0){
           return
       }
        // Only the last item is checked: a received text message in a kInCall adapter posts its
        // content on the EventBus.
        val item = list.itemAt(itemCount - 1)
        if (item.type == MessageItemType.kMessageReceived) {
            val message = item.message
            if (message.type() == ChatMessageType.kText) {
                if (mType == Type.kInCall) {
                    val event = Event(ChatEventType.kRecvNewTextMessageInCall)
                    event.setData(message.content())
                    EventBus.getDefault().post(event)
                }
            }
        }
    }

    fun onItemsInserted(newItemCount: Int) {
        if (newItemCount <= 0) return
        // Assumes the new items were already appended to the end: with 10 items now and 3 new, the
        // range starts at 7. A negative start falls back to a full refresh.
        val positionStart = itemCount - newItemCount
        if (positionStart >= 0) {
            notifyItemRangeInserted(positionStart, newItemCount)
            notifyCallManagerIfNeeded()
        } else {
            onListUpdate()
        }
    }

    /**
     * Full refresh. The sample cache is cleared so that new holders are built from items in the
     * current list.
     */
    fun onListUpdate() {
        // 清空视图缓存
        viewTypeSampleCache.clear()
        notifyDataSetChanged()
        notifyCallManagerIfNeeded()
    }


    fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        mOnTouchListener = onTouchListener
    }
}
