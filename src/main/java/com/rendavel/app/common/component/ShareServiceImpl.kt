/*
 * A share service registered under a route that builds a fresh ViewModuleShare for each call and
 * wires the caller's callbacks into it. openSharePanel shows a dialog so the user picks a
 * platform. shareMusic instead acts on the given platform directly, and share is shareMusic
 * without a data URL. Each call does nothing when the activity is null. Results reach the caller
 * as a success flag plus a SocialType mapped from the integer platform type.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.baselogic.service.ShareService
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.SharePlatform
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare

@Route(name = "分享Module对外提供的接口", path = "/app_common/service/share")
class ShareServiceImpl : ShareService {

    override fun init(context: Context) {

    }

    override fun openSharePanel(
        activity: Activity?,
        shareMediaType: ViewModuleShare.WXMediaType,
        title: String?,
        shareTitle: String?,
        shareContent: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((Boolean, SocialType) -> Unit)?,
        shareListener: (() -> Unit)?,
        dataUrl: String?,
        showPahFish: Boolean
    ) {
        if (activity != null) {
            ViewModuleShare(
                activity, shareMediaType
            ).run {
                this.setShareInfoWithMedia(
                    shareTitle, shareContent, dataUrl, targetUrl, null, imageUrl
                )
                this.setReturnListener(object : OnShareReturnListener {
                    override fun onShareClick(mType: Int) {

                    }

                    // The integer type is converted to SocialType so callers never see raw values;
                    // share clicks are not forwarded.
                    override fun onShareReturn(success: Boolean, mType: Int) {
                        returnListener?.invoke(
                            success, SocialType.fromValue(mType)
                        )
                    }
                })
                // shareListener takes no arguments and is invoked whenever ViewModuleShare fires
                // its own listener.
                this.setRendaVelListener { shareListener?.invoke() }
                this.setRendaVelShareContent(rendaVelShareContent)
                // title heads the dialog, while shareTitle went into the shared content above;
                // showPahFish is passed through unchanged.
                this.showShareDialog(title, showPahFish)
            }
        }
    }

    override fun share(
        activity: Activity?,
        sharePlatform: SharePlatform,
        shareMediaType: ViewModuleShare.WXMediaType,
        shareTitle: String?,
        shareContent: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((Boolean, SocialType) -> Unit)?,
        shareListener: (() -> Unit)?
    ) {
        // Passing null as dataUrl is the only difference from a music share.
        shareMusic(
            activity, sharePlatform, shareMediaType, shareTitle, shareContent,
            null, imageUrl, targetUrl, rendaVelShareContent,
            returnListener, shareListener
        )
    }

    override fun shareMusic(
        activity: Activity?,
        sharePlatform: SharePlatform,
        shareMediaType: ViewModuleShare.WXMediaType,
        shareTitle: String?,
        shareContent: String?,
        dataUrl: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((Boolean, SocialType) -> Unit)?,
        shareListener: (() -> Unit)?
    ) {
        if (activity != null) {
            ViewModuleShare(
                activity, shareMediaType
            ).run {
                this.setShareInfoWithMedia(
                    shareTitle, shareContent, dataUrl, targetUrl, null, imageUrl
                )
                this.setReturnListener(object : OnShareReturnListener {
                    override fun onShareClick(mType: Int) {

                    }

                    override fun onShareReturn(success: Boolean, mType: Int) {
                        returnListener?.invoke(
                            success, SocialType.fromValue(mType)
                        )
                    }
                })
                this.setRendaVelListener { shareListener?.invoke() }
                this.setRendaVelShareContent(rendaVelShareContent)
                // Selects the platform's item straight away, so no dialog is shown, unlike
                // openSharePanel.
                onEditItemSelected(sharePlatform.value)
            }
        }
    }
}
