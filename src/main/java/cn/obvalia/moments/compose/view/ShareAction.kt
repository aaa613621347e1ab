/*
 * Click callback that opens the share panel for a moment through a ShareService found via ARouter.
 * It picks a media type from the moment's type and builds a title, content, in-app share payload
 * and link. When a share is reported back, it records the share with PodcastOperation and raises
 * the moment's share count.
 */
package cn.obvalia.moments.compose.view

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.layout.RowScope

import cn.weldalor.im.chat.data.ChatMessageType
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.operation.PodcastOperation

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.ViewModuleShare

internal class ShareAction(
  private val moment: Podcast,
  private val context: Context,
  private val rowScope: RowScope,
) : () -> Unit {
  override fun invoke() {
    // Audio maps to music and video to video. Every other type falls back to a web page.
    val type = when(moment.type) {
      Podcast.Type.kAudio -> ViewModuleShare.WXMediaType.kMusic
      Podcast.Type.kVideo -> ViewModuleShare.WXMediaType.kVideo
      else -> ViewModuleShare.WXMediaType.kWebPage
    }

    // If member info is null, the string template inserts the literal text null.
    val title = "${moment.memberInfo()?.showName()} 邀你观看TA的精彩作品"
    val content = moment.content()
    val articleShareContent = RendaVelShareContent(
      ChatMessageType.kSharePodcast,
      moment.rendaVelLink.toJsonShare().toString()
    )
    val shareService = ARouter.getInstance().build("/app_common/service/share")
      .navigation() as? ShareService
    // Nothing happens if the service cannot be found or if the context is not an Activity.
    shareService?.let {
      if (context is Activity) {
        it.openSharePanel(
          context,
          type,
          context.getString(R.string.share_title),
          title,
          content,
          moment.memberInfo()?.avatarUrl(),
          RendaVelShareUrlSuffix.kPodcastShareUrl.value() + moment.podcastId(),
          articleShareContent, { isSuc, _ ->
            if (isSuc) {
              PodcastOperation.reportShare(context, moment.podcastId())
              moment.shareCountIncrease()
            }
          }, {
            // This second callback records the share without any success check, unlike the first
            // callback, which requires isSuc.
            PodcastOperation.reportShare(context, moment.podcastId())
            moment.shareCountIncrease()
          }, moment.audio(), true
        )
      }
    }
  }
}
