/*
 * Shows distribute items in an expandable list with pull-to-refresh, with its data coming from a
 * DistributeViewModel. initObserver stores the remaining-seconds value and rebinds the adapter
 * each time a new list arrives, and initViews starts the first load. Accepting or rejecting opens
 * a ConfirmDialog, and the view model is called only after a positive answer, with the message it
 * returns shown as a toast.
 */
package cn.obvalia.talk.module.distribute

import android.view.View
import androidx.lifecycle.Observer
import cn.obvalia.talk.module.distribute.dialog.ConfirmCallback
import cn.obvalia.talk.module.distribute.dialog.ConfirmDialog
import cn.obvalia.talk.module.distribute.viewmodel.DistributeViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smartrefresh.layout.e.i
import com.scwang.smartrefresh.layout.k.d
import com.obvalia.talk.baseui.widgets.RatingScoreView
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil
import common.base.ui.mvvm.activity.BaseMvvmActivity
import talk.app.core.R
import talk.app.core.databinding.DistributeActivityBinding

@Route(path = "/talk/appointment/activity/distribute", name = "老师派单")
class AppointmentDistributeActivity : BaseMvvmActivity<DistributeViewModel, DistributeActivityBinding>(), EventListener, ExpandableGroupToggler, DistributeActionListener {
    private var listAdapter: DistributeListAdapter? = null
    /**
     * Updated by the view model's observer, where null becomes 0. The reject dialog turns it into
     * whole days with integer division, so 200000 seconds gives 55 hours and then 2 days.
     */
    private var remainingSeconds = 0

    override fun onAcceptDistribute(distributeId: Long) {
        ConfirmDialog(this).apply {
            setTitleText(getString(R.string.distribute_handle_accept_title))
            // Accept always shows zero days; only the reject dialog shows the remaining time.
            setDays(0)
            setCallback(ConfirmCallback { isPositive, rejectReason ->
                if (isPositive) {
                    mViewModel.accept(distributeId) {
                        ToastUtil.show(it)
                    }
                }
            })

            showDialog()
        }
    }

    override fun onRejectDistribute(distributeIDs: ArrayList<Long>, time: String) {
        ConfirmDialog(this).apply {
            setTitleText(getString(R.string.distribute_handle_reject_title, time))
            // Seconds converted to whole days
            setDays(remainingSeconds / 3600 / 24)
            setCallback(ConfirmCallback { isPositive, rejectReason ->
                if (isPositive) {
                    // The reason typed in the dialog is sent along with every selected id.
                    mViewModel.reject(distributeIDs, rejectReason) {
                        ToastUtil.show(it)
                    }
                }
            })

            showDialog()
        }
    }

    override fun getLayoutResId() = R.layout.distribute_activity_distribute_center

    override fun initObserver() {
        mViewModel.getRemainingSeconds().observe(this, Observer {
            // A null emission resets the count to 0 instead of keeping the old value.
            remainingSeconds = it ?: 0
        })

        mViewModel.getDistributeList().observe(this, Observer {
            // A null list emission is skipped entirely, so the adapter and the empty prompt keep
            // their previous state.
            it?.let { list ->
                mBindingView.refreshLayout.u()
                listAdapter?.setData(list)

                // Group 0 is expanded again on every emission, even if the user collapsed it.
                mBindingView.expandableListView.expandGroup(0)
                if (list.isEmpty()) {
                    mBindingView.tvEmptyPrompt.visibility = View.VISIBLE
                } else {
                    mBindingView.tvEmptyPrompt.visibility = View.GONE
                }
            }
        })
    }

    override fun initViews() {
        mBindingView.refreshLayout.M(RatingScoreView(this))
        listAdapter = DistributeListAdapter(this, this, this)
        mBindingView.expandableListView.setAdapter(listAdapter)
        // The text given to the callback is shown as a toast.
        mViewModel.loadDistributes {
            ToastUtil.show(it)
        }
    }

    override fun registerListeners() {
        // Returning true consumes group and child taps, so the list's default expand and collapse
        // on tap does not happen. Groups change through toggleGroup and the observer instead.
        mBindingView.expandableListView.setOnGroupClickListener { _, _, _, _ -> true }
        mBindingView.expandableListView.setOnChildClickListener { _, _, _, _, _ -> true }
        mBindingView.refreshLayout.I(object : d {
            override fun d(layout: i) {
                // Pull-to-refresh reloads through the same view model call as the first load, and
                // calls u() on the refresh layout before the toast.
                mViewModel.loadDistributes {
                    mBindingView.refreshLayout.u()
                    ToastUtil.show(it)
                }
            }
        })
    }

    /**
     * Flips one group between expanded and collapsed based on its current state.
     */
    override fun toggleGroup(groupPosition: Int) {
        if (mBindingView.expandableListView.isGroupExpanded(groupPosition)) {
            mBindingView.expandableListView.collapseGroup(groupPosition)
        } else {
            mBindingView.expandableListView.expandGroup(groupPosition)
        }
    }
}
