/*
 * Click handler that opens the playback classroom for a lesson item when its video status is
 * success.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import android.app.Activity
import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem
import com.rendavel.rating.model.VideoStatus

internal class PlaybackClick(
    private val item: WordLessonItem,
    private val activity: Activity,
) : () -> Unit {
    override fun invoke() {
        // Any other video status makes the click a no-op.
        if (item.videostatus == VideoStatus.kSuccess) {
            enterPlaybackClassroom(activity, item)
        }
    }
}
