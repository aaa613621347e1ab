/*
 * Gives every indexed media-player callback from the Zego SDK an empty body, so a subclass
 * overrides only the events it cares about. Each callback carries playerIndex, so one listener
 * object can serve several players and tell them apart by that index.
 */
package com.rendavel.rtc.zego.interfaces

import android.graphics.Bitmap

import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback

abstract class ZegoMediaPlayerWithIndexCallback : IZegoMediaPlayerWithIndexCallback {
    override fun onPlayStop(playerIndex: Int) {}

    override fun onPlayPause(playerIndex: Int) {}

    override fun onPlayResume(playerIndex: Int) {}

    override fun onLoadComplete(playerIndex: Int) {}

    override fun onBufferBegin(playerIndex: Int) {}

    override fun onBufferEnd(playerIndex: Int) {}

    override fun onSeekComplete(code: Int, millisecond: Long, playerIndex: Int) {}

    override fun onSnapshot(image: Bitmap?, playerIndex: Int) {}

    override fun onVideoBegin(playerIndex: Int) {}

    override fun onAudioBegin(playerIndex: Int) {}

    override fun onReadEOF(playerIndex: Int) {}

    override fun onProcessInterval(timestamp: Long, playerIndex: Int) {}

    override fun onRenderingProcessInterval(timestamp: Long, playerIndex: Int) {}

    override fun onMediaPlayerVideoSizeChanged(width: Int, height: Int, playerIndex: Int) {}
}
