/*
 * For guest accounts, reports a push notification's callback parameter and tags the report with
 * the push channel detected on the device.
 */
package com.obvalia.thirdpush

import android.content.Intent
import android.text.TextUtils
import cn.weldalor.push.distribute.PushReportUtil
import com.weldalor.push.PushConfig
import com.obvalia.baselogic.base.AccountHelper

object PushNotiyCallback {

    /**
     *  处理回调参数，此时校验用户是否登录，如未登录，则按推送渠道上报
     */
    fun handleNotiyCallbackParam(intent: Intent) {
        if (AccountHelper.getAccount().isGuest()) {
            val param = intent.getStringExtra("call_back_param")
            // If the extra is absent or empty, nothing is reported.
            if (!TextUtils.isEmpty(param)) {
                val pram = PushReportUtil.ReportPram()
                pram.param = param
                // The vendor checks run in a fixed order and the first match wins. A device that
                // matches none of them is reported as xpns.
                pram.channel = if (PushConfig.isXiaomi()) {
                    "xiaomi"
                } else if (PushConfig.isVivo()) {
                    "vivo"
                } else if (PushConfig.isHuawei()) {
                    "huawei"
                } else if (PushConfig.isOppo()) {
                    "oppo"
                } else {
                    "xpns"
                }
                PushReportUtil.report(pram)
            }
        }
    }

}
