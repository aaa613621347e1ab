/*
 * Registers under a router path as the provider of a Zego-backed RTCEngine and reports engine type
 * 3. Each getRtcEngine call builds a new engine for the context it is given.
 */
package com.rendavel.rtc.zego.service

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.service.RtcEngineProvider
import com.rendavel.rtc.zego.RTCEngineZego

@Route(path = "/zego/rtc/engine/provider")
class ZegoEngineProvider : RtcEngineProvider {
    override fun getEngineType(): Int {
        return 3
    }

    override fun getRtcEngine(context: Context): RTCEngine {
        return RTCEngineZego(context)
    }

    override fun init(context: Context?) {
        super.init(context)
    }

}
