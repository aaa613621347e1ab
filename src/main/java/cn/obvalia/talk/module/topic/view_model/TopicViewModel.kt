/*
 * Holds one topic in topicLiveData. loadTopic asks TopicRepository for a topic by id and delivers
 * it through TopicCallback into a fresh TopicLiveData, which a TopicObserver tied to the owner
 * watches.
 */
package cn.obvalia.talk.module.topic.view_model

import android.support.v4.app.i
import cn.obvalia.talk.module.topic.model.Topic
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class TopicViewModel : RendaVelViewModel() {

    val topicLiveData = TopicLiveData<Topic>()

    fun loadTopic(owner: i, id: Long) {

        val liveData = TopicLiveData<Topic>()
        liveData.observe(owner, TopicObserver(owner))
        TopicRepository.load(id, TopicCallback(liveData))
    }

}
