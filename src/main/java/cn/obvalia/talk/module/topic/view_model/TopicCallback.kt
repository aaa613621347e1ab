/*
 * Adapts TopicRepository results for the UI: a loaded topic is written into the given
 * TopicLiveData, and an error message is shown as a toast.
 */
package cn.obvalia.talk.module.topic.view_model

import cn.obvalia.talk.module.topic.model.Topic
import com.obvalia.utils.toast.ToastHelper

class TopicCallback(private val liveData: TopicLiveData<Topic>) : TopicRepository.TopicListener {
    override fun onTopicLoaded(topic: Topic) {
        liveData.value = topic
    }

    override fun onError(msg: String) {
        ToastHelper.show(msg)
    }

}
