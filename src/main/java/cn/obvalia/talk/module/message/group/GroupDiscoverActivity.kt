/*
 * Screen listing hot chat groups in a QueryListView fed by a GroupListQuery for "/im/group/hot".
 * Two header rows sit above the list: a tappable search bar that opens SearchGroupActivity, and a
 * plain label for the recommended section. getViews assigns qvRecommendGroups, and initViews
 * depends on it, so getViews has to run first. The nav-bar right button opens group creation.
 * open() records analytics events around the launch.
 */
package cn.obvalia.talk.module.message.group

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.message.group.model.GroupListQuery
import cn.obvalia.talk.module.search.GroupQueryAdapter
import cn.obvalia.talk.module.search.SearchGroupActivity
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.utils.DisplayUtils
import com.obvalia.utils.events.EventListener
import common.talk.base.ColorRes2
import common.talk.base.DimenRes
import common.talk.base.IdRes
import common.talk.base.LayoutRes
import common.talk.base.StringRes
import common.talk.base.analytics.events.EventTracker
import common.ui.ResourceUtils

class GroupDiscoverActivity : BaseActivity(), EventListener {

    companion object {
        /**
         * One event is tracked before startActivity and one after it. The second uses the
         * application context rather than the caller's.
         */
        fun open(context: Context) {
            EventTracker.track(context, "message_tab", "发现群组-页面进入")
            context.startActivity(Intent(context, GroupDiscoverActivity::class.java))
            EventTracker.track(BaseApp.getApplication(), "s_chat_group_page", "群搜索界面进入")
        }
    }

    /**
     * ListView header rows need AbsListView.LayoutParams, which is why the layout params are built
     * explicitly.
     */
    private fun createRecommendHeader(): TextView {
        val textView = TextView(this)
        val lp = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        // 15dp is converted to pixels and used for left and right padding only.
        val padding = DisplayUtils.dpToPx(15f, this)
        textView.layoutParams = lp
        textView.setTextColor(ResourceUtils.getColor(this, ColorRes2.text_color_92))
        textView.paint.textSize = ResourceUtils.getDimension(BaseApp.getApplication(), DimenRes.text_size_15)
        textView.setPadding(padding, 0, padding, 0)
        textView.setBackgroundColor(ResourceUtils.getColor(this, ColorRes2.white))
        textView.text = getString(StringRes.recommend_groups)
        return textView
    }

    private fun createSearchHeader(): View {
        val header = LayoutInflater.from(this).inflate(LayoutRes.view_search_title, null)
        val tvTitle = header.findViewById<TextView>(IdRes.searchViewTitle)
        tvTitle.setText(StringRes.im_group_search_hint)
        // This listener is replaced by the one set a few lines below, because a View keeps only
        // its last click listener.
        header.setOnClickListener(AutoClickListener.instance)
        header.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48f, this))
        // Records the click, then launches group search from this activity.
        header.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                SearchGroupActivity.start(this@GroupDiscoverActivity)
            }
        })
        return header
    }

    /**
     * A single shared listener whose only effect is recording the click.
     */
    private class AutoClickListener : View.OnClickListener {
        companion object {
            val instance = AutoClickListener()
        }

        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)
        }
    }

    override fun getLayoutResId(): Int {
        return LayoutRes.activity_group_discover
    }

    private var groupQuery: GroupListQuery? = null
    private var adapter: GroupQueryAdapter? = null
    /**
     * Assigned in getViews. Any use before then throws.
     */
    lateinit var qvRecommendGroups: QueryListView

    override fun getViews() {
        qvRecommendGroups = findViewById(IdRes.qvRecommendGroups)
    }

    override fun initViews() {
        // Headers appear in the order they are added, so the search bar sits above the label. Both
        // are added before the loader adapter is attached.
        qvRecommendGroups.refreshableView.addHeaderView(createSearchHeader())
        qvRecommendGroups.refreshableView.addHeaderView(createRecommendHeader())

        groupQuery = GroupListQuery("/im/group/hot")
        adapter = GroupQueryAdapter(this, groupQuery)
        // Sets the analytics category and label that the adapter reports for list item taps.
        adapter?.setClickEvent("message_tab", "热门群组-点击")
        qvRecommendGroups.setLoaderAdapter(groupQuery, adapter)
        // Starts the first load of the hot-group query.
        qvRecommendGroups.refresh()
    }

    override fun initData(): Boolean {
        return true
    }

    override fun registerListeners() {
    }

    /**
     * Records the tap before opening the group creation screen.
     */
    override fun onNavBarRightViewClick() {
        EventTracker.track(this, "message_tab", "点击创建群")
        GroupCreateActivity.start(this)
    }
}
