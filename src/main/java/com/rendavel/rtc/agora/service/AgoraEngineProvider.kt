/*
 * Registers an ARouter service that reports a fixed engine type id and builds a new Agora-backed
 * RTCEngine for the given context on every call.
 */
package com.rendavel.rtc.agora.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.rtc.agora.RTCEngineAgora
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.service.RtcEngineProvider

@Route(path = "/agora/rtc/engine/provider")
class AgoraEngineProvider : RtcEngineProvider {

    // Engine type id of the Agora engine
    override fun getEngineType(): Int {
        return 2
    }

    override fun getRtcEngine(context: Context): RTCEngine {
        return RTCEngineAgora(context)
    }
}
