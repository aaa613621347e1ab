/*
 * Builds and shows the share sheet for the classroom page in two forms. shareMedia fills the sheet
 * with a link, picture or media and always shows the panel. shareWebView fills it from the page's
 * share parameters and either shows the panel or goes straight to one platform. Both keep the
 * sheet they built in share until their activity is destroyed or the panel is closed, using a
 * lifecycle callback registered for each share. One shared instance serves the app.
 */
package com.rendavel.classroom.helper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.graphics.Bitmap
import cn.cydevex.ui.widget.XCEditSheet
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.web.WebViewShareParams
import com.rendavel.web.callback.OnShareReturnListener
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

/**
 * The classroom's share panel: the app's share sheet ([ViewModuleShare]) filled with what the
 * classroom page asks to share. One panel at a time.
 */
class SharePanelHelper private constructor() {

    /**
     * Holds the most recent sheet; a newer share replaces it, and closeIfShowing or the
     * destruction of its activity clears it.
     */
    private var share: ViewModuleShare? = null

    /** Shares a link, picture, audio or video of the page; the panel lists the platforms. */
    fun shareMedia(
        activity: Activity,
        linkUrl: String,
        title: String,
        imageUrl: String,
        imagePath: String?,
        coverPath: String?,
        mediaType: ViewModuleShare.WXMediaType,
        listener: OnShareReturnListener
    ) {
        val viewShare = ViewModuleShare(activity, title, mediaType)
        // The description is left empty, and without a coverPath the image url also serves as the
        // cover.
        viewShare.setShareInfoWithMedia(title, "", imageUrl, linkUrl, null, coverPath ?: imageUrl)
        // A local image path takes precedence over the cover path; when both are null, null is
        // passed.
        viewShare.setLocalImagePath(imagePath ?: coverPath)
        viewShare.setReturnListener(listener)
        holdUntilDestroyed(activity, viewShare)
        viewShare.showShareDialog(title, false)
    }

    /** Shares what the page described; a single platform goes straight there, kAll opens the panel. */
    fun shareWebView(
        activity: Activity,
        params: WebViewShareParams,
        bitmap: Bitmap?,
        miniProgramObject: WXMiniProgramObject?,
        webPageUrl: String,
        listener: OnShareReturnListener,
        mediaType: ViewModuleShare.WXMediaType
    ) {
        val viewShare = ViewModuleShare(activity, params.title, mediaType)
        viewShare.setShareContent(params.title, params.description, webPageUrl, bitmap, params.imageUrl)
        // The mini program is attached only when the page supplied one.
        if (miniProgramObject != null) {
            viewShare.setMiniProgram(miniProgramObject, null)
        }
        viewShare.setReturnListener(listener)
        holdUntilDestroyed(activity, viewShare)
        // kAll lists every platform in the panel; any other social type goes to shareIfAvailable
        // for that platform alone, with no panel.
        if (params.socialType == SocialType.kAll) {
            viewShare.showShareDialog(params.title, params.showRendaVel)
        } else {
            viewShare.shareIfAvailable(params.socialType)
        }
    }

    /** Closes the share panel when it is open: true when it was. */
    fun closeIfShowing(activity: Activity): Boolean {
        // The held sheet is cleared only when something was actually dismissed.
        val showing = XCEditSheet.dismissIfShowing(activity)
        if (showing) {
            share = null
        }
        return showing
    }

    private fun holdUntilDestroyed(activity: Activity, viewShare: ViewModuleShare) {
        share = viewShare
        // A fresh callback is registered for each share, and each one unregisters itself when its
        // own activity is destroyed.
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== activity) return
                a.application.unregisterActivityLifecycleCallbacks(this)
                // The identity check keeps an older activity's destruction from clearing a newer
                // share.
                if (share === viewShare) share = null
            }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    companion object {
        private val instance = SharePanelHelper()

        @JvmStatic
        fun getInstance(): SharePanelHelper = instance
    }
}
