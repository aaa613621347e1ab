/*
 * Binds a live-cast appointment into an AppointmentViewItemHolder. setViews first resets the
 * cancel, enter, root and avatar listeners, the title and the avatar to a neutral state. It then
 * looks up LiveCastService via ARouter and turns the appointment's object into a schedule. Only
 * when both succeed does it fill in the teacher, avatar and title and attach the click handlers,
 * which delegate to the schedule or ProfileService.
 */
package cn.obvalia.junior.appointment.item_setter

import android.content.Context
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.base.appointment.module.Appointment
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.service.LiveCastService
import com.obvalia.utils.LogEx

class LiveClassSetter(
    private val appointment: Appointment,
    private val context: Context,
    private val holder: AppointmentViewItemHolder
) {

    fun setViews() {
        LogEx.debug("直播課程")
        holder.textUserName?.visibility = View.GONE

        holder.textOfficial?.visibility = View.VISIBLE
        holder.textOfficial?.setBackgroundResource(R.drawable.N)
        holder.textOfficial?.setTextColor(
            ResourcesUtils.getColor(
                context,
                R.color.Q
            )
        )
        holder.textOfficial?.setText(R.string.W)

        holder.textEnter?.visibility = View.VISIBLE
        holder.textEnter?.text = context.getString(R.string.h0)

        // Hidden, and its listener removed, so no earlier handler on this view can fire for a live
        // class.
        holder.imgCancel?.visibility = View.GONE
        holder.imgCancel?.setOnClickListener(null)

        holder.rootView?.setOnClickListener(null)
        holder.imgAvatar?.setOnClickListener(null)
        holder.textEnter?.setOnClickListener(null)
        holder.textLessonTitle?.text = null
        holder.imgAvatar?.setImageResource(R.mipmap.b)

        // Without the live service or a parsed schedule, binding stops here, leaving title, avatar
        // and click handlers cleared.
        val service =
            ARouter.getInstance().build("/livecast/service/live")
                .navigation() as? LiveCastService ?: return
        val scheduleInfo = appointment.getObject() ?: return
        val schedule = service.handleLiveCastSchedule(scheduleInfo) ?: return

        // The teacher comes from the schedule owner. Its nick goes in the lesson title view,
        // because textUserName is hidden above.
        val teacher = ServicerProfile(schedule.owner)

        holder.textLessonTitle?.visibility = View.VISIBLE
        holder.textLessonTitle?.text = teacher.nick

        ImageLoadUtil.getInstance().displayCircleImage(
            teacher.avatarUrl(),
            holder.imgAvatar, R.mipmap.b
        )

        holder.imgAvatar?.setOnClickListener {
            val profileService =
                ARouter.getInstance()
                    .build("/app_common/service/profile").navigation() as? ProfileService
            profileService?.openProfile(context, teacher)
        }

        holder.textCourseName?.text = schedule.title

        // Tapping anywhere on the row opens the schedule detail. The enter button instead enters
        // the room.
        holder.rootView?.setOnClickListener {
            schedule.openDetail(context)
        }

        // Logs the analytics event before delegating to schedule.enterRoom.
        holder.textEnter?.setOnClickListener {
            UMAnalyticsHelper.onEvent(
                context, "my_reserve",
                "直播课进入按钮点击"
            )
            schedule.enterRoom(context)
        }
    }
}
