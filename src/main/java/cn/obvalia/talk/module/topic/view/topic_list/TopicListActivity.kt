/*
 * Shows a pull-to-refresh list of topics and opens a topic's detail page when a row is tapped.
 * initViews binds a TopicListPresenter to the layout, hands the view model's list data and that
 * presenter to the list view, and starts loading. registerListeners then makes the activity the
 * row click listener, and onDestroy clears it again. The Launcher companion records an entry event
 * before starting the page.
 */
package cn.obvalia.talk.module.topic.view.topic_list

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import lib.base.data.list.DataSource
import lib.talk.app.LayoutRes
import lib.talk.app.databinding.TopicListBinding
import lib.talk.app.page.topic.list.TopicDetailActivity
import lib.talk.app.page.topic.list.TopicListViewModel
import lib.talk.app.stat.event.EventTracker

import kit.ui.base.core.activity.BaseActivity
import kit.ui.base.core.viewmodel.BroadcastingPresenter

class TopicListActivity : BaseActivity<TopicListViewModel, TopicListBinding>(),
    AdapterView.OnItemClickListener {

    override fun getLayoutResId() = LayoutRes.activity_topic_list

    override fun initViews() {
        // The presenter is stored in the binding first so that mBindingView.presenter, read below,
        // is this same instance.
        val presenter = TopicListPresenter(this, mViewModel)
        mBindingView.setPresenter(presenter)
        mBindingView.qvTopics.setAdatper(
            mViewModel.list2.myData as DataSource,
            mBindingView.presenter
        )
        mBindingView.qvTopics.startLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        (mBindingView.qvTopics.getRefreshableView() as ListView).onItemClickListener = null
    }

    @AutoClick
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        ClickTracker.trackItemClick(parent, view, position)
        // the list has a header row, so positions are shifted by one
        val item = mViewModel.list2.myData.itemAt(position - 1)
        // Row position 1 maps to itemAt(0); when itemAt yields null, the detail page is opened
        // with id 0.
        BroadcastingPresenter.obtain(application, this, TopicDetailActivity::class.java)
            .open(this, item?.id ?: 0L)
    }

    override fun registerListeners() {
        (mBindingView.qvTopics.getRefreshableView() as ListView).onItemClickListener = this
    }

    companion object Launcher {
        fun start(context: Context) {
            // The event is logged on every call, before the activity start is requested.
            EventTracker.onEvent(
                context,
                "Topic_List_Page",
                "页面进入"
            )
            val intent = Intent(context, TopicListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
