/*
 * Routes two commands to the Bugly crash SDK: "init" configures and starts the reporter, and
 * "setUid" attaches the uid stored by the last parseData. The crash listener built during init
 * tags each crash with the top page's scene tag. It forwards Java, native, ANR and block reports
 * to TKLog along with the top activity's class and URL path. It also appends the current account's
 * user id to every crash message.
 */
package com.rendavel.sdk_init

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.bugly.BuglyAppIdManager
import com.rendavel.sdk_init.utls.SdkInitLog
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyBuilder
import com.tencent.feedback.eup.CrashHandleListener
import com.obvalia.baselogic.TagGet
import com.obvalia.baselogic.UrlGet
import com.obvalia.baselogic.arse.PackageHelper
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.log.model.IndexParam
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.LogEx
import com.obvalia.utils.Util

import java.nio.charset.StandardCharsets

@Route(path = "/sdk_init/init/bugly")
class BuglyInitProvider : RendaVelProvider() {

    /**
     * Stays 0 until parseData stores a value; setUid ignores 0 and negatives.
     */
    private var uid: Long = 0

    override fun parseData(param: Param) {
        uid = param.getLong("uid")
    }

    override fun startService(activity: Activity?): RouteResult {
        // Any method other than these two does nothing and still returns success.
        if (method == "init") {
            initBugly(activity)
            SdkInitLog.log("BuglyInitProvider initBugly")
        } else if (method == "setUid") {
            if (uid > 0) {
                // Falls back to the app-wide Application when no activity is given.
                val context: Application = activity?.application ?: BaseApp.getApplication()
                Bugly.updateUserId(context, uid.toString())
                SdkInitLog.log("BuglyInitProvider setUid: $uid")
            }
        }
        return RouteResult(true)
    }


    private fun initBugly(activity: Activity?) {
        val context = activity?.application ?: BaseApp.getApplication()
        val buglyBuilder = BuglyBuilder(
            BuglyAppIdManager.getBuglyAppId(),
            BuglyAppIdManager.getBuglyAppKey()
        )
        buglyBuilder.setServerHostType("https://pro.bugly.qq.com")
        buglyBuilder.appChannel = PackageHelper.getAppHelper().getChannel()
        buglyBuilder.appVersion = Util.getVersionName(context)
        buglyBuilder.debugMode = false
        buglyBuilder.setCrashHandleListener(createCrashHandleListener())
        // The result is only logged; a failed init still leads to RouteResult(true).
        val isInitSuccess = Bugly.init(context, buglyBuilder)
        LogEx.log("Bugly init result = $isInitSuccess")
    }

    companion object {
        /**
         * Compared against the crashType passed to getCrashExtraMessage; other codes are not sent
         * to TKLog.
         */
        private const val CRASH_TYPE_JAVA = 0
        private const val CRASH_TYPE_NATIVE = 2
        private const val CRASH_TYPE_ANR = 4
        private const val CRASH_TYPE_BLOCK = 7
        private const val SCENE_TAG_KEY = "scene_tag"
    }

    /**
     * Bugly崩溃处理Listener
     */
    private fun createCrashHandleListener(): CrashHandleListener {
        return object : CrashHandleListener {
            /**
             * getCrashExtraMessage has no message parameter, so it reads the value saved by
             * onCrashHandleStart; onCrashHandleEnd resets it to null.
             */
            private var errorMessage: String? = null
            override fun onCrashHandleStart(
                isNativeCrash: Boolean,
                errorMessage: String?
            ) {
                this.errorMessage = errorMessage

                //给crash添加scene_tag tag
                addTag()
            }

            override fun onCrashHandleEnd(isNativeCrash: Boolean): Boolean {
                this.errorMessage = null
                return true
            }

            override fun getCrashExtraMessage(
                isNativeCrash: Boolean,
                errorType: String?,
                errorAddress: String?,
                errorStack: String?,
                crashType: Int,
                crashTime: Long
            ): String {
                // Any crashType other than 0, 2, 4 or 7 skips TKLog but still gets the user id
                // string. A block is logged with a 0 duration and no message.
                when (crashType) {
                    CRASH_TYPE_JAVA, CRASH_TYPE_NATIVE -> TKLog.logCrash(
                        crashType,
                        errorType,
                        errorMessage,
                        errorStack,
                        getIndexParam()
                    )
                    CRASH_TYPE_ANR -> TKLog.logAnr(
                        crashType,
                        errorType,
                        errorMessage,
                        errorStack,
                        getIndexParam()
                    )
                    CRASH_TYPE_BLOCK -> TKLog.logBlock(0L, errorStack, getIndexParam())
                }
                // Read at crash time, so it reflects whichever account is current then.
                return "user_id=" + AccountHelper.getAccount().getUserId()
            }

            override fun getCrashExtraData(
                isNativeCrash: Boolean,
                errorType: String?,
                errorAddress: String?,
                errorStack: String?,
                crashType: Int,
                crashTime: Long
            ): ByteArray {
                // Fixed payload, the same for every crash type.
                return "Extra data.".toByteArray(StandardCharsets.UTF_8)
            }

            override fun onCrashSaving(
                isNativeCrash: Boolean,
                errorType: String?,
                errorMessage: String?,
                errorAddress: String?,
                errorStack: String?,
                crashType: Int,
                crashTime: Long,
                processName: String?,
                appVersion: String?,
                crashId: String?,
                deviceBrand: String?
            ): Boolean {
                return true
            }

            /**
             * 当前页面有tag时，给crash添加scene_tag tag
             */
            private fun addTag() {
                val activity = AppLifeMgr.getInstance().getTopActivity()
                if (activity is TagGet) {
                    val tag = (activity as TagGet).tag
                    // Pages whose tag is 0 or below add no scene_tag.
                    if (tag > 0) {
                        Bugly.putUserData(activity, SCENE_TAG_KEY, tag.toString())
                    }
                }
            }

            private fun getIndexParam(): IndexParam? {
                // With no top activity, the TKLog calls receive a null IndexParam.
                val activity = AppLifeMgr.getInstance().getTopActivity() ?: return null
                val indexParam = IndexParam()
                indexParam.setModule(activity.javaClass.name)
                if (activity is UrlGet) {
                    val url = activity.getUrl()
                    // TextUtils.isEmpty covers both null and "", so the !! below only sees a
                    // non-empty string.
                    if (!TextUtils.isEmpty(url)) {
                        val uri = Uri.parse(url!!)
                        // Only the URI path is kept; the scheme, host and query string are
                        // dropped.
                        val bizDomain = uri.path
                        indexParam.setBizdomain(bizDomain)
                    }
                }
                return indexParam
            }
        }
    }

}
