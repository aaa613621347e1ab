/*
 * Fills one appointment list row from a Lesson and wires its clicks. setViews writes the servicer
 * name and avatar, course name, lesson title, official label and enter button into the holder's
 * views. It then returns this, so setListener can be chained after it. Because each holder field
 * may be null for a given layout, every view access is a safe call, and views the layout lacks are
 * skipped.
 */
package cn.obvalia.junior.appointment.item_setter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.JuniorAppointmentListAdapter
import cn.obvalia.junior.appointment.R

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.base.appointment.module.Lesson
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.LogEx

class CourseClassSetter(
    private val context: Context,
    private val lesson: Lesson,
    private val holder: AppointmentViewItemHolder
) {
    fun setListener() {
        // Clears any listener on the cancel view, which setViews also hides for this lesson kind.
        holder.imgCancel?.setOnClickListener(null)
        holder.rootView?.setOnClickListener {
            // When the adapter flag is set, a row tap replays the enter button's click, so both
            // paths log and route the same way. If textEnter is null, the tap does nothing.
            // Otherwise the row opens course detail on the purchased channel, but only when the
            // lesson has a course.
            if (JuniorAppointmentListAdapter.clickRootViewEnterClassroom()) {
                holder.textEnter?.performClick()
            } else {
                if (lesson.course() != null) {
                    val option = CourseDetailOption()
                    option.channel = Channel.kPurchased
                    CourseDetailActivity.start(context, lesson.course(), option)
                }
            }
        }

        holder.textEnter?.setOnClickListener {
            // Entry runs only from an Activity context; with any other context the tap is ignored.
            // It logs the event under the key "lessonid" and then opens the classroom route with
            // "lessonId" and the ordinary course type.
            if (context is Activity) {
                Param().apply {
                    put("lessonid", lesson.lessonId())
                    TKLog.event("room_enter_click_reserve", this)
                }

                Param().apply {
                    put("lessonId", lesson.lessonId())
                    put("courseType", CourseType.kOrdinaryClass.value())
                    RouterConstants.openUrl(
                        context,
                        "/classroom/service/classroom/builder",
                        this
                    )
                }
            }
        }

        holder.imgAvatar?.setOnClickListener {
            lesson.servicer()?.apply {
                // The profile service is looked up by route and cast with as?, so a missing or
                // mismatched service makes the tap a no-op.
                val service: ProfileService? =
                    ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService
                service?.openProfile(context, this)
            }
        }
    }

    fun setViews(): CourseClassSetter {
        LogEx.log("個人小班課程")

        // Without a servicer the row shows the default avatar and hides the name. With a servicer
        // it shows the name and loads a circular avatar over a placeholder.
        if (lesson.servicer() == null) {
            holder.imgAvatar?.setImageResource(R.drawable.ic_avatar_default)
            holder.textUserName?.visibility = View.GONE
        } else {
            holder.textUserName?.visibility = View.VISIBLE
            holder.textUserName?.text = lesson.servicer()?.name
            ImageLoadUtil.getInstance().displayCircleImage(
                lesson.servicer()?.avatarUrl(),
                holder.imgAvatar,
                R.mipmap.ic_avatar_placeholder
            )
        }

        if (lesson.course() != null) {
            holder.textCourseName?.text = lesson.course()?.title
        } else {
            holder.textCourseName?.text = context.getString(R.string.default_course_name)
        }

        // isEmpty is true for both null and "". The text is also cleared, so nothing stale stays
        // behind the hidden view.
        if (TextUtils.isEmpty(lesson.title())) {
            holder.textLessonTitle?.visibility = View.GONE
            holder.textLessonTitle?.text = ""
        } else {
            holder.textLessonTitle?.visibility = View.VISIBLE
            holder.textLessonTitle?.text = lesson.title()
        }

        // Only the customer layout has textOfficial, so the official label appears only there.
        holder.textOfficial?.apply {
            visibility = View.VISIBLE
            setBackgroundResource(R.drawable.bg_official_label)
            setTextColor(ResourcesUtils.getColor(this@CourseClassSetter.context, R.color.official_label_text))
            setText(R.string.official_label)
        }

        holder.textEnter?.apply {
            visibility = View.VISIBLE
            text = this@CourseClassSetter.context.getString(R.string.enter_classroom)
        }

        holder.imgCancel?.visibility = View.GONE

        // Returning the setter allows setViews().setListener() to be called in one chain.
        return this
    }
}
