/*
 * Offers to turn a booked slot into a weekly study plan with a teacher, then asks for confirmation
 * a second time before sending the request. The constructor registers view holders that fill
 * layout f with fixed strings, the teacher's nick and avatar, the given time text, and the same
 * slot one week after `stamp`. Three views are clickable. Two of them only dismiss the dialog; the
 * third dismisses it and calls showSecondConfirmDialog. That method builds an
 * AppointmentAlertDialog, and its right-button status calls addFixedClass, which posts the request
 * and, on success, routes to a success page.
 */
package com.obvalia.base.appointment.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.TimeUtil

/**
 * `stamp` is in seconds, because every use multiplies it by 1000 before formatting. `kid` is sent
 * both with the add request and with the course-name lookup.
 */
class AppointmentGuideAddStudyPlanDlg(
    val activity: Activity,
    val fragmentTransacto: FragmentTransactor?,
    val timeString: String,
    val stamp: Long,
    val teacherInfo: MemberInfo?,
    val kid: Long
) : RendaVelDialog(activity, R.layout.f) {

    /**
     * When this is non-empty, getCourseName returns it instead of asking the router.
     */
    private var mCourseName = ""
    init {
        // Each holder receives the view with the matching id in onGetView and configures it; this
        // one only closes the dialog.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.j) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.run {
                    setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.D) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    text = activity.getString(R.string.h)
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.E) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    text = timeString
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.w) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    text =activity.getString(R.string.e, teacherInfo?.getNick() ?: "")
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.v) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    // Adds one week in seconds (604800) before converting to milliseconds. For
                    // example, stamp 1700000000 becomes 1700604800, which is formatted as
                    // 1700604800000 ms.
                    text = TimeUtil.formatTime((stamp + (7 * 24 * 60 * 60)) * 1000, "MM-dd (E) HH:mm")
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.k) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.run {
                    ImageLoadUtil.getInstance().displayCircleImage(
                        teacherInfo?.getAvatarUrl(),
                        this,
                        R.drawable.f
                    )
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    text = activity.getString(R.string.c)
                    setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.run {
                    text = activity.getString(R.string.d)
                    setOnClickListener {
                        dialog?.dismiss(true)
                        // Inside `run`, `this` is the TextView, so the qualified `this` is needed
                        // to reach the dialog's own method.
                        this@AppointmentGuideAddStudyPlanDlg.showSecondConfirmDialog()
                    }
                }
            }
        })
    }

    /**
     * Sends the slot one week later in seconds, with teaid possibly null and source fixed at 1.
     * The listener runs with the task result, tied to the lifecycle owner derived from the
     * activity.
     */
    private fun addFixedClass(activity: Activity, teacherId: Long?, stamp: Long, kid: Long) {
        // the fixed class starts one week after the given stamp (in seconds)
        HttpTaskBuilder("/kidapi/appointment/stu/add")
            .addParam("stamp", stamp + 7 * 24 * 60 * 60)
            .addParam("teaid", teacherId)
            .addParam("source", 1)
            .addParam("kid", kid)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener()
            {
                val res = it.result

                // The success page receives the constructor's timeString, not the week-later text,
                // plus a course name that may trigger a router lookup.
                if (res.success) {
                    val param = Param()
                    param.put("teacherAvater", teacherInfo?.getAvatarUrl())
                    param.put("fixedTime", timeString)
                    param.put("courseName", getCourseName(kid))
                    // The fragment transactor is preferred when one was supplied; otherwise the
                    // same path is opened through the router with the activity.
                    if (fragmentTransacto != null) {
                        fragmentTransacto.transactActivity(
                            "/junior_appointment/parent/studyplan/success",
                            param
                        )
                    } else {
                        RouterConstants.openUrl(
                            activity,
                            "/junior_appointment/parent/studyplan/success",
                            param
                        )
                    }
                } else {
                    // Any unsuccessful result only shows its error message as a long toast; the
                    // dialog has already been dismissed.
                    RendavelToastUtils.showLENGTH_LONG(res.errorMessage())
                }
            }
            .execute()
    }

    /**
     * Makes a synchronous router call to the course service path with method and kid, and reads
     * courseName from the returned data.
     */
    private fun getCourseName(kid: Long): String {
        if (!TextUtils.isEmpty(mCourseName)) {
            return mCourseName
        }

        return RouterConstants.openUrl(
            activity,
            "/junior_appointment/service/appointment/course",
            Param().apply {
                put("method", "getCourseName")
                put("kid", kid)
            }
        ).data.optString("courseName")
    }

    private fun showSecondConfirmDialog() {
        // Here the offset is added in milliseconds (604800000, which still fits in Int). This
        // local timeString shadows the constructor property, so appointTime below gets the "E
        // HH:mm" text.
        val dateString = TimeUtil.formatTime(stamp * 1000 + 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd")
        val timeString = TimeUtil.formatTime(stamp * 1000 + 7 * 24 * 60 * 60 * 1000, "E HH:mm")

        val content =
            activity.getString(R.string.n0, dateString, timeString)
        // Colors the date where it first occurs in the formatted message; the non-null assertion
        // makes a null span result throw.
        val dateColored = SpanUtils.setColorSpan(
            content.indexOf(dateString),
            dateString.length,
            content,
            ResourcesUtils.getColor(activity, R.color.b)
        )!!

        // The time is searched in the already date-colored text, so both highlights end up in one
        // CharSequence.
        val timeColored = SpanUtils.setColorSpan(
            dateColored.indexOf(timeString),
            timeString.length,
            dateColored,
            ResourcesUtils.getColor(activity, R.color.b)
        )

        // Only the kRight status acts; any other status just lets this alert close with nothing
        // sent.
        val dlg = AppointmentAlertDialog(
            activity,
            activity.getString(R.string.o0),
            timeColored,
            teacherAvatar = teacherInfo?.getAvatarUrl(),
            appointTime = timeString,
            courseName = getCourseName(kid),
            btnLeft = activity.getString(R.string.z),
            btnRight = activity.getString(R.string.m0)
        ) { status ->
            if (status == AppointmentAlertStatus.kRight) {
                // The teacher id may be null when teacherInfo is null and is passed through as
                // teaid.
                addFixedClass(activity, teacherInfo?.getUserId(), stamp, kid)
            }
        }

        dlg.show()
    }
}
