/*
 * Turns a routed request carrying a topic id into the topic detail page. parseData stores the id.
 * startService then fetches that topic and either navigates to the detail route with the topic
 * attached or shows the failure message as a long toast.
 */
package com.obvalia.topic

import android.app.Activity
import cn.obvalia.topic.model.Topic
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.topic.view_model.TopicOperation

@Route(path = "/topic/service/data")
class TopicService() : RendaVelProvider() {

    override fun parseData(param: Param) {
        topicId = param.getLong("topicId")
    }

    override fun startService(activity: Activity?): RouteResult {
        TopicOperation.getTopicDetail(
            HttpTaskBuilder.getLifecycleOwner(activity),
            topicId,
            object : TopicOperation.OnGetTopicDetail {
                override fun onGetTopicDetail(topic: Topic) {
                    ARouter.getInstance()
                        .build("/topic/topic/detail")
                        .withSerializable(" topic", topic)
                        .navigation()
                }

                override fun onGetTopicFailed(msg: String) {
                    RendavelToastUtils.showLENGTH_LONG(msg)
                }

            })
        // Success is returned as soon as the fetch starts, before either callback runs.
        return RouteResult(true)
    }

    private var topicId: Long = 0L
}
