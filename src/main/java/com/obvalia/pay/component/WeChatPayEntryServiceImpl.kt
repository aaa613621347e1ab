/*
 * Serves the WeChat pay entry route by delegating: incoming intents go to the FishPay singleton,
 * and WeChatPayHandler turns error codes into messages. It holds no state, so init does nothing.
 */
package com.obvalia.pay.component

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.fishpay.FishPay
import com.obvalia.pay.pay.operation.WeChatPayHandler
import com.obvalia.talk.baseservice.service.WeChatPayEntryService

@Route(path = "/pay/service/wechat/entry")
class WeChatPayEntryServiceImpl : WeChatPayEntryService {
    override fun init(context: Context?) {
        // Nothing to initialize.
    }

    override fun handleWXIntent(intent: Intent) {
        FishPay.getInstance().handleIntent(intent)
    }

    override fun getErrorMessage(errorCode: Int): String {
        return WeChatPayHandler.getErrorMessage(errorCode)
    }
}
