/*
 * Handles a playback click by entering the playback classroom for the held order, but only when
 * the current playback data reports status 2.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.runtime.State

import cn.obvalia.junior.afterclass.order.model.JuniorOrder

/**
 * 功能描述: 回放点击动作
 */
internal class VerticalPlaybackClickAction(
    private val playbackDataState: State<PlaybackData?>,
    private val mJuniorOrder: JuniorOrder?
) : () -> Unit {
    override fun invoke() {
        val playbackData = playbackDataState.value
        // The value is read when the click happens. If it is null, the check becomes null == 2,
        // which is false, so nothing happens.
        if (playbackData?.playStatus == 2) { // 播放状态为2时才跳转
            enterPlaybackClassroom(mJuniorOrder)
        }
    }
}
