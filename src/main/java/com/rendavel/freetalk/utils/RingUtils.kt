/*
 * Plays a looping ringtone from a raw resource on the ring stream, adds vibration when the current
 * call session is incoming, and reports success or failure as an analytics event. The one
 * MediaPlayer held by the object is shared state: startRing does nothing while it exists, and
 * stopRing cancels vibration, releases the player and clears the field.
 */
package com.rendavel.freetalk.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.rendavel.freetalk.R
import com.rendavel.freetalk.interfaces.Session
import com.rendavel.freetalk.model.SessionStatus
import com.rendavel.freetalk.session.CallManagerImpl
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.ContextUtil

object RingUtils {

    private var mMediaPlayer: MediaPlayer? = null

    fun startRing(context: Context) {
        if (mMediaPlayer == null) {
            val fd = context.resources.openRawResourceFd(R.raw.ring)
            if (fd == null) {
                return
            }

            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_RING)
            mMediaPlayer?.setLooping(true)
            try {
                mMediaPlayer?.setDataSource(
                    fd.fileDescriptor,
                    fd.startOffset,
                    fd.length
                )
                fd.close()
                mMediaPlayer?.prepare()
                mMediaPlayer?.start()

                val session: Session? = CallManagerImpl.getInstance().currentSession
                // Vibrate only for an incoming call
                if (session?.status == SessionStatus.kReceivedCall) {
                    AndroidPlatformUtil.vibrate(
                        longArrayOf(800L, 800L),
                        0,
                        ContextUtil.getContext()
                    )
                }
                UMAnalyticsHelper.reportEvent(
                    "call",
                    "响铃成功"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // The descriptor is already closed if the failure came after setDataSource;
                // runCatching keeps a second close from throwing out of the handler.
                runCatching { fd.close() }
                // The failure text appends the exception's class name and message to a fixed
                // label.
                UMAnalyticsHelper.reportEvent(
                    "call",
                    "响铃失败" + e.javaClass.simpleName + e.message
                )
                return
            }
        }
    }

    fun stopRing() {
        mMediaPlayer?.let {
            AndroidPlatformUtil.cancelVibrate(ContextUtil.getContext())
            it.release()
        }
        // Cleared even when there is no player, so repeated stopRing calls are harmless.
        mMediaPlayer = null
    }
}
