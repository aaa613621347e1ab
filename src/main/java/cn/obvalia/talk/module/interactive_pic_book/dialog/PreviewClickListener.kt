package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.interactive_pic_book.model.RecordModel
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.service.ClassRoomService

/**
 * Resolves the classroom service through ARouter at click time and opens a classroom with the
 * record's book, course, class, lesson type and preview id, sending 0L where ReviewClickListener
 * sends the lesson id. The cast fails if the route yields null or another type.
 */
internal class PreviewClickListener(
    private val activity: Activity,
    private val recordModel: RecordModel
) : View.OnClickListener {
    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        val service = ARouter.getInstance().build("/talk/service/classroom")
            .navigation() as ClassRoomService
        service.openClassRoom(
            activity,
            0L,
            recordModel.bookId,
            recordModel.courseId,
            recordModel.classId,
            recordModel.lessonType,
            recordModel.previewId
        )
    }
}
