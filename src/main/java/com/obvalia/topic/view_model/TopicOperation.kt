/*
 * Fetches one topic's details over HTTP. It reports either the parsed Topic or the server's error
 * message through an OnGetTopicDetail callback.
 */
package com.obvalia.topic.view_model

import androidx.lifecycle.LifecycleOwner
import cn.obvalia.topic.model.Topic
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object TopicOperation {

    fun getTopicDetail(lifecycleOwner: LifecycleOwner?, topicId: Long, onGetTopicDetail: OnGetTopicDetail) {
        // The request carries the current account's uid and the topic id. It is bound to the given
        // lifecycle owner, which may be null.
        HttpTaskBuilder("/topic/gettopicinfo")
                .addParam("uid", AccountHelper.getAccount().uid)
                .addParam("topicid", topicId)
                .setLifecycleOwner(lifecycleOwner)
                .setListener { task ->
                    val isSuccess: Boolean? = task?.result?.success
                    checkNotNull(isSuccess)
                    if (isSuccess!!) {
                        // The topic is parsed from the info object nested under ent in the
                        // response data.
                        onGetTopicDetail.onGetTopicDetail(Topic().parse(task.result.data.optJSONObject("ent").optJSONObject("info")))
                    } else {
                        onGetTopicDetail.onGetTopicFailed(task.result.errMsg())
                    }
                }
                .execute()
    }

    /**
     * Receives the parsed topic when the request succeeds, or the error message when it does not.
     */
    interface OnGetTopicDetail {
        fun onGetTopicDetail(topic: Topic)

        fun onGetTopicFailed(msg: String)
    }
}
