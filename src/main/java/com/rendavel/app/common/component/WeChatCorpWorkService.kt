/*
 * A route provider that opens a WeChat customer-service chat. parseData stores corpId and url, and
 * startService puts them into a WXOpenCustomerServiceChat request sent through WeiXinHelper. The
 * route result is the boolean returned by sendReq.
 */
package com.rendavel.app.common.component

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(name = "打开企业微信", path = "/weixin/corp/work")
class WeChatCorpWorkService : RendaVelProvider() {

    private var corpId = ""
    private var url = ""

    /**
     * Runs before startService; any missing key leaves an empty string.
     */
    override fun parseData(param: Param) {
        corpId = param.getString("corpId","")
        url = param.getString("url", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        val request = WXOpenCustomerServiceChat.Req()
        request.corpId = corpId
        request.url = url
        return RouteResult(WeiXinHelper.getInstance().sendReq(request))
    }

}
