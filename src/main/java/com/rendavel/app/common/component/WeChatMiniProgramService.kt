/*
 * A route provider that launches a WeChat mini program from the id, type, path and needautocode
 * parameters. If an auth code is wanted and the running app kind maps to a key, startService first
 * asks the server for a code and appends it to the path. In that case the launch request is sent
 * from the HTTP listener; otherwise it is sent at once. The async branch reports success
 * immediately, before the code request completes.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.log.Param
import com.obvalia.network.HttpTask
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.LogEx

@Route(name = "打开小程序", path = "/weixin/miniprogram")
class WeChatMiniProgramService : RendaVelProvider() {

    private var programId = ""
    private var programType = 0
    private var path = ""
    private var needAutoCode = false

    /**
     * Checks the app kind in the order customer, teacher, reading, phonics. Any other app gets an
     * empty string, which skips the auth-code request.
     */
    private fun getAppKey(): String {
        if (AppInstanceHelper.isCustomerApp()) {
            return "APP_KEY_PLACEHOLDER_1"
        } else if (AppInstanceHelper.getInstance().isTeacherApp()) {
            return "APP_KEY_PLACEHOLDER_2"
        } else if (AppInstanceHelper.getInstance().isReadingApp()) {
            return "APP_KEY_PLACEHOLDER_3"
        } else if (AppInstanceHelper.getInstance().isPhonicsApp()) {
            return "APP_KEY_PLACEHOLDER_4"
        }

        return ""
    }

    override fun parseData(param: Param) {
        programId = param.getString("id", "")
        programType = param.getInt("type", 0)
        path = param.getString("path", "")
        needAutoCode = param.getBoolean("needautocode",false)
    }

    override fun startService(activity: Activity?): RouteResult {
        // If WeChat is missing, a long toast is shown and the route ends here. With a null
        // activity this check is skipped.
        if (activity != null && !WeiXinHelper.isWeChatInstalled(activity)) {
            RendavelToastUtils.showLENGTH_LONG(R.string.wechat_not_installed)
            return RouteResult(true)
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = programId // 填小程序原始id
        req.path = path //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = programType// 可选打开 开发版，体验版和正式版
        if (!needAutoCode || TextUtils.isEmpty(getAppKey())) {
            return RouteResult(WeiXinHelper.getInstance().sendReq(req))
        } else {
            // The request names the current app type and source as the targets, along with the
            // key.
            HttpTaskBuilder("/baseapi/base/account/authcode/get").addParam(
                "target_atype", AppInstanceHelper.getInstance().getAppType()
            ).addParam(
                "target_src", AppInstanceHelper.getInstance().getSrc()
            ).addParam("key", getAppKey()).setListener { task: HttpTask? ->
                task?.let {
                    val result = task.result
                    result?.let {
                        if (task.result?.success == true) {
                            val code = task.result?.data?.optString("code")
                            if (!TextUtils.isEmpty(code)) {
                                // Example: path "pages/home?x=1" with code "ab" becomes
                                // "pages/home?x=1&authcode=ab", and "pages/home" becomes
                                // "pages/home?authcode=ab".
                                if (path.contains("?")) {
                                    req.path = "$path&authcode=$code"
                                } else {
                                    req.path = "$path?authcode=$code"
                                }
                                LogEx.log("WX req path : " + path)
                            }
                        }
                    }
                }
                // Sent whether or not a code arrived, so a failed request still opens the mini
                // program with the unchanged path.
                WeiXinHelper.getInstance().sendReq(req)
            }.execute()

            return RouteResult(true)
        }
    }
}
