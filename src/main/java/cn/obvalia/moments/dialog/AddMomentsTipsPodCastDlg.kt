/*
 * Shows a menu pinned to the top-end corner that offers three ways to create a post: text and
 * image, audio podcast or video podcast. Each option first closes the dialog, then logs an
 * analytics event under "MyMoments", then opens the matching create screen for a result. The
 * article option returns with the create_moments request code. The audio and video options use
 * create_podcast, so the caller can tell the two flows apart in its result handler. A standard
 * release build takes a shorter path for each option, and every other build sends all three
 * through one route with an ExtraKeyType extra.
 */
package cn.obvalia.moments.dialog

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import cn.obvalia.moments.R
import cn.obvalia.moments.create.PodcastEditActivity
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class AddMomentsTipsPodCastDlg(private val activity: Activity, private val create_podcast: Int, private val create_moments: Int) : RendaVelDialog(activity, R.layout.t) {
    init {
        // Each chained holder binds a click handler to the view with its id when the dialog
        // provides that view. The view Z1 only closes the menu and starts nothing.
        this.addViewHolder(object : ViewHolder<FrameLayout>(R.id.Z1) {
            override fun onGetView(dlg: RendaVelDialog?, view: FrameLayout) {
                view.setOnClickListener {
                    // The menu is closed before navigation starts, so it is not left open when the
                    // user returns from the create screen.
                    dlg?.dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.y1) {
            override fun onGetView(dlg: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    dlg?.dismiss(true)
                    UMAnalyticsHelper.onEvent(activity, "MyMoments", "添加图文")
                    if (BaseApp.isStandardRelease()) {
                        // A standard release build opens the create route with no type extra, and
                        // the result comes back under create_moments.
                        ARouter.getInstance().build("/moments/moments/create").navigation(activity, create_moments)
                    } else {
                        // Other builds send the article type value through ExtraKeyType on the
                        // same route, so one screen handles every kind of post.
                        ARouter.getInstance().build("/moments/moments/create")
                                .withInt("ExtraKeyType", Podcast.Type.kArticle.value())
                                .navigation(activity, create_moments)
                    }
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.D1) {
            override fun onGetView(dlg: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    dlg?.dismiss(true)
                    UMAnalyticsHelper.onEvent(activity, "MyMoments", "添加语音播客")
                    if (BaseApp.isStandardRelease()) {
                        // A standard release build skips the router and starts PodcastEditActivity
                        // directly with the audio type and create_podcast.
                        PodcastEditActivity.start(activity, Podcast.Type.kAudio, create_podcast)
                    } else {
                        // This is the same route the article option uses. Only the type value and
                        // the request code differ.
                        ARouter.getInstance().build("/moments/moments/create")
                                .withInt("ExtraKeyType", Podcast.Type.kAudio.value())
                                .navigation(activity, create_podcast)
                    }
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.B1) {
            override fun onGetView(dlg: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    dlg?.dismiss(true)
                    UMAnalyticsHelper.onEvent(activity, "MyMoments", "添加视频播客")
                    if (BaseApp.isStandardRelease()) {
                        // This mirrors the audio branch: video posts also report back under
                        // create_podcast, not create_moments.
                        PodcastEditActivity.start(activity, Podcast.Type.kVideo, create_podcast)
                    } else {
                        ARouter.getInstance().build("/moments/moments/create")
                                .withInt("ExtraKeyType", Podcast.Type.kVideo.value())
                                .navigation(activity, create_podcast)
                    }
                }
            }
        }).setCancelAble(true)
                .setCancelableOutSide(true)
                .setGravity(Gravity.TOP or Gravity.END)
    }

}
