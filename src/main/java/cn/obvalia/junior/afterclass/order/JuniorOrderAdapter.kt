package cn.obvalia.junior.afterclass.order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.cydevex.ui.BaseListAdapter2
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew

/**
 * The after-class order list: one row per order, its holder chosen by JuniorOrderItemType (vice
 * course, absence, unit exam or a lesson). The share state (button text, whether sharing earns star
 * coins, their count) and the A/B config come from the list's host and reach every row.
 */
class JuniorOrderAdapter(context: Context?, list: JuniorOrderListNew) :
    BaseListAdapter2<JuniorOrderItemProvider, JuniorOrder>(context!!, list) {

    private var padStyle = false
    private var shareButtonVisible = true
    private var shareButtonText: String? = ""
    private var shouldShare = false
    private var starCoin = 0
    private var abTest = "A"

    fun setPadStyle(pad: Boolean) {
        padStyle = pad
    }

    fun setShareButtonVisible(visible: Boolean) {
        shareButtonVisible = visible
        notifyDataSetChanged()
    }

    fun setShareStatus(buttonText: String?, shouldShare: Boolean, starCoin: Int) {
        shareButtonText = buttonText
        this.shouldShare = shouldShare
        this.starCoin = starCoin
        notifyDataSetChanged()
    }

    fun setABTest(abTest: String) {
        this.abTest = abTest
        notifyDataSetChanged()
    }

    override fun getViewTypeCount(): Int = JuniorOrderItemType.getTypeCount()

    override fun getDefItemViewType(position: Int): Int = JuniorOrderItemType.getType(getItem(position))

    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        val provider = JuniorOrderItemType.getItemProvider(viewType, mContext, parent, padStyle)
        provider.itemView.tag = provider
        return provider.itemView
    }

    override fun onBindViewHolder(position: Int, holder: JuniorOrderItemProvider?) {
        holder ?: return
        holder.showShareBtn(shareButtonVisible)
        holder.setData(getItem(position), shouldShare, shouldShare, shareButtonText, starCoin, abTest)
    }
}
