/*
 * Builds and binds one list row for a vice-course order, with the same inflate, look-up and bind
 * flow as the absence row. The difference is the tap on the tips text: it sends a request for the
 * recorded lesson's details, scoped to a lifecycle owner taken from mContext. On success, the
 * response's data object and the order's ids are used to enter the recorded classroom through a
 * ClassRoomService fetched from ARouter. On failure, the result's error message is shown as a
 * toast.
 */
package cn.obvalia.customer.afterclass.order.item

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.customer.afterclass.order.CustomerOrderItemProvider
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.ClassRoomService
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * 副课订单条目
 */
class CustomerViceCourseOrderHolder(val mContext: Context, val parent: ViewGroup) :
    CustomerOrderItemProvider {
    private var layoutView: View = LayoutInflater.from(mContext).inflate(
        R.layout.item_customer_vice_course_order, parent, false
    )

    private var teacherAvatar: ImageView? = null

    private var tvViceCourseRecordTime: TextView? = null
    private var tvViceCourseRecordTips: TextView? = null
    private var tvTitle: TextView? = null
    private var tvTeacherName: TextView? = null
    private var tvLessonTitle: TextView? = null

    init {
        layoutView.tag = this
        initViews()

    }

    private fun initViews() {
        tvViceCourseRecordTime = layoutView.findViewById(R.id.tv_vice_course_record_time)
        tvViceCourseRecordTips = layoutView.findViewById(R.id.tv_vice_course_record_tips)
        tvTitle = layoutView.findViewById(R.id.tv_title)
        tvTeacherName = layoutView.findViewById(R.id.tv_teacher_name)
        tvLessonTitle = layoutView.findViewById(R.id.tv_lesson_title)
        teacherAvatar = layoutView.findViewById(R.id.iv_teacher_avatar)

    }

    override fun getItemView(): View {
        return layoutView
    }

    override fun setData(
        order: JuniorOrder,
        checkShareAwardShown: Boolean,
        showShareStarCoinCount: Boolean,
        buttonText: String?,
        starCountShareStudyDiary: Int,
        abTestConfig: String,
    ) {

        // 查询录播课详情后进入录播课堂
        tvViceCourseRecordTips?.setOnClickListener {
            // Each tap sends a fresh request keyed by the order's lessonId and courseId.
            HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/detail")
                .addParam("lessonid", order.lessonId)
                .addParam("kid", order.courseId)
                .setLifecycleOwner(
                    HttpTaskBuilder.getLifecycleOwner(mContext)
                )
                .setListener {
                    if (it.result.success) {
                        // The lesson data is read from the response JSON under ent then data.
                        val data = it.result.json.optJSONObject("ent").optJSONObject("data")
                        // navigation() returns an untyped object, and the as? cast below means
                        // nothing happens if it is not a ClassRoomService.
                        var classRoomService = ARouter.getInstance().build("/classroom/service/classroom").navigation()
                        (classRoomService as? ClassRoomService)?.enterClassRoomRecord(
                            mContext as Activity,
                            order.courseWareId,
                            data.optLong("kid"),
                            data.optLong("rewid"),
                            0L,
                            order.lessonId,
                            data.optLong("roomid"),
                            true
                        )
                    } else {
                        // Failure shows the server's error message in a short toast instead of
                        // entering the classroom.
                        RendavelToastUtils.showLENGTH_SHORT(it.result.errorMessage())
                    }
                }
                .execute()
        }
        // Unlike the absence row, only the formatted start time is shown, with no level name in
        // front.
        tvViceCourseRecordTime?.text = GeneralTimeUtil.formatTime(mContext, order.startTime)
        tvTitle?.text = order.coursetitle
        tvTeacherName?.text = order.teacher?.displayName()
        tvLessonTitle?.text = order.lessontitle

        // A null teacher passes a null URL, with default_avatar as the fallback resource given to
        // the loader.
        ImageLoadUtil.getInstance()
            .displayCircleImage(order.teacher?.avatarUrl(), teacherAvatar, R.drawable.default_avatar)
    }
}
