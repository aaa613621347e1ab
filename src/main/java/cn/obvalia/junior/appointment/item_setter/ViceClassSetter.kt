/*
 * Binds one RecordLesson to an AppointmentViewItemHolder. setViews hides the user name and
 * evaluation views, names the course by kid, sets the title and enter text, shows the cancel icon
 * and returns this for chaining. The enter button fetches the lesson detail over HTTP, tied to the
 * Activity's lifecycle, and on success enters the recorded classroom through ClassRoomService
 * using ids from the response. The cancel icon works only in standard releases and opens the
 * cancel route, behind a ParentCheckDlg when the stored flag is on.
 */
package cn.obvalia.junior.appointment.item_setter

import android.app.Activity
import android.content.Context
import android.view.View
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.base.appointment.module.RecordLesson
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ClassRoomService
import com.obvalia.utils.LogEx
import com.obvalia.utils.storage.AppKeyValueStore

class ViceClassSetter(
        private val context: Context,
        private val recordLesson: RecordLesson,
        private val holder: AppointmentViewItemHolder
) {

    fun setListener(){
        holder.textEnter?.setOnClickListener {
            // Only an Activity context makes a request, since it provides the lifecycle owner and
            // is passed to enterClassRoomRecord.
            if (context is android.app.Activity) {
                HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/detail")
                        .addParam(LESSON_ID, recordLesson.lessonid)
                        .addParam("kid", recordLesson.kid)
                        .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context)).setListener {
                            val result = it.result
                            if (result.success) {
                                // The ids are read from result.data.ent.data. optJSONObject gives
                                // null for any missing level, which skips entry, and optLong
                                // yields 0 for absent keys.
                                val entObject = result.data?.optJSONObject("ent")?.optJSONObject("data");
                                val service = ARouter.getInstance().build("/classroom/service/classroom")
                                        .navigation() as? ClassRoomService

                                // If either the payload or the service is missing, the tap ends
                                // silently.
                                if (entObject != null && service != null){
                                    // kid, rewid and roomid come from the response, while
                                    // coursewareid and lessonid come from the local record.
                                    service.enterClassRoomRecord(
                                    context,
                                    recordLesson.coursewareid,
                                    entObject.optLong("kid"),
                                    entObject.optLong("rewid"),
                                    0L,
                                    recordLesson.lessonid,
                                    entObject.optLong("roomid"))
                                }
                            }
                        }.execute()
            }
        }

        holder.imgCancel?.setOnClickListener {
            // The flag defaults to true when nothing is stored, so the parent check is shown
            // unless it was turned off.
            val isTitleOpen: Boolean = AppKeyValueStore.getBoolean("open_parent_check", true)
            // Built before the checks so both cancel paths send the same stamp, type 1 and
            // lessonid.
            val param = Param().also {
                it.put(STAMP, recordLesson.stamp)
                it.put(TYPE, 1)
                it.put(LESSON_ID, recordLesson.lessonid)
            }

            // In non-standard releases, cancel taps do nothing.
            if (BaseApp.isStandardRelease()) {
                if (context !is android.app.Activity) {
                    return@setOnClickListener
                }
                if (isTitleOpen) {
                    ParentCheckDlg()
                            .show(context as android.app.Activity, true) {
                        // Only a result of 0 from the dialog continues to the cancel route.
                        if (0 == it) {
                            RouterConstants.openUrl(context as? Activity,
                                    "/reserve/cancel/official/kids/:stamp", param)
                        }
                    }
                } else {
                    RouterConstants.openUrl(context as? Activity,
                            "/reserve/cancel/official/kids/:stamp", param)
                }
            }
        }
    }

    fun setViews(): ViceClassSetter{
        LogEx.log("能力提升課程")

        holder.textUserName?.visibility = View.GONE
        holder.tvEvaluation?.visibility = View.GONE

        val kidId = recordLesson.kid;
        // One fixed kid value selects the first label, and every other kid gets the second.
        holder.textCourseName?.text =
                if (kidId == 385810502842376L) "启蒙测评课" else "能力提升课"

        holder.textLessonTitle?.text = recordLesson.title
        holder.textEnter?.text = context.getString(R.string.h0)
        holder.imgCancel?.visibility = View.VISIBLE

        return this
    }

    companion object {
        /**
         * LESSON_ID is shared by the detail request and the cancel parameters.
         */
        private const val STAMP = "stamp"
        private const val TYPE = "type"
        private const val LESSON_ID = "lessonid"
    }

}
