/*
 * Hosts the teacher badge list screen. It holds an observable list of badge groups, shows it in a
 * RecyclerView through TeacherBadgeAdapter and reloads it through a pull-to-refresh layout.
 * initViews wires the adapter and refresh callbacks, then triggers the first refresh. getData asks
 * the view model for the current user's badges and merges the result into the shared list.
 */
package cn.obvalia.servicer.badge.main

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import cn.obvalia.servicer.badge.R
import cn.obvalia.servicer.badge.databinding.TeacherBadgeActivityTeacherBadgeBinding
import cn.obvalia.servicer.badge.model.BadgeTypeInfos
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.obvalia.account.AccountImpl
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseui.widgets.RendaVelClassicsHeader

/**
 * Opened through its route path rather than by class.
 */
@Route(path = "/teacher_badge/badge/list")
class TeacherBadgeListActivity : BaseBindingActivity<TeacherBadgeViewModel,
        TeacherBadgeActivityTeacherBadgeBinding>() {
    /**
     * The adapter receives this same list instance, so clearing or adding items here is what the
     * list shows.
     */
    var mBadgeList: ObservableArrayList<BadgeTypeInfos> = ObservableArrayList()
    private var mTeacherBadgeAdapter: TeacherBadgeAdapter? = null
    private lateinit var mProfile: ServerAccountProfile

    override fun getLayoutResId(): Int {
        return R.layout.teacher_badge_activity_teacher_badge
    }

    override fun initData(): Boolean {
        // mProfile is lateinit and is read in initViews when the adapter is built, so it must be
        // assigned here first.
        mProfile = ServerAccountProfile.getInstance()
        return true
    }

    override fun initViews() {
        mBindingView.setActivity(this)
        mBindingView.setLifecycleOwner(this)
        mBindingView.rvBadge.layoutManager = LinearLayoutManager(activity)
        mTeacherBadgeAdapter = TeacherBadgeAdapter(
            this,
            mProfile,
            mViewModel,
            mBadgeList
        )
        mBindingView.rvBadge.adapter = mTeacherBadgeAdapter
        // Both pull gestures call getData: refresh with true to replace the list, and load more
        // with false to append.
        mBindingView.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                getData(false)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                getData(true)
            }
        })
        mBindingView.refreshLayout.setRefreshHeader(RendaVelClassicsHeader(activity))
        getData(true)
    }

    /**
     * Each call starts a new request and registers a new observer on the LiveData it returns.
     */
    private fun getData(isRefresh: Boolean) {
        mViewModel.getBadgeList(
            AccountImpl.getImpl().getUserId()
        ).observe(this) {
            // A null result leaves the list unchanged.
            it?.let {
                if (isRefresh) {
                    mBadgeList.clear()
                }
                // Load more is turned off once any result arrives, so later updates come only from
                // pull-to-refresh.
                mBindingView.refreshLayout.setEnableLoadMore(false)
                mBadgeList.addAll(it)
            }
        }
        // Both indicators are stopped right after the request is issued, not when the data
        // arrives.
        mBindingView.refreshLayout.finishRefresh()
        mBindingView.refreshLayout.finishLoadMore()
    }
}
