/*
 * Shows a header view for an appointment list and exposes setters that the owning screen calls to
 * fill it in and switch parts of it on or off. The layout is inflated once in construction, and
 * the setters then work on that binding. Each click goes first to the half-click listener, if one
 * is set, and otherwise falls back to the app router or a web page. The official-student flag is
 * stored by setBindData and setNextCoursePlanData and read later by setSetEmpty. Call one of those
 * first, or setSetEmpty sees the default of false.
 */
package cn.obvalia.junior.appointment.header

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorSingaporeBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.storage.AppKeyValueStore

class MathAppointmentHeaderView : FrameLayout, IAppointmentHeader {

    private var dataBindingMyAppointmentHeaderView: AppointmentAppointmentListHeaderJuniorSingaporeBinding? = null
    private var halfClickListener: AdapterHalfClickListener? = null
    private var bindWeiXinOnClickListener: BindWeiXinOnClickListener? = null
    /**
     * Starts as false, so calling setSetEmpty before either data setter always takes the
     * non-official branch.
     */
    private var isOfficialStudent = false

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    private fun initViews() {
        // Passing true as the last argument attaches the inflated root to this FrameLayout, so the
        // header's content lives inside this view.
        dataBindingMyAppointmentHeaderView = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.k, this, true
        ) as AppointmentAppointmentListHeaderJuniorSingaporeBinding

        // The lambda reads halfClickListener when the click happens, so a listener set after
        // construction still applies.
        dataBindingMyAppointmentHeaderView?.coursePlan?.favouriteTextView?.setOnClickListener {
            halfClickListener?.onHalfClick(
                "/junior_appointment/favourite/setting/activity",
                Param(),
                ""
            )
                ?: run {
                    // A cast that fails gives null here rather than throwing, and that null is
                    // what the router receives.
                    RouterConstants.openUrl(
                        context as? Activity,
                        "/junior_appointment/favourite/setting/activity"
                    )
                }
        }
    }

    /**
     * Returns this same instance, since the header is the FrameLayout itself.
     */
    override fun getView(): View {
        return this
    }

    override fun setAdapterHalfClickListener(listener: AdapterHalfClickListener) {
        halfClickListener = listener
    }

    override fun setAppointmentFavourite(text: String) {
        dataBindingMyAppointmentHeaderView?.coursePlan?.favouriteTextView?.text = text
    }

    override fun setBindData(
        isOfficialStudent: Boolean,
        show: Boolean?,
        title: String?,
        desc: String?,
        coinCount: Int,
        route: String?,
        btnImageUrl: String?,
        isHomeAppointment: Boolean
    ) {
        this.isOfficialStudent = isOfficialStudent
        dataBindingMyAppointmentHeaderView?.apply {
            // The study-plan and schedule entries are shown or hidden together, based only on the
            // official-student flag.
            if (isOfficialStudent) {
                coursePlan?.studyPlanEntry?.visibility = View.VISIBLE
                coursePlan?.scheduleCourseEntry?.visibility = View.VISIBLE
            } else {
                coursePlan?.studyPlanEntry?.visibility = View.GONE
                coursePlan?.scheduleCourseEntry?.visibility = View.GONE
            }

            // Click listeners are set again on every call and replace the earlier ones, so
            // repeated binding does not stack handlers.
            coursePlan?.studyPlanEntry?.setOnClickListener {
                UMAnalyticsHelper.reportEvent("TimeTable", "我的课表-固定预约点击")
                halfClickListener?.onHalfClick(
                    "/junior_appointment/parent/studyplan",
                    Param(),
                    ""
                )
                    ?: run {
                        RouterConstants.openUrl(
                            context as? Activity,
                            "/junior_appointment/parent/studyplan"
                        )
                    }
            }
            coursePlan?.scheduleCourseEntry?.setOnClickListener {
                (context as? FragmentActivity)?.let {
                    startScheduleCourse(it)
                }
            }
        }
    }

    override fun setBindWeiXinOnClickListener(listener: BindWeiXinOnClickListener) {
        bindWeiXinOnClickListener = listener
    }

    override fun setNextCoursePlanData(isOfficialStudent: Boolean, nextCoursePlanTitle: String?) {
        this.isOfficialStudent = isOfficialStudent
        dataBindingMyAppointmentHeaderView?.apply {
            // The group shows only for an official student with a non-empty title. The text below
            // is still assigned while the group is hidden.
            if (isOfficialStudent && !TextUtils.isEmpty(nextCoursePlanTitle)) {
                coursePlan?.nextCoursePlanGroup?.visibility = View.VISIBLE
            } else {
                coursePlan?.nextCoursePlanGroup?.visibility = View.GONE
            }

            coursePlan?.nextCoursePlanTextView?.text = nextCoursePlanTitle
            coursePlan?.nextCoursePlanEntry?.setOnClickListener {
                // Parent verification is disabled when the parent check is turned off
                val url = RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/preparation/setclassschedule" +
                        "?disabledparentverify=${(if (AppKeyValueStore.getBoolean("open_parent_check", true)) 1 else 0)
                            .xor(1)}"
                halfClickListener?.onHalfClick(
                    url,
                    Param(), ""
                ) ?: run {
                    // The fallback opens the built URL as a web page and passes null as the first
                    // argument.
                    RouterConstants.openWebPage(
                        null,
                        url
                    )

                }
            }
        }
    }

    override fun setSetEmpty(context: Context?, isEmpty: Boolean) {
        dataBindingMyAppointmentHeaderView?.apply {
            // A null context ends only the apply block, so every visibility stays as it was.
            if (context == null) {
                return@apply
            }
            if (isEmpty) {
                // An empty list shows the schedule entry to official students and shows the hint
                // with a free-trial button to everyone else.
                if (isOfficialStudent) {
                    emptyHintView?.visibility = View.GONE
                    scheduleEntryView?.visibility = View.VISIBLE
                    scheduleEntryView?.setOnClickListener {
                        (context as? FragmentActivity)?.let {
                            startScheduleCourse(it)
                        }
                    }
                } else {
                    emptyHintView?.visibility = View.VISIBLE
                    scheduleEntryView?.visibility = View.GONE
                    // This branch only sets the click handler and leaves the button's own
                    // visibility unchanged. The click reports an analytics event and then opens
                    // the webview route with the junior free-trial URL for argument 6.
                    freeTrialEntryView?.setOnClickListener {
                        UMAnalyticsHelper.reportEvent(
                            context,
                            "my_reserve",
                            "申请试听课点击"
                        )
                        ARouter.getInstance().build("/webview/web/webview")
                            .withString("url", FreeTrialUrlProvider.getFreeTrialJuniorUrl(6))
                            .navigation()
                    }
                }
            } else {
                // A non-empty list hides both the hint and the schedule entry.
                emptyHintView?.visibility = View.GONE
                scheduleEntryView?.visibility = View.GONE
            }
        }
    }

    override fun setText(tipText: CharSequence?) {
        dataBindingMyAppointmentHeaderView?.tipTextView?.text = tipText
    }

    private fun startScheduleCourse(activity: FragmentActivity) {
        // 申请新课表
        val params = Param().apply {
            // The same params go to the half-click listener and to the router fallback, so both
            // receive the method key.
            put("method", "singleClassAppointment")
        }
        halfClickListener?.onHalfClick("/junior_appointment/service/appointment/course", params, "")
            ?: run {
                // The activity argument is used only here, in the fallback path.
                RouterConstants.openUrl(
                    activity,
                    "/junior_appointment/service/appointment/course",
                    params
                )
            }
    }
}
