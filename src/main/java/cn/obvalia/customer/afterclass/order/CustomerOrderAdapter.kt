package cn.obvalia.customer.afterclass.order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.cydevex.ui.BaseListAdapter
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew

/**
 * The parent's list of the child's official classes: one row per order, its holder chosen by
 * CustomerOrderItemType (vice course, absence or a lesson). The share highlight (button text,
 * whether sharing earns star coins, their count) and the A/B status text reach every row.
 */
class CustomerOrderAdapter(context: Context?, list: JuniorOrderListNew) :
    BaseListAdapter<JuniorOrder>(context, list) {

    private var buttonText: String? = ""
    private var highlight = false
    private var starCoin = 0
    private var statusText = "A"

    fun setHighlight(buttonText: String?, highlight: Boolean, starCoin: Int) {
        this.buttonText = buttonText
        this.highlight = highlight
        this.starCoin = starCoin
        notifyDataSetChanged()
    }

    fun setStatusText(abTest: String) {
        statusText = abTest
        notifyDataSetChanged()
    }

    override fun getViewTypeCount(): Int = CustomerOrderItemType.getTypeCount()

    override fun getItemViewType(position: Int): Int = CustomerOrderItemType.getType(getItem(position) as JuniorOrder)

    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val provider = convertView?.tag as? CustomerOrderItemProvider
            ?: CustomerOrderItemType.getItemProvider(getItemViewType(position), mContext, parent)
        provider.setData(getItem(position) as JuniorOrder, highlight, highlight, buttonText, starCoin, statusText)
        return provider.getItemView()
    }
}
