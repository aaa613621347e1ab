/*
 * A route provider that asks WeChat for a one-time subscription message. parseData reads the
 * scene, which is 0 when absent. startService sends a SubscribeMessage request with that scene and
 * the configured template id, and returns whether sendReq succeeded.
 */
package com.rendavel.app.common.component

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.obvalia.baselogic.social.SocialConfig
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(name = "一次性订阅消息", path = "/weixin/subscription")
class WeChatSubscriptionService : RendaVelProvider() {

    private var scene = 0

    override fun parseData(param: Param) {
        scene = param.getInt("scene",0)
    }

    override fun startService(activity: Activity?): RouteResult {
        val msg = SubscribeMessage.Req()
        msg.scene = scene
        // The template id comes from SocialConfig, not from the route parameters.
        msg.templateID = SocialConfig.getWeChatTemplateId()
        return RouteResult(WeiXinHelper.getInstance().sendReq(msg))
    }
}
