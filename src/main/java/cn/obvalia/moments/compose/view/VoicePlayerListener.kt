/*
 * Reacts to playback actions from a moment's voice view. Start, continue and pause all refresh the
 * voice notification with the moment title, the member's name and the view's uri tag. Only start
 * also counts and reports a play and posts a kStartPlay event on EventBus. Stop clears the
 * notification, and null or other actions are ignored.
 */
package cn.obvalia.moments.compose.view

import android.content.Context
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.obvalia.baselogic.voice.VoiceNotifyViewController
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction
import com.obvalia.talk.baseui.utils.voice.VoicePlayerActionListener
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class VoicePlayerListener(
    private val view: VoicePlayView,
    private val moment: Podcast,
    private val context: Context
) :
    VoicePlayerActionListener {
    override fun onAction(tag: VoicePlayerTagInterface?, action: VoicePlayerAction?) {
        when (action) {
            VoicePlayerAction.kStart, VoicePlayerAction.kContinue, VoicePlayerAction.kPause -> {
                // Only a fresh start counts as a play, so resuming after a pause leaves the count
                // alone.
                if (action == VoicePlayerAction.kStart) {
                    moment.increasePlayCount()
                    reportPlay(moment.podcastId())
                    // The message carries the first photo's url, or an empty string when there are
                    // no photos. It also carries the s0 string formatted with the title, the
                    // view's uri tag and mipmap f.
                    val event = Event(VoicePlayer.EventType.kStartPlay)
                    // the voice message goes with the posted event
                    event.data = VoicePlayer.VoiceMessage(
                        if (!moment.photos().isNullOrEmpty()) moment.photos()[0].url else "",
                        context.getString(R.string.s0, moment.title()),
                        view.getUriTag(),
                        R.mipmap.f
                    )
                    EventBus.getDefault().post(event)
                }

                // This runs for pause as well as for start and continue. The name is empty when
                // member info is missing.
                VoiceNotifyViewController
                    .getInstance()
                    .showNotification(moment.title(), moment.memberInfo()?.showName() ?: "", view.uriTag)
            }

            VoicePlayerAction.kStop -> {
                // Stop is the only action that removes the notification.
                VoiceNotifyViewController.getInstance().clearNotification()
            }

            else -> {}
        }
    }

}
