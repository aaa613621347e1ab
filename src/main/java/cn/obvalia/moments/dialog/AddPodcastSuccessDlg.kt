/*
 * Shows a dialog after a podcast is added, with one share action and two close actions. The share
 * action gets ShareService from the router and posts the podcast to WeChat Moments. It sends a
 * title, a media type chosen by the podcast type, the audio URL, the author avatar, a share URL,
 * and an in-app share payload built from the podcast link as JSON. The share action closes the
 * dialog with false, while both close actions pass true.
 */
package cn.obvalia.moments.dialog

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import android.view.View
import cn.weldalor.im.chat.data.ChatMessageType
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.SharePlatform
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class AddPodcastSuccessDlg(private val activity: Activity, private val pushBean: Podcast) : RendaVelDialog(activity, R.layout.a) {
    init {
        this.addViewHolder(object : ViewHolder<TextView>(R.id.i1) {
            override fun onGetView(dlg: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    // The title is built each time the view is tapped, so it uses the podcast's
                    // current member info and content.
                    var title = pushBean.memberInfo()?.showName() + "邀你观看TA的精彩作品"
                    val content = pushBean.content()
                    // Only a video with non-empty content gets " — content" added to the title. An
                    // audio podcast with content keeps the bare title.
                    if (pushBean.type == Podcast.Type.kVideo && !TextUtils.isEmpty(content)) {
                        title += " — $content"
                    }
                    (ARouter.getInstance().build("/app_common/service/share").navigation() as ShareService).shareMusic(activity, SharePlatform.WECHAT_CIRCLE,
                            when (pushBean.type) {
                                // Audio is shared as music and video as video. Any other type
                                // falls back to a web page share.
                                Podcast.Type.kAudio -> ViewModuleShare.WXMediaType.kMusic
                                Podcast.Type.kVideo -> ViewModuleShare.WXMediaType.kVideo
                                else -> ViewModuleShare.WXMediaType.kWebPage
                            }, title,
                            content, pushBean.audio(), pushBean.memberInfo().avatarUrl(),
                            RendaVelShareUrlSuffix.kPodcastShareUrl.url() + pushBean.podcastId(),
                            RendaVelShareContent(ChatMessageType.kSharePodcast, pushBean.rendaVelLink.toJsonShare().toString()),
                            null, null
                    )
                    // The dialog closes only after shareMusic returns. If that call throws, the
                    // dialog stays open.
                    dlg?.dismiss(false)
                }
            }

        }).addViewHolder(object : ViewHolder<View>(R.id.k0) {
            // Both this view and the view v just close the dialog with true and share nothing.
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dlg?.dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<View>(R.id.v) {
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dlg?.dismiss(true)
                }
            }
        }).setCancelAble(true)
    }

}
