package cn.obvalia.customer.afterclass.order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.cydevex.ui.BaseListAdapter
import cn.obvalia.customer.afterclass.order.model.CustomerOrderList
import com.rendavel.rating.model.Order

/**
 * The customer's class records, one CustomerAllOrderItemHolder a row. A recording that starts
 * playing in a row is handed to the record-start listener with its tag.
 */
class CustomerAllOrderAdapter(
    context: Context?,
    list: CustomerOrderList?,
    private val recordStartListener: OrderRecordStartListener?
) : BaseListAdapter<Order>(context, list) {

    fun interface OrderRecordStartListener {
        fun onRecordStart(tag: String)
    }

    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = convertView?.tag as? CustomerAllOrderItemHolder
            ?: CustomerAllOrderItemHolder(mContext, "order_list", "")
        holder.setRecordStartListener(recordStartListener)
        holder.bindOrder(getItem(position) as Order)
        return holder.itemView
    }
}
