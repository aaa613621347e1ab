/*
 * Shows a servicer's profile header above a list of that servicer's moments, with a blank spacer
 * at the end. The profile and badges arrive through the argument bundle built by newInstance and
 * feed the header holder in initData. initViews then gets the moment list and adapter from the
 * moment service and starts a refresh. Adapter list updates tell the header whether any moments
 * exist, and follow changes for this profile's uid redraw the list. Listeners added in initViews
 * are removed in onDestroyView.
 */
package com.rendavel.profile

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import cn.cydevex.ui.BaseListAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.databinding.ViewServicerProfileDetailFragmentBinding
import com.rendavel.profile.domain.FollowManager
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.network.data.list.BaseList
import com.obvalia.network.data.list.XCQueryList
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseservice.service.MomentService
import com.obvalia.utils.AndroidPlatformUtil

/**
 * 老师详情页
 */
class ServicerProfileDetailFragment() : BaseFragment<ViewServicerProfileDetailFragmentBinding>(),
    BaseList.OnListUpdateListener, FollowManager.OnFollowChangedListener {

    /**
     * Created in initData and reused as the list header, so it must exist before initViews runs.
     */
    private var headerHolder: ServicerProfileDetailHeaderHolder? = null
    private var momentsAdapter: BaseListAdapter<*>? = null
    private var queryList: XCQueryList<*>? = null

    private var mBadges: ArrayList<Badge>? = null
    private var mProfile: ServicerProfile? = null

    override fun getLayoutResId(): Int = R.layout.view_servicer_profile_detail_fragment

    override fun initData(): Boolean {
        if (arguments != null) {
            // initViews needs a non-null profile here, because it reads the profile's uid.
            mProfile = arguments?.getSerializable(K_OBJECT_PROFILE) as ServicerProfile?
            mBadges = arguments?.getSerializable(K_OBJECT_BADGES) as ArrayList<Badge>?
        }

        headerHolder = ServicerProfileDetailHeaderHolder(activity, mProfile)
        headerHolder!!.setProfile(mProfile)
        headerHolder!!.setBadges(mBadges)

        return super.initData()
    }

    override fun initViews() {
        FollowManager.getInstance().addListener(this)

        val service = ARouter.getInstance().build("/moments/service/moment").navigation() as MomentService
        // The query list and adapter outlive view recreation while the fragment lives, so a
        // rebuilt view reuses the loaded moments instead of creating new ones.
        if (queryList == null) {
            queryList = service.getMomentList(mProfile!!.uid())
        }
        if (momentsAdapter == null) {
            momentsAdapter = service.createMomentAdapter(activity, true, queryList, false, true, false)
        }
        momentsAdapter!!.registerOnListUpdateListener(this)

        dataBindingView.listView.run {
            // The header and footer are added before the adapter is set, as older ListView
            // versions require.
            addHeaderView(headerHolder!!.getView())
            addFooterView(footerView())
            adapter = momentsAdapter
        }

        // Starts loading moments; onListUpdate reacts when the adapter reports the result.
        queryList!!.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        momentsAdapter!!.unregisterOnListUpdateListener(this)
        FollowManager.getInstance().removeListener(this)
    }

    override fun onFollowChanged(uid: Long, followed: Boolean) {
        // Only changes for this profile's uid matter, and the rows are redrawn to show the new
        // state.
        if (uid == mProfile!!.uid()) {
            momentsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onListUpdate() {
        // An empty adapter tells the header there are no moments, for example after a refresh
        // returns none.
        headerHolder!!.setHasMoments(momentsAdapter!!.getCount() != 0)
    }

    fun setBadges(badges: ArrayList<Badge>?) {
        mBadges = badges
        headerHolder?.setBadges(badges)
    }

    /**
     * Only the header changes; mProfile keeps the argument value used for uid checks.
     */
    fun setProfile(servicerProfile: ServicerProfile?) {
        headerHolder?.setProfile(servicerProfile)
    }

    /**
     * A blank view 96 dp tall placed below the list's last row.
     */
    private fun footerView(): View {
        val footerView = View(activity)
        val param = AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AndroidPlatformUtil.dpToPx(96f, activity)
        )
        footerView.layoutParams = param

        return footerView
    }

    companion object {
        private const val K_OBJECT_PROFILE = "profile"
        private const val K_OBJECT_BADGES = "badges"

        @JvmStatic
        fun newInstance(profile: ServicerProfile?, badges: ArrayList<Badge>?): ServicerProfileDetailFragment {
            // The values go into the arguments bundle, so initData can read them again when the
            // fragment is recreated.
            return ServicerProfileDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(K_OBJECT_PROFILE, profile)
                    putSerializable(K_OBJECT_BADGES, badges)
                }
            }
        }
    }
}
