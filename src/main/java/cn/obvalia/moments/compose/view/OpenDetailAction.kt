/*
 * Click callback that routes to the podcast detail page, passing the moment's podcastId and a
 * showsoft flag set to 1.
 */
package cn.obvalia.moments.compose.view

import cn.obvalia.moments.model.Podcast

import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

internal class OpenDetailAction(private val moment: Podcast) : () -> Unit {
  override fun invoke() {
    val param = Param()
    param.put("showsoft", 1)
    param.put("podcastId", moment.podcastId())
    RouterConstants.openUrl(null, "/moments/podcast/detail", param)
  }
}
