/*
 * Declares an audio player controlled through optional Param arguments: every operation except
 * release takes an optional Param and an optional IWebBridge.Callback.
 */
package cn.cydevex.web.player

import cn.cydevex.web.IWebBridge
import com.obvalia.log.Param

interface IAudioPlayerManager {
    fun play(param: Param?, callback: IWebBridge.Callback?)

    fun pause(param: Param?, callback: IWebBridge.Callback?)

    fun stop(param: Param?, callback: IWebBridge.Callback?)

    /**
     * Unlike the other operations, release takes no arguments and gives no callback.
     */
    fun release()

    fun seek(param: Param?, callback: IWebBridge.Callback?)

    fun resume(param: Param?, callback: IWebBridge.Callback?)

    fun setVolume(param: Param?, callback: IWebBridge.Callback?)

    fun setPlaybackRate(param: Param?, callback: IWebBridge.Callback?)
}
