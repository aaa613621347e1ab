/*
 * Wraps an integer play status for the training screens, defaulting to 0.
 */
package cn.obvalia.junior.afterclass.order.items.screen

data class PlaybackData(
    val playStatus: Int = 0,
)
