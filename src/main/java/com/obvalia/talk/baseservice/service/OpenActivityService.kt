/*
 * Passes an incoming intent to an ARouter provider; the activity may be null, so handling must
 * cope without one.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Intent

import com.alibaba.android.arouter.facade.template.IProvider

interface OpenActivityService : IProvider {

    fun handleIntent(mainActivity: Activity?, intent: Intent)

}
