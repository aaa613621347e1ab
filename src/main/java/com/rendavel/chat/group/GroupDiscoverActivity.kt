/*
 * Shows a group-discovery list made of a search row, a "recommended" label and hot groups fetched
 * from "/im/group/hot". initViews looks up SearchService through ARouter, adds both headers and
 * asks the service for an adapter that is bound to the GroupQueryList. The list is refreshed only
 * when an adapter was returned. open logs analytics events around starting the screen. The nav-bar
 * button opens group creation.
 */
package com.rendavel.chat.group

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.constants.Constants
import com.rendavel.chat.databinding.ActivityGroupDiscoverBinding
import com.obvalia.search.model.GroupQueryList
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.service.SearchService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil

/**
 * 群发现
 */
class GroupDiscoverActivity : BaseBindingActivity<RendaVelViewModel, ActivityGroupDiscoverBinding>() {

    companion object {
        /**
         * Logs the message-tab entry event, starts the activity, and then logs the group-chat
         * event against the application context.
         */
        fun open(context: Context) {
            UMAnalyticsHelper.onEvent(context, Constants.EVENT_ID_MESSAGE, "发现群组-页面进入")
            context.startActivity(Intent(context, GroupDiscoverActivity::class.java))

            UMAnalyticsHelper.onEvent(BaseApp.getApplication(),
                Constants.EVENT_ID_GROUP_CHAT,
                "群搜索界面进入")
        }
    }

    /**
     * Stays null if the route does not resolve to a SearchService, because of the as? cast.
     */
    private var mGroupService: SearchService? = null

    private var mRecommendGroupList: GroupQueryList? = null

    override fun getLayoutResId(): Int {
        return R.layout.h
    }

    override fun initData(): Boolean {
        return true
    }

    @SuppressLint("InflateParams")
    private fun getSearchHeader(): View {
        // Inflated without a parent, so the layout params are set below as
        // AbsListView.LayoutParams, which list headers require.
        val view =
            LayoutInflater.from(this).inflate(R.layout.S, null)
        val btnSearch: TextView = view.findViewById(R.id.n1)
        btnSearch.setText(R.string.h0)
        view.setOnClickListener { }
        view.setLayoutParams(
            AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AndroidPlatformUtil.dpToPx(
                    48.0f, this
                )
            )
        )

        // Tapping anywhere on the header row opens the group search route.
        view.setOnClickListener {
            ARouter.getInstance().build("/search/group")
                .navigation()
        }
        return view
    }

    /**
     * Getter that builds a new TextView on every access, so each read makes a separate header
     * view.
     */
    private val recommendHeader: TextView
        get() {
            val label = TextView(this)
            val params = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
            )
            val padding = AndroidPlatformUtil.dpToPx(15.0f, this)
            label.setLayoutParams(params)
            label.setTextColor(ResourcesUtils.getColor(this, R.color.t))
            // The dimension is applied straight to the paint in pixels, not through
            // TextView.setTextSize units.
            label.paint
                .setTextSize(
                    ResourcesUtils.getDimension(
                        BaseApp.getApplication(),
                        R.dimen.v
                    )
                )
            label.setPadding(padding, 0, padding, 0)
            label.setBackgroundColor(ResourcesUtils.getColor(this, R.color.w))
            label.setText(getString(R.string.E0))
            return label
        }

    override fun initViews() {
        mGroupService =
            ARouter.getInstance().build("/search/service")
                .navigation() as? SearchService

        // The search row is added first, so it sits above the recommended label; headers are added
        // before the adapter is set, which older ListView versions required.
        mBindingView.queryListView.refreshableView.addHeaderView(
            getSearchHeader()
        )
        mBindingView.queryListView.refreshableView.addHeaderView(
            recommendHeader
        )

        // The path selects the hot-group endpoint; the same list object is given to both the
        // service and the loader adapter.
        val list = GroupQueryList("/im/group/hot")
        mRecommendGroupList = list
        val adapter =
            mGroupService?.initSearchGroupList(
                this,
                list, Constants.EVENT_ID_MESSAGE, "热门群组-点击"
            )
       // Without a service or an adapter, neither binding nor refresh happens, and only the
       // headers show.
       if(adapter!=null) {
           mBindingView.queryListView.setLoaderAdapter(
                   mRecommendGroupList, adapter)

       // Triggers the first load of hot groups.
       mBindingView.queryListView.refresh()}
    }

    override fun registerListeners() {

    }

    /**
     * Logs the click under the message-tab event before opening group creation.
     */
    override fun onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(this, Constants.EVENT_ID_MESSAGE, "点击创建群")
        GroupCreateActivity.open(this)
    }
}
