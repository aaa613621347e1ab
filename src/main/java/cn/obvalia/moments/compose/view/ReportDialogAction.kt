/*
 * Click callback that opens the report dialog for a moment and handles its three choices.
 * Reporting opens the illegality report page, and shielding hides the podcast. Shielding a user
 * adds the member to RecommendShieldUserManager and also passes it to PodcastOperation.
 */
package cn.obvalia.moments.compose.view

import android.app.Activity
import android.content.Context

import cn.obvalia.moments.adapter.AbsMomentAdapter
import cn.obvalia.moments.compose.utls.RecommendShieldUserManager
import cn.obvalia.moments.dialog.ReportMomentDialog
import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.operation.PodcastOperation

import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

internal class ReportDialogAction(private val context: Context, private val moment: Podcast) :
  () -> Unit {
  override fun invoke() {
    // The dialog needs an Activity, so for any other Context the click does nothing.
    if (context is Activity) {
      val dialog = ReportMomentDialog(context, moment)
      dialog.reportListener = object : AbsMomentAdapter.OnReportListener {
        override fun onReportIllegality(podcast: Podcast?) {
          val param = Param()
          // Uses the captured moment, not the podcast argument that the dialog passes.
          param.put("lId", moment.podcastId())
          RouterConstants.openUrl(null, "/report/activity/illegality", param)
        }

        override fun onShieldPodcast(moment: Podcast?) {
          val m = moment ?: return
          PodcastOperation.shieldPodcast(m.podcastId())
        }

        override fun onShieldUser(moment: Podcast?) {
          val m = moment ?: return
          // Returns early if either the podcast or its member info is null, so nothing is shielded
          // in that case.
          val member = m.memberInfo() ?: return
          RecommendShieldUserManager.addShieldUser(member.id())
          PodcastOperation.shieldUser(member.id())
        }
      }
      dialog.show()
    }
  }
}
