/*
 * Click handler that routes to the moments topic list and passes the moment's activity and
 * activityName as the labelId and labelText parameters.
 */
package cn.obvalia.moments.compose.view

import cn.obvalia.moments.model.Podcast
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

class OpenTopicListAction(private val moment: Podcast) : () -> Unit {
    override fun invoke() {
        RouterConstants.openUrl(
            null,
            "/moments/topicList",
            Param().apply {
                put("labelId", moment.activity)
                put("labelText", moment.activityName)
            }
        )
    }

}
