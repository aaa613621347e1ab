/*
 * AndroidView factory that builds one wrap-content VoicePlayView for the moment. It loads the view
 * with the moment's audio and duration and attaches a VoicePlayerListener that reacts to playback.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import android.view.ViewGroup
import cn.obvalia.moments.model.Podcast
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView

/**
 * 音频播放视图工厂类，一个语音对应一个播放视图
 */
class VoicePlayViewFactory(private val context: Context, private val moment: Podcast) :
    (Context) -> VoicePlayView {
    override fun invoke(it: Context): VoicePlayView {
        // The view is built from the constructor's context, not from the context that invoke
        // receives.
        val voicePlayer = VoicePlayView(context, null)
        voicePlayer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        voicePlayer.setAudio(moment.audio(), moment.audioDuration())
        // The listener gets the same view so that it can read the view's uri tag when playback
        // events arrive.
        voicePlayer.setOnVoicePlayerActionListener(VoicePlayerListener(voicePlayer, moment, context))
        return voicePlayer
    }

}
