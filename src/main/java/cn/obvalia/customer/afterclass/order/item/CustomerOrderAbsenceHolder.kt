/*
 * Builds and binds one list row for a missed (absence) order. The row layout is inflated once in
 * the constructor, and its child views are looked up in init, so they exist before any setData
 * call. setData then fills those views from a JuniorOrder each time the row is bound. Tapping the
 * tips text opens the classroom in playback mode through the router when the order's video is
 * ready, and shows a toast otherwise.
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
import com.rendavel.rating.model.VideoStatus
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import java.util.Locale

/**
 * 缺席订单条目
 */
class CustomerOrderAbsenceHolder(val mContext: Context, val parent: ViewGroup) :
    CustomerOrderItemProvider {
    /**
     * Inflated with attachToRoot false: parent only supplies layout params, and the caller adds
     * the view it gets from getItemView.
     */
    private var layoutView: View = LayoutInflater.from(mContext).inflate(
        R.layout.item_customer_order_absence, parent, false
    )

    /**
     * Null until initViews runs, and stays null if the layout lacks the id; every use goes through
     * ?. so a missing view is simply skipped.
     */
    private var teacherAvatar: ImageView? = null

    private var tvViceCourseRecordTime: TextView? = null
    private var tvViceCourseRecordTips: TextView? = null
    private var tvTitle: TextView? = null
    private var tvTeacherName: TextView? = null
    private var tvLessonTitle: TextView? = null

    init {
        // Tagging the view with this holder lets code that has only the row view get back to its
        // holder.
        layoutView.tag = this
        initViews()

    }

    private fun initViews() {
        teacherAvatar = layoutView.findViewById(R.id.iv_teacher_avatar)
        tvViceCourseRecordTime = layoutView.findViewById(R.id.tv_vice_course_record_time)
        tvViceCourseRecordTips = layoutView.findViewById(R.id.tv_vice_course_record_tips)
        tvTitle = layoutView.findViewById(R.id.tv_title)
        tvTeacherName = layoutView.findViewById(R.id.tv_teacher_name)
        tvLessonTitle = layoutView.findViewById(R.id.tv_lesson_title)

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
        // Joins level name and formatted start time with one space, e.g. level "L2" and time T
        // give "L2 T".
        tvViceCourseRecordTime?.text = String.format(
            Locale.getDefault(),
            "%s %s",
            order.levelName,
            GeneralTimeUtil.formatTime(mContext, order.startTime)
        )
        tvTitle?.text = order.coursetitle
        // With no teacher the text becomes null, which a TextView shows as empty.
        tvTeacherName?.text = order.teacher?.displayName()
        tvLessonTitle?.text = order.lessontitle

        // 回放已生成时进入教室回放，否则提示生成中
        tvViceCourseRecordTips?.setOnClickListener {
            if (order.videoStatus == VideoStatus.kSuccess) {
                val param = Param()
                param.put("lessonId", order.lessonId)
                param.put("roomId", order.roomId)
                param.put("orderId", order.orderId)
                param.put("playback", true)
                param.put("classroomVersion", order.classType)
                param.put("rtcVersion", order.rtcVersion)
                param.put("courseName", order.courseName)
                // A missing avatar URL is sent as an empty string, so the key is always present.
                param.put("peerAvatar",order.teacher?.avatarUrl() ?: "")
                // Only classType 1 maps to 1; any other value, such as 0 or 2, maps to 0, while
                // classroomVersion carries the raw value.
                param.put(
                    "classroomType",
                    if (order.classType == 1) 1 else 0
                )

                // Requires mContext to be an Activity; any other Context makes this cast throw.
                RouterConstants.openUrl(
                    mContext as Activity,
                    "/classroom/service/open/classroom",
                    param
                )
            } else {
                RendavelToastUtils.showLENGTH_LONG(
                    "回放生成中"
                )
            }
        }

        ImageLoadUtil.getInstance()
            .displayCircleImage(order.teacher?.avatarUrl(), teacherAvatar, R.drawable.default_avatar)
    }
}
