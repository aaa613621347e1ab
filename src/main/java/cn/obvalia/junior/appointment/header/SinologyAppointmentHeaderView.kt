/*
 * Builds a schedule-page header as a FrameLayout that inflates its data-binding layout into itself
 * when constructed, then attaches click handlers once the host supplies data. Navigation goes
 * through an optional half-click listener: when one is set, each click hands it a route and a
 * Param, otherwise the click opens the route directly through RouterConstants.openUrl or ARouter.
 * setBindData stores the official-student flag that setSetEmpty later reads, so setBindData should
 * run first for the empty state to show the right text and action.
 */
package cn.obvalia.junior.appointment.header

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorSinologyBinding

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

import kotlin.jvm.JvmOverloads

/**
 * 排课页头部（实现 IAppointmentHeader 接口）
 */
class SinologyAppointmentHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
        FrameLayout(context, attrs), IAppointmentHeader {

    /**
     * Nullable, so every access below goes through safe calls and silently does nothing if it is
     * null.
     */
    private var dateBinding: AppointmentAppointmentListHeaderJuniorSinologyBinding? = null

    init {
        // Passing this with attachToRoot true adds the inflated layout as this view's child; the
        // returned binding is kept so later setters can update its views.
        dateBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.l, this, true
        )
    }

    /**
     * Stays null until setAdapterHalfClickListener is called; while null, the click handlers
     * navigate by themselves instead of delegating.
     */
    private var halfClickListener: AdapterHalfClickListener? = null

    override fun getView(): View {
        return this
    }

    override fun setAdapterHalfClickListener(halfClickListener: AdapterHalfClickListener) {
        this.halfClickListener = halfClickListener
    }

    /**
     * Read later by setSetEmpty to pick between the two empty-state variants; while false, which
     * is the default before setBindData runs, the non-official texts and trial action are used.
     */
    private var isOfficialStudent: Boolean = false
    /**
     * Of its parameters only isOfficialStudent is read here; the method shows or hides two views
     * by that flag and installs three click handlers.
     */
    override fun setBindData(
        isOfficialStudent: Boolean,
        isShowExtraItem: Boolean?,
        titleStudyPlanAppoint: String?,
        descStudyPlanAppoint: String?,
        coinCountStudyPlanAppoint: Int,
        routerStudyPlanAppoint: String?,
        urlIconStudyPlanAppoint: String?,
        isHomeAppointment: Boolean
    ) {
        this.isOfficialStudent = isOfficialStudent
        dateBinding?.e?.visibility = if (isOfficialStudent) View.VISIBLE else View.GONE
        dateBinding?.n?.visibility = if (isOfficialStudent) View.VISIBLE else View.GONE

        // Reports an analytics event, then opens the appointment course route with method
        // studyPlanAppointment.
        dateBinding?.f?.setOnClickListener {
            UMAnalyticsHelper.reportEvent("TimeTable", "我的课表-固定预约点击")
            val params = Param()
            params.put("method", "studyPlanAppointment")
            if (halfClickListener != null) {
                halfClickListener?.onHalfClick(
                    "/junior_appointment/service/appointment/course",
                    params, ""
                )
                // Returning here keeps the click from also opening the route directly after the
                // listener has handled it.
                return@setOnClickListener
            }
            // as? passes null instead of throwing when the context is not an Activity.
            RouterConstants.openUrl(context as? Activity, "/junior_appointment/service/appointment/course", params)
        }

        dateBinding?.g?.setOnClickListener {
            // The click does nothing unless the view's context is a FragmentActivity.
            if (context is FragmentActivity) startScheduleCourse(context as FragmentActivity)
        }

        dateBinding?.i?.setOnClickListener {
            ARouter.getInstance().build("/junior_afterclass/activity/mycourse")
                .withBoolean("can_back_press", true).navigation()
        }

    }

    /**
     * Sends the same appointment course route as the handler above, but with method
     * singleClassAppointment; the activity is used only when no half-click listener is set.
     */
    private fun startScheduleCourse(activity: FragmentActivity) {
        val param = Param()
        param.put("method", "singleClassAppointment")
        if (halfClickListener != null) {
            halfClickListener?.onHalfClick(
                "/junior_appointment/service/appointment/course",
                param, ""
            )
        } else {
            RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/course", param)
        }
    }

    override fun setBindWeiXinOnClickListener(listener: BindWeiXinOnClickListener) {

    }

    override fun setNextCoursePlanData(isOfficialStudent: Boolean, title: String?) {
    }

    /**
     * A null context leaves the view unchanged, since the string lookups below need it.
     */
    override fun setSetEmpty(context: Context?, isEmpty: Boolean) {
        if (context == null) {
            return
        }

        if (isEmpty) {
            dateBinding?.h?.visibility = View.VISIBLE
            if (isOfficialStudent) {
                dateBinding?.k?.text = context.getString(R.string.l)
                dateBinding?.m?.text = context.getString(R.string.n)
                // setOnClickListener replaces any earlier handler, so calling this repeatedly or
                // switching the student type never stacks actions.
                dateBinding?.m?.setOnClickListener {
                    if (context is FragmentActivity)
                        startScheduleCourse(context)
                }
            } else {
                dateBinding?.k?.text = context.getString(R.string.z0)
                dateBinding?.m?.text = context.getString(R.string.A0)
                dateBinding?.m?.setOnClickListener {
                    UMAnalyticsHelper.reportEvent("my_reserve", "申请试听课点击")
                    ARouter.getInstance().build("/webview/web/webview")
                        .withString("url", FreeTrialUrlProvider.getFreeTrialJuniorUrl(6))
                        .navigation()
                }
            }
        } else {
            // Only the visibility is reset; texts and the click handler from an earlier empty call
            // remain in place.
            dateBinding?.h?.visibility = View.GONE
        }
    }

    override fun setText(titleRecord: CharSequence?) {
        dateBinding?.l?.text = titleRecord
        // Delegates to the half-click listener with an empty Param; when none is set, the elvis
        // branch opens the schedule record list itself.
        dateBinding?.j?.setOnClickListener {
            halfClickListener?.let { listener ->
                listener.onHalfClick(RendaVelAppUrlSuffix.kScheduleRecordList.value(), Param(), "")
            } ?: RouterConstants.openUrl(
                context as? Activity,
                RendaVelAppUrlSuffix.kScheduleRecordList.value()
            )
        }
    }

}
