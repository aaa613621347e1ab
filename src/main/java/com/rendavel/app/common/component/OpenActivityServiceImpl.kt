/*
 * A service registered under a route that passes each incoming intent, with the main activity, to
 * OpenActivityUtils.handleIntent. Its init needs no setup.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.app.common.utils.OpenActivityUtils
import com.obvalia.talk.baseservice.service.OpenActivityService

@Route(path = "/app_common/service/open/activity")
class OpenActivityServiceImpl : OpenActivityService {
    override fun handleIntent(mainActivity: Activity?, intent: Intent) {
        OpenActivityUtils.handleIntent(mainActivity, intent)
    }

    override fun init(context: Context?) {

    }

}
