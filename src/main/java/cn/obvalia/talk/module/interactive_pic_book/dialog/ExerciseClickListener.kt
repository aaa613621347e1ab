/*
 * Opens the homework screen for the record's homework and lesson when clicked, after passing the
 * view to ClickTracker; the literal 2 and true are forwarded unchanged.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.homework.HomeworkLauncher
import cn.obvalia.talk.module.interactive_pic_book.model.RecordModel

internal class ExerciseClickListener(
    private val activity: Activity,
    private val recordModel: RecordModel
) : View.OnClickListener {
    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        HomeworkLauncher.open(
            activity,
            recordModel.homeworkId,
            recordModel.lessonId,
            2,
            true
        )
    }
}
