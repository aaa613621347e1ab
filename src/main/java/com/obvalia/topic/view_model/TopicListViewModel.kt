/*
 * Holds the one TopicList that the list screen loads into and that its adapter reads from.
 */
package com.obvalia.topic.view_model

import cn.obvalia.topic.model.TopicList
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class TopicListViewModel : RendaVelViewModel() {

    private val topicListLiveData = TopicListLiveData(TopicList())

    val data: TopicListLiveData<TopicList>
        get() = topicListLiveData

    /**
     * The topic is set only when position is below itemCount. Otherwise the returned model's value
     * stays null.
     */
    fun getTopicViewModel(position: Int): TopicViewModel {
        val topicViewModel = TopicViewModel()
        if (position < topicListLiveData.topicList.itemCount()) {
            topicViewModel.topicLiveData.setValue(topicListLiveData.topicList.itemAt(position))
        }
        return topicViewModel
    }
}
