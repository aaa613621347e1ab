/*
 * Shows a refreshable list of topics and opens a topic's detail screen when a row is tapped. The
 * view model's TopicList is both the loader's query source and the adapter's backing list, so a
 * refresh fills the same list the rows are drawn from. The item click listener is attached in
 * registerListeners and detached in onDestroy.
 */
package com.obvalia.topic.view.topic_list

import android.view.View
import android.widget.AdapterView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.topic.R
import com.obvalia.topic.databinding.ActivityTopicListBinding
import com.obvalia.topic.view_model.TopicListViewModel
import com.obvalia.topic.view_model.TopicViewModel

@Route(path = "/topic/topic/list")
class TopicListActivity : BaseBindingActivity<TopicListViewModel, ActivityTopicListBinding>(), AdapterView.OnItemClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_topic_list;
    }

    override fun initViews() {
        UMAnalyticsHelper.onEvent(this, "Topic_List_Page", "页面进入")

        // The adapter is created first because setLoaderAdapter below takes it together with the
        // list it loads.
        mBindingView.topicListAdapter = TopicListAdapter(this, mViewModel)
        mBindingView.topicListView.setLoaderAdapter(mViewModel.data.topicList as IQueryList,
                mBindingView.topicListAdapter)
        // Starts the first load as soon as the views are set up.
        mBindingView.topicListView.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener set in registerListeners so the list view stops referring to this
        // activity.
        mBindingView.topicListView.refreshableView.onItemClickListener = null
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // the list has a header row, so item positions are shifted by one
        val topic = mViewModel.data.topicList.itemAt(position - 1)
        // If no topic is found at the shifted position, detail is requested for id 0.
        RendaVelViewModel.instance(application, this, TopicViewModel::class.java, this)
                .jumpToTopicDetail(this, topic?.mTopicId ?: 0)
    }

    override fun registerListeners() {
        mBindingView.topicListView.refreshableView.onItemClickListener = this
    }
}
