/*
 * Shows the signed-in account's orders in a horizontal staggered grid for pad layouts, with a
 * header that appears only when the list is empty. loadData builds the list model and adapter and
 * registers this fragment as the query listener. Each onResume shows a loading overlay and
 * refreshes the list. onQueryFinish hides the overlay, passes the list's test flag to the adapter
 * and decides again whether to show the header. The listener is unregistered in onDestroy.
 */
package cn.obvalia.junior.afterclass.order

import androidx.core.view.isVisible
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.FragmentJuniorPadOrdersBinding
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.network.data.list.IQueryList

@Route(path = "/junior_afterclass/pad/fragment/mycourse")
class JuniorPadOrderFragment : BaseFragment<FragmentJuniorPadOrdersBinding>(),
    IQueryList.OnQueryFinishListener {

    /**
     * Created in loadData, so loadData must run before onResume, onQueryFinish or onDestroy reach
     * this lateinit property.
     */
    private lateinit var mOrderList: JuniorOrderListNew
    /**
     * Stays null if no context was attached in initViews; every use goes through ?.let, so in that
     * case the header is simply never shown.
     */
    private var header: JuniorPadOrderListHeader? = null
    private lateinit var adapter: JuniorOrderAdapter

    private fun startLoadingAnimation() {
        dataBindingView.loadingContainer.isVisible = true
        dataBindingView.loadingView.playAnimation()
    }

    private fun stopLoadingAnimation() {
        dataBindingView.loadingContainer.isVisible = false
        dataBindingView.loadingView.stopAnimation()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_junior_pad_orders
    }

    override fun initViews() {
        context?.let {
            header = JuniorPadOrderListHeader(it)
        }
    }

    override fun loadData() {
        val accountId = AccountImpl.getImpl().uid
        mOrderList = JuniorOrderListNew(accountId)
        mOrderList.registerOnQueryFinishListener(this)
        adapter = JuniorOrderAdapter(activity, mOrderList)
        adapter.setPadStyle(true)
        adapter.setUMAnalytics("order_list", "点击_待评分")
        dataBindingView.queryListView.setOrientation(StaggeredGridLayoutManager.HORIZONTAL)
        dataBindingView.queryListView.init(mOrderList, adapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        mOrderList.unregisterOnQueryFinishedListener(this)
    }

    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        stopLoadingAnimation()
        adapter.setABTest(mOrderList.mABTest)
        header?.let {
            // Removed first on every query result, so each refresh starts without the header and
            // only an empty result adds it back.
            adapter.removeHeaderView(it)
            // The header is only shown when the list is empty
            if (mOrderList.itemCount() == 0) {
                // The header is added inside the callback, so it appears at position 0 only after
                // the VIP check answers, with its VIP or non-VIP panel set from that answer.
                SSLevelStudentChecker.checkVip { isVip ->
                    adapter.addHeaderView(it, 0)
                    it.isVip(isVip)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startLoadingAnimation()
        mOrderList.refresh()
    }
}
