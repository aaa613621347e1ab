/*
 * Declares, as an ARouter provider interface, the sharing entry points that callers reach without
 * knowing the implementation. shareMusic and share send one piece of content straight to a given
 * SharePlatform, and shareMusic also takes a dataUrl. openSharePanel instead takes a panel title
 * and names no platform. All three accept optional callbacks: returnListener receives a success
 * flag with a SocialType, and shareListener takes no arguments.
 */
package com.obvalia.baselogic.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.SharePlatform
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare

interface ShareService : IProvider {

    fun shareMusic(
        activity: Activity?,
        sharePlatform: SharePlatform,
        shareMediaType: ViewModuleShare.WXMediaType,
        shareTitle: String?,
        shareContent: String?,
        dataUrl: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((success: Boolean, socialType: SocialType) -> Unit)? = null,
        shareListener: (() -> Unit)? = null
    )

    fun share(
        activity: Activity?,
        sharePlatform: SharePlatform,
        shareMediaType: ViewModuleShare.WXMediaType,
        shareTitle: String?,
        shareContent: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((success: Boolean, socialType: SocialType) -> Unit)? = null,
        shareListener: (() -> Unit)? = null
    )

    /**
     * Unlike the two methods above, returnListener and shareListener have no default here, so
     * callers must pass them, even as null. dataUrl and showPahFish do have defaults and may be
     * left out.
     */
    fun openSharePanel(
        activity: Activity?,
        shareMediaType: ViewModuleShare.WXMediaType,
        title: String?,
        shareTitle: String?,
        shareContent: String?,
        imageUrl: String?,
        targetUrl: String,
        rendaVelShareContent: RendaVelShareContent?,
        returnListener: ((success: Boolean, socialType: SocialType) -> Unit)?,
        shareListener: (() -> Unit)?,
        dataUrl: String? = null,
        showPahFish: Boolean = true
    )
}
