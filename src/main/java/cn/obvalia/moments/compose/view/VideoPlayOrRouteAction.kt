/*
 * Click handler for a moment's media. A video moment counts and reports a play, then opens the
 * video player with its video URL. Any other moment opens its own route instead.
 */
package cn.obvalia.moments.compose.view

import android.app.Activity
import android.content.Context
import cn.obvalia.moments.model.Podcast
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

class VideoPlayOrRouteAction(private val moment: Podcast, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        // A video always goes to the player, even when a route is set.
        if (moment.type == Podcast.Type.kVideo) {
            moment.increasePlayCount()
            reportPlay(moment.podcastId())
            RouterConstants.openUrl(
                null,
                "/media/video/play",
                Param().apply { put("video_path", moment.videoUrl) }
            )
        } else if (!moment.route.isNullOrEmpty() && context is Activity) {
            RouterConstants.openUrl(context, moment.route)
        }
    }

}
