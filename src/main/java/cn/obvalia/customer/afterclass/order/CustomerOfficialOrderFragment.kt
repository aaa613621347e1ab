/*
 * Fragment listing the current account's orders from JuniorOrderListNew in a QueryListView with a
 * CustomerOrderAdapter. onCreateView only looks up the list view. onViewCreated then builds the
 * list, registers this fragment as its query-finish listener, starts a refresh and subscribes to
 * the EventBus; onDestroyView undoes both registrations. After a successful refresh that returns
 * items, the list's mABTest value goes to the adapter as status text before a full redraw.
 */
package cn.obvalia.customer.afterclass.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew
import com.alvevel.reading.product.model.EventType
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.constants.OrderEventType
import com.obvalia.network.data.list.IQueryList
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class CustomerOfficialOrderFragment : Fragment(),
    IQueryList.OnQueryFinishListener {
    private lateinit var mOrderList: JuniorOrderListNew
    private lateinit var adapter: CustomerOrderAdapter
    private lateinit var qvOrders: QueryListView

    companion object {
        fun newInstance(): CustomerOfficialOrderFragment {
            return CustomerOfficialOrderFragment()
        }
    }

    private fun refreshData() {
        // Guards against calls made before onCreateView has assigned qvOrders.
        if (this::qvOrders.isInitialized) {
            qvOrders.refresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.E, container, false)
        qvOrders = view.findViewById(R.id.W0)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mOrderList.unregisterOnQueryFinishedListener(this)
    }

    fun onEventMainThread(event: Event) {
        if (OrderEventType.kDelete == event.type) {
            // A null payload ends the handling here without touching the list.
            val order = event.data as JuniorOrder? ?: return
            mOrderList.removeOrder(order)
            return
        }

        if (OrderEventType.kCommit == event.type || EventType.kEventPublishSuccess == event.type) {
            qvOrders.refresh()
            return
        }

        if (OrderEventType.kShareStar == event.type) {
            // After a share-star event, any highlight in the adapter is cleared.
            adapter.setHighlight("", false, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mOrderList = JuniorOrderListNew(AccountImpl.getImpl().uid)
        mOrderList.registerOnQueryFinishListener(this)
        adapter = CustomerOrderAdapter(activity, mOrderList)
        qvOrders.setLoaderAdapter(mOrderList, adapter)
        qvOrders.setEmptyPrompt(getString(R.string.U), resources.getColor(R.color.u))
        refreshData()
        // Checking first keeps a repeated onViewCreated on the same instance from registering
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        // Failed queries and load-more pages are ignored; only a successful refresh updates the
        // status text.
        if (!res || !isRefresh) {
            return
        }

        // An empty result leaves the adapter's status text and data untouched.
        if (mOrderList.itemCount() != 0) {
            adapter.setStatusText(mOrderList.mABTest)
            adapter.notifyDataSetChanged()
        }
    }
}
