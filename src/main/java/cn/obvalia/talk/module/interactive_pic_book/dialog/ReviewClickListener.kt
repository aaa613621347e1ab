package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.interactive_pic_book.model.RecordModel
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.service.ClassRoomService

/**
 * Resolves the classroom service through ARouter at click time and opens the record's lesson with
 * isReview true, passing lesson, book, course, class and lesson type. Unlike PreviewClickListener
 * it sends the real lesson id and no preview id. The cast fails if the route yields null or
 * another type.
 */
internal class ReviewClickListener(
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
            recordModel.lessonId,
            recordModel.bookId,
            recordModel.courseId,
            recordModel.classId,
            recordModel.lessonType,
            isReview = true
        )
    }
}
