/*
 * Exposes an RTC engine and its numeric type as an ARouter provider, with an empty default init.
 */
package com.rendavel.rtc.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.rendavel.rtc.rtc.RTCEngine

interface RtcEngineProvider : IProvider {
    fun getRtcEngine(context: Context): RTCEngine

    override fun init(context: Context?) {

    }

    fun getEngineType(): Int
}
