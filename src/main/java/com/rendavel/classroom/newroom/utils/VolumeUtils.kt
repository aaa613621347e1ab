/*
 * Reads the voice-call and music stream volumes. It either shows a long toast when the volume the
 * current RTC engine uses is low, or logs both values with the classroom parameters.
 */
package com.rendavel.classroom.newroom.utils

import android.content.Context
import android.media.AudioManager
import com.rendavel.classroom.R
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.rendavel.rtc.rtc.RTCEngineFactory
import com.obvalia.log.TKLog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import java.util.Locale

object VolumeUtils {

    /**
     * The AudioManager is fetched from the first context passed in and reused on every later call.
     */
    private var mAudioManager: AudioManager? = null

    fun checkVolume(context: Context, showToast: Boolean){
        if (mAudioManager == null) {
            mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        val currentVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        val currentMedia = mAudioManager!!
                .getStreamVolume(AudioManager.STREAM_MUSIC)
        // desc is used only on the logging branch below.
        val desc = String.format(Locale.getDefault(), "当前通话音量：%d, 媒体音量: %d", currentVolume, currentMedia)
        if (showToast) {

            // Engine type 2 checks the call volume and every other engine checks the media volume;
            // a value of 2 or less shows the toast, e.g. call volume 2 under engine 2 warns and 3
            // does not.
            if (RTCEngineFactory.getInstance().engineType == 2) {
                if (currentVolume <= 2) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.Z0)
                }
            } else if (currentMedia <= 2) {
                RendavelToastUtils.showLENGTH_LONG(R.string.Z0)
            }
        } else {
            // Without a toast, the volumes are logged under "classroom" with the parameters from
            // fillClassParams.
            val params =
                NewClassRoomHelper.fillClassParams(null)
            params.put("volume", desc)
            TKLog.logParams("classroom", params)
        }
    }
}
