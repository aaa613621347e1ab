/*
 * Implements the routed rating service that other modules call to open rating screens after a
 * course. Each entry point parses the order JSON into an Order and attaches course data, then
 * either opens a page or shows a tip instead. The official student path sets room and star count
 * and navigates by path string with no duration check. Both ordinary paths open their page only
 * when the order lasts at least 60 seconds, and otherwise pass a string resource to
 * tryShowTipsDlg.
 */
package com.rendavel.rating.provider

import android.content.Context
import android.os.Handler
import cn.cydevex.ui.widget.XCTipsDlg
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.rating.R
import com.rendavel.rating.model.Order
import com.rendavel.rating.student.RatingActivity
import com.rendavel.rating.teacher.AdviceActivity
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.service.RatingHandleService
import org.json.JSONObject

/**
 * Registered with ARouter under this path, so callers obtain the service by path rather than by
 * class.
 */
@Route(path = "/rating/service/start", name = "打开评价页面")
class RatingHandlerProvider : RatingHandleService {

    override fun init(context: Context?) {

    }

    override fun startOfficialRatingStudent(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?,
        roomId: Long,
        starCount: Int
    ) {
        val order = Order().parse(orderData)
        order.setCourseData(purchased, courseId, courseType, courseName)
        order.setRoomId(roomId)
        order.setStarCount(starCount)
        // The Order travels as a serializable extra under the key order, so the destination must
        // read that same key.
        ARouter.getInstance().build("/rating/official/student").withSerializable("order", order).navigation()
    }

    override fun startOrdinaryRatingStudent(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?
    ) {
        val order = Order().parse(orderData)
        // Worked example: durationSecs 59 shows the tip, while 60 attaches course data and opens
        // the page; course data is set only on this branch.
        if (order.durationSecs() >= 60) {
            order.setCourseData(purchased, courseId, courseType, courseName)
            AdviceActivity.start(
                BaseApp.getApplication(),
                order,
                "页面进入"
            )
        } else {
            tryShowTipsDlg(
                BaseApp
                    .getApplication().getString(R.string.W)
            )
        }
    }

    override fun startOrdinaryRatingTeacher(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?
    ) {

        val order = Order().parse(orderData)
        // Same 60 second threshold as the student path, but this branch opens RatingActivity with
        // its own fixed label string.
        if (order.durationSecs() >= 60) {
            order.setCourseData(purchased, courseId, courseType, courseName)
            RatingActivity.start(
                BaseApp.getApplication(),
                order,
                "页面进入_通话完成后"
            )
        } else {
            tryShowTipsDlg(
                BaseApp
                    .getApplication().getString(R.string.W)
            )
        }
    }


    // Shows the tip on the front activity, or retries once after a second if none is available yet
    private fun tryShowTipsDlg(tips: String) {
        val frontActivity = RendaVelBaseActivity.getFrontActivity()
        if (frontActivity != null) {
            XCTipsDlg.show(frontActivity, tips)
        } else {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one; the retry happens once and shows nothing if there is still no front
            // activity.
            Handler().postDelayed({
                RendaVelBaseActivity.getFrontActivity()?.let {
                    XCTipsDlg.show(it, tips)
                }
            }, 1000)
        }
    }


}
