package cn.obvalia.moments.component

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the podcast deep-link routes in preInitialize: "/podcast/:id"
 * (RouterConstants.OPEN_MOMENT_DETAIL) opens that podcast's detail page. "/podcast/all" is left to
 * OpenRouteMapping, which maps it to the moments hall.
 */
class PodcastModule : IAutoInitializer {
    companion object {
        private const val ID = "id"
        private const val PODCAST_ID = "podcastId"
    }

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(RouterConstants.OPEN_MOMENT_DETAIL, object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                val podcastId = param.getLong(ID)
                // A missing or non-numeric id (such as "all") is left unhandled, so the link falls
                // through to the ARouter lookup.
                if (podcastId == 0L) {
                    return false
                }
                param.put(PODCAST_ID, podcastId)
                RouterConstants.openUrl(activity, RouterConstants.MOMENTS_ETAIL, param)
                return true
            }
        })
    }
}
