/*
 * Fragment showing a paged order list for one owner, or the default list when no owner id arrives.
 * initData must run before initViews, because it builds the CustomerOrderList that initViews gives
 * to both the adapter and the query view. The adapter's callback shows the voice player for a
 * clicked path and stores that path in mCurrentVoicePlayerTag. Bus events either remove a deleted
 * order from the list or reload the list after a commit or publish.
 */
package cn.obvalia.customer.afterclass.order

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.obvalia.customer.afterclass.order.model.CustomerOrderList
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.FragmentCustomerOrdersBinding
import com.alvevel.reading.product.model.EventType
import com.rendavel.rating.model.Order
import com.obvalia.baselogic.constants.OrderEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.Event

class CustomerAllOrderFragment : BaseFragment<FragmentCustomerOrdersBinding>() {
    private var mOrderList: CustomerOrderList? = null
    /**
     * Sentinel for "no owner id"; newInstance always stores one, so it matches only when the key
     * is absent or a caller passes -1.
     */
    private val S_DEFAULT_OWNER_ID = -1
    private var mCurrentVoicePlayerTag: String = ""

    companion object {
        const val K_OWNER_ID = "owner_id"

        fun newInstance(ownerId: Long): CustomerAllOrderFragment {
            val fragment = CustomerAllOrderFragment()
            val bundle = Bundle()
            bundle.putLong(K_OWNER_ID, ownerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.H
    }

    override fun initData(): Boolean {
        // With no arguments bundle at all the id becomes 0, not the sentinel, so the two-argument
        // list is built for owner 0.
        val ownerId = arguments?.getLong(K_OWNER_ID, S_DEFAULT_OWNER_ID.toLong()) ?: 0L
        mOrderList = if (ownerId == S_DEFAULT_OWNER_ID.toLong())
            CustomerOrderList(0)
        else
            CustomerOrderList(0, ownerId)
        return super.initData()
    }

    override fun initViews() {
        val adapter =
            CustomerAllOrderAdapter(this.context, mOrderList) { path -> //设置播放时展示的内容
                dataBindingView.voicePlayerView.visibility = View.VISIBLE
                dataBindingView.voicePlayerView.setData(path)
                mCurrentVoicePlayerTag = path
            }
        dataBindingView.qvOrders.setLoaderAdapter(mOrderList, adapter)
        dataBindingView.qvOrders.refresh()
        // Shows the player again if the global VoicePlayer is still playing the path stored here.
        // The tag starts empty, so this matters only when views are rebuilt while this fragment
        // instance lives on.
        if (!TextUtils.isEmpty(VoicePlayer.instance().playingTag) &&
            VoicePlayer.instance().playingTag == mCurrentVoicePlayerTag
        ) {
            dataBindingView.voicePlayerView.visibility = View.VISIBLE
            dataBindingView.voicePlayerView.setData(mCurrentVoicePlayerTag)
        }
        dataBindingView.qvOrders.setEmptyText(getString(R.string.U), resources.getColor(R.color.u))
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (OrderEventType.kDelete == event.type) {
            val order = event.data as? Order ?: return
            // A deleted order is removed from the local list without a refresh; a payload that is
            // not an Order is ignored.
            mOrderList!!.removeOrder(order)
        } else if (OrderEventType.kCommit == event.type || EventType.kEventPublishSuccess == event.type) {
            dataBindingView.qvOrders.refresh()
        }
    }
}
