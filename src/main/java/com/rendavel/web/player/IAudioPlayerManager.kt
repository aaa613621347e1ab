/*
 * Declares the audio playback contract: the start, stop, pause and resume calls take nullable
 * params and a callback, stopAll has two overloads, and pauseAll, startAll and release take no
 * arguments.
 */
package com.rendavel.web.player

import com.rendavel.web.callback.Callback
import com.obvalia.log.Param

interface IAudioPlayerManager {
    fun start(params: Param?, callback: Callback?)

    fun stop(params: Param?, callback: Callback?)

    fun pause(params: Param?, callback: Callback?)

    fun resume(params: Param?, callback: Callback?)

    fun stopAll(params: Param?, callback: Callback?)

    fun pauseAll()

    fun startAll()

    fun stopAll()

    fun release()

    fun startV2(params: Param?, callback: Callback?)

    fun stopV2(params: Param?, callback: Callback?)
}
