/*
 * Lists topics in a QueryListView backed by a TopicListPresenter. initData creates the presenter,
 * then initViews wires it to a TopicListAdapter that tags row taps with a tracking event, and
 * starts the first load through the list's refresh. open records a page-entry event before
 * starting the activity.
 */
package cn.obvalia.talk.module.topic

import android.content.Context
import android.content.Intent

import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.R
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.topic.model.TopicListPresenter
import cn.obvalia.talk.utils.analytics.EventTracker

class TopicListActivity : BaseActivity() {

    private var topicList: QueryListView? = null
    private var presenter: TopicListPresenter? = null

    override val layoutResId: Int
        get() = R.layout.activity_topic_list

    override fun initData(): Boolean {
        presenter = TopicListPresenter()
        return true
    }

    override fun getViews() {
        topicList = findViewById(R.id.qvTopics) as QueryListView
    }

    override fun initViews() {
        val listAdapter = TopicListAdapter(this, presenter)
        listAdapter.setTrackEvent("Topic_List_Page", "点击话题")
        topicList?.setup(presenter, listAdapter)
        // The first load is started through the view rather than the presenter, right after setup
        // links the two.
        topicList?.refresh()
    }

    override fun registerListeners() {

    }

    companion object {
        fun open(context: Context) {
            EventTracker.track(context, "Topic_List_Page", "页面进入")
            val intent = Intent(context, TopicListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
