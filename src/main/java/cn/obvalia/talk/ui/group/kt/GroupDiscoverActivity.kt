/*
 * Group discovery screen: a QueryListView of hot groups topped by two header views. The first is a
 * tappable search bar that opens SearchGroupActivity, and the second is a "recommended groups"
 * title. initViews builds the headers, creates the hot-group query and a SearchAdapter, wires them
 * into the list and loads it immediately. The nav bar's right view opens group creation after a
 * tracking event, and the launcher records events around starting the activity.
 */
package cn.obvalia.talk.ui.group.kt

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import cn.cydevex.util.LocaleUtil
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppConfig
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.group.GroupCreateActivity
import cn.obvalia.talk.ui.group.query.HotGroupQuery
import cn.obvalia.talk.ui.search.SearchAdapter
import cn.obvalia.talk.ui.search.SearchGroupActivity
import cn.obvalia.talk.ui.utils.ColorUtils
import cn.obvalia.talk.ui.utils.EventTracker

/**
 * 发现群组activity
 */
class GroupDiscoverActivity: BaseActivity() {
    lateinit var listView: QueryListView
    private lateinit var groupQuery: HotGroupQuery
    private lateinit var searchAdapter: SearchAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_discover
    }

    override fun initData(): Boolean {
        return true
    }

    override fun getViews() {
        listView = findViewById(R.id.qvRecommendGroups) as QueryListView
    }

    override fun initViews() {

        // Headers appear in the order they are added, so the search bar sits above the title.
        listView.refreshableView.addHeaderView(createSearchHeader())

        listView.refreshableView.addHeaderView(createRecommendTitle())

        // The query is created here rather than in initData, which does no work and only returns
        // true.
        groupQuery = HotGroupQuery("/im/group/hot")
        searchAdapter = SearchAdapter(this, groupQuery)
        // Hands the adapter the tracking category and label for this screen.
        searchAdapter.setTrackEvent("message_tab", "热门群组-点击")
        listView.setup(groupQuery, searchAdapter)
        listView.refresh()
    }

    private fun createRecommendTitle(): TextView {
        val titleTV = TextView(this)
        // A list header needs AbsListView.LayoutParams, since its parent is the list view.
        val param = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT)
        // 15dp of horizontal padding only; top and bottom padding stay 0.
        val padding = LocaleUtil.dip2px(15.0f, this)
        titleTV.layoutParams = param
        titleTV.setTextColor(ColorUtils.getColor(this, R.color.text_color_92))
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        titleTV.setPadding(padding, 0, padding, 0)
        titleTV.setBackgroundColor(ColorUtils.getColor(this, R.color.white))
        titleTV.text = getString(R.string.recommend_groups)
        return titleTV
    }

    private fun createSearchHeader(): View {
        // Inflated without a parent, so layout params are set explicitly below: full width and a
        // fixed 48dp height.
        val searchHeaderView = LayoutInflater.from(this).inflate(R.layout.view_search_title, null)
        val searchHint = searchHeaderView.findViewById(R.id.searchViewTitle) as TextView
        searchHint.setText(R.string.im_group_search_hint)
        searchHeaderView.setOnClickListener { }
        searchHeaderView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                LocaleUtil.dip2px(48f, this))
        searchHeaderView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SearchGroupActivity.start(this@GroupDiscoverActivity)
            }

        })
        return searchHeaderView
    }

    override fun registerListeners() {

    }

    override fun onNavBarRightViewClick() {
        EventTracker.track(this, "message_tab", "点击创建群")
        GroupCreateActivity.start(this)
    }

    companion object GroupDiscoverLauncher {
        fun start(context: Context) {
            // One event is recorded before the activity starts. A second is recorded after
            // startActivity, using the application context.
            EventTracker.track(context, "message_tab", "发现群组-页面进入")
            val intent = Intent(context, GroupDiscoverActivity::class.java)
            context.startActivity(intent)
            EventTracker.track(AppConfig.applicationContext(), "s_chat_group_page", "群搜索界面进入")
        }
    }
}
