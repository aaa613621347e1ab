/*
 * Fills a list-item holder for one AI classroom entry. setViews hides the rows this item type does
 * not use, shows the status label, avatar, names and titles, and returns this so that setListener
 * can be chained after it. setListener makes the enter button open the classroom and the preview
 * text open the courseware viewer. Both handlers cast the context with as Activity, so it must be
 * an Activity.
 */
package cn.obvalia.junior.appointment.item_setter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.aiclass.model.AiClassroom
import cn.obvalia.junior.appointment.item_setter.view_utils.EnterButtonSetter

import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * The holder is shared with other item types, so every visibility is set explicitly to clear
 * whatever an earlier binding left behind.
 */
class AiClassroomSetter(
    private val context: Context,
    private val aiClassroom: AiClassroom,
    private val holder: AppointmentViewItemHolder
) {

    @SuppressLint("SetTextI18n")
    fun setViews(): AiClassroomSetter {
        holder.aiEntrance?.visibility = View.GONE
        // Statuses 1, 2 and 3 each get their own label; any other value, 0 or negative included,
        // uses the fallback string.
        holder.textCourseLabel?.setText(
            when (aiClassroom.status) {
                1 -> R.string.o0
                2 -> R.string.q0
                3 -> R.string.n0
                else -> R.string.p0
            }
        )
        holder.tvEvaluation?.visibility = View.GONE

        holder.textPreview?.visibility = View.VISIBLE
        holder.textPreview?.text = context.getString(R.string.I0)

        ImageLoadUtil.getInstance()
            .displayCircleImage(
                aiClassroom.avatar,
                holder.imgAvatar,
                R.drawable.f
            )
        holder.textUserName?.visibility = View.VISIBLE
        // TextUtils.isEmpty treats null and "" alike, so either one shows the default name string.
        holder.textUserName?.text =
            if (TextUtils.isEmpty(aiClassroom.name)) {
                context.getString(R.string.r0)
            } else {
                aiClassroom.name
            }
        holder.textCourseName?.visibility = View.VISIBLE
        holder.textCourseName?.text = aiClassroom.courseTitle
        holder.textLessonTitle?.visibility = View.VISIBLE
        holder.textLessonTitle?.text = aiClassroom.title

        holder.textOfficial?.visibility = View.GONE
        EnterButtonSetter.setButton(context, holder.textEnter, true)
        return this
    }

    fun setListener() {
        holder.textEnter?.setOnClickListener {
            // When router is null or empty, the URL is built from secId and cid; otherwise the
            // router string is opened unchanged.
            RouterConstants.openUrl(
                context as Activity,
                if (TextUtils.isEmpty(aiClassroom.router)) {
                    "palfishoffline://classroom_ai/index.html?secid=${aiClassroom.secId}&cid=${aiClassroom.cid}#/room"
                } else {
                    aiClassroom.router
                }
            )
        }
        holder.textPreview?.setOnClickListener {
            val param = Param()
            // The courseware viewer gets the classroom cid as its coursewareid parameter.
            param.put("coursewareid", aiClassroom.cid)
            RouterConstants.openUrl(
                context as Activity,
                "/courseware/view",
                param
            )
        }
    }

}
