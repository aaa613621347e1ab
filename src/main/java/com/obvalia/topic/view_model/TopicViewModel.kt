/*
 * Opens a topic's detail screen by first fetching the topic, then navigating once it arrives
 * through a LiveData observed by the calling activity.
 */
package com.obvalia.topic.view_model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.obvalia.topic.model.Topic
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class TopicViewModel : RendaVelViewModel() {
    /**
     * Carries a single topic for the list adapter's rows. It is separate from the navigation flow
     * below.
     */
    val topicLiveData: TopicLiveData<Topic> = TopicLiveData()

    fun jumpToTopicDetail(owner: FragmentActivity, topicId: Long) {
        // A new local LiveData is used on each call, so each fetch triggers only its own
        // navigation.
        val topicLiveData: TopicLiveData<Topic> = TopicLiveData()
        // Observed with the activity's lifecycle, so navigation happens only while that activity
        // is active.
        topicLiveData.observe(owner, Observer {
            if (null != it) {
                ARouter.getInstance().build("/topic/topic/detail")
                        .withSerializable(" topic", it)
                        .navigation()
            }
        })
        // On success, setting the topic fires the observer above. On failure, the message is shown
        // as a long toast.
        TopicOperation.getTopicDetail(getLifeCycleOwner(), topicId, object : TopicOperation.OnGetTopicDetail {
            override fun onGetTopicDetail(topic: Topic) {
                topicLiveData.setValue(topic)
            }

            override fun onGetTopicFailed(msg: String) {
                RendavelToastUtils.showLENGTH_LONG(msg)
            }
        })
    }
}
