/*
 * Shares images and web-page links through the WeCom SDK. A single IWWAPI instance is created and
 * registered with the configured schema when the object is first accessed, and every share call
 * reuses it. Each share method builds an SDK media object, fills in this app's package name and
 * label plus the app and agent IDs from SocialConfig, then sends it.
 */
package com.obvalia.baselogic.social

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.WWMediaImage
import com.tencent.wework.api.model.WWMediaLink
import com.obvalia.utils.LogEx

object WeComHelper {


    /**
     * Assigned once in init and shared by isWeComAvailable, shareImage and shareWebPage.
     */
    private val mWWApi: IWWAPI
    private fun getApplicationName(context: Context): String {
        val packageManager = context.packageManager
        val applicationInfo: ApplicationInfo? = packageManager.getPackageInfo(
            context.packageName, 0
        ).applicationInfo
        // Reads the label string resource when the package info carries an ApplicationInfo,
        // otherwise loads the label from the context's own ApplicationInfo.
        return if (applicationInfo == null) {
            context.applicationInfo.loadLabel(packageManager).toString()
        } else context.resources.getString(applicationInfo.labelRes)
    }

    private fun getPackageName(context: Context): String {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(
            context.packageName, 0
        )
        return packageInfo.packageName
    }

    /**
     * Answers from the shared SDK instance, so the first call also runs init and its registration.
     */
    fun isWeComAvailable(context: Context): Boolean {
        return mWWApi.isWWAppInstalled
    }

    fun shareImage(activity: Activity, cachePath: String) {
        val image = WWMediaImage()
        // The file name is fixed; only filePath changes with the caller's cachePath.
        image.fileName = "ExampleApp"
        image.filePath = cachePath
        image.appPkg = getPackageName(activity)
        image.appName = getApplicationName(activity)
        image.appId = SocialConfig.getWeComAppId()
        image.agentId = SocialConfig.getWeComAgentId()
        mWWApi.sendMessage(image)
    }

    fun shareWebPage(
        activity: Activity, title: String?, description: String?,
        targetUrl: String?, thumbUrl: String?
    ) {
        val webPage = WWMediaLink()
        webPage.thumbUrl = thumbUrl // 缩略图url地址
        webPage.webpageUrl = targetUrl // 点击消息卡片后进入的url
        webPage.title = title
        webPage.description = description

        webPage.appPkg = getPackageName(activity)
        webPage.appName = getApplicationName(activity)
        webPage.agentId = SocialConfig.getWeComAgentId()
        webPage.appId = SocialConfig.getWeComAppId()
        // The callback only logs the app name and package of the message it is given.
        mWWApi.sendMessage(webPage) { message -> LogEx.info(message.appName + ", " + message.appPkg) }
    }

    /**
     * Runs on first access to this object, so SocialConfig.getContext() and getWeComSchema() must be set
     * before then.
     */
    init {
        mWWApi =
            WWAPIFactory.createWWAPI(SocialConfig.getContext())
        // The registration result is only logged; mWWApi is used by later calls whether or not
        // registration succeeded.
        if (mWWApi.registerApp(SocialConfig.getWeComSchema())) {
            LogEx.d("成功注册到企业微信。")
        } else {
            LogEx.d("注册到企业微信失败。")
        }
    }
}
