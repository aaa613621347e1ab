/*
 * Click callback that toggles a moment's like. It sends the opposite of the current isLike, and
 * LikeResultListener receives the result.
 */
package cn.obvalia.moments.compose.view

import android.content.Context

import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.operation.PodcastOperation

internal class LikeAction(
  private val context: Context,
  private val moment: Podcast
) : () -> Unit {
  override fun invoke() {
    PodcastOperation.setMomentLike(
      context,
      moment.podcastId(),
      !moment.isLike,
      LikeResultListener(moment)
    )
  }
}
