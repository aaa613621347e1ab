/*
 * Click handler that reads the playback state when it is invoked and calls enterPlaybackClassroom
 * with the order.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.runtime.State
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

internal class PlaybackClickAction(
    private val playbackDataState: State<PlaybackData?>,
    private val juniorOrder: JuniorOrder?
) : () -> Unit {

    override fun invoke() {
        playbackDataState.value?.apply {
            // Only a playStatus of 2 opens playback; null data or any other status is ignored.
            if (this.playStatus == 2) {
                enterPlaybackClassroom(juniorOrder)
            }
        }
    }
}
