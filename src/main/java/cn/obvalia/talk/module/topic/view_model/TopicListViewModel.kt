/*
 * Holds the topic list and builds a TopicViewModel for a list position, pre-filling its topic from
 * that position.
 */
package cn.obvalia.talk.module.topic.view_model

import cn.obvalia.talk.module.topic.model.TopicListModel
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class TopicListViewModel : RendaVelViewModel() {

    val topicListLiveData = TopicListHolder(TopicListModel())

    fun createTopicViewModel(position: Int): TopicViewModel {
        return TopicViewModel().apply {
            // A position at or past itemCount leaves the new view model's topic unset instead of
            // failing.
            if (position < topicListLiveData.topicList.itemCount()) {
                this.topicLiveData.value = topicListLiveData.topicList.itemAt(position)
            }
        }
    }

}
