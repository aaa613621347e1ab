/*
 * Hosts JuniorPadAppointmentAdapter in a horizontal RecyclerView and rebuilds the list it shares
 * with the adapter whenever the view model publishes appointment data. initViews must run first:
 * it creates the view model and the adapter. loadData then waits for the VIP check before
 * observing. onResume and three appointment events call refresh, which asks the view model to
 * reload and so triggers the observer again. Card clicks come back through onHalfClick, which
 * reports the tag and adds clearFragments before passing on.
 */
package cn.obvalia.junior.appointment

import android.text.TextUtils
import androidx.databinding.ObservableArrayList
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.obvalia.junior.appointment.databinding.FragmentPadAppointmentBinding
import cn.obvalia.junior.appointment.model.PadAppointmentViewModel
import cn.obvalia.junior.appointment.operation.ScheduleTableOperation

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.base.appointment.module.Appointment
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event

@Route(path = "/junior_appointment/junior/pad/fragment")
class JuniorPadAppointmentFragment : BaseFragment<FragmentPadAppointmentBinding>(),
    AdapterHalfClickListener {
    /**
     * Stays null when initViews ran without an activity, which turns refresh and the observer
     * registration into no-ops.
     */
    private var viewModel: PadAppointmentViewModel? = null
    private var appointmentList: ObservableArrayList<Appointment> = ObservableArrayList()
    private var adapter: JuniorPadAppointmentAdapter? = null

    /**
     * Adds a placeholder card with no payload and a zero stamp; `type` becomes its data, which
     * getViewType reads as a marker.
     */
    private fun addAppointmentItem(type: Int) {
        appointmentList.add(Appointment(null, 0, type))
    }

    private fun refresh() {
        viewModel?.loadAppointmentData(activity)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_pad_appointment

    override fun initViews() {
        val activity = this.activity
        if (activity != null) {
            viewModel = RendaVelViewModel.instance(
                activity.application,
                activity,
                PadAppointmentViewModel::class.java
            )
        }

        dataBindingView.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = JuniorPadAppointmentAdapter(context, appointmentList, this)
        dataBindingView.recyclerView.adapter = adapter
    }

    override fun loadData() {
        // isVip is captured once, so every later emission reuses that answer.
        SSLevelStudentChecker.checkVip { isVip ->
            viewModel?.appointmentLiveData?.observe(this, Observer { observableList ->
                appointmentList.clear()
                if (isVip) {
                    // For VIPs the header is always first, which is why the plan callbacks
                    // rebind position 0.
                    addAppointmentItem(JuniorPadAppointmentAdapter.ITEM_HEADER)

                    // The plan is requested again on every emission. Success joins title and
                    // subtitle as "title - subTitle"; failure clears the title.
                    ScheduleTableOperation.getNextCoursePlan(activity, { title, subTitle ->
                        val nextCoursePlanTitle = "$title - $subTitle"
                        adapter?.nextCoursePlanTitle = nextCoursePlanTitle
                        adapter?.notifyItemChanged(0)
                    }, {
                        adapter?.nextCoursePlanTitle = null
                        adapter?.notifyItemChanged(0)
                    })

                }

                // An empty result still leaves a card. A VIP gets [header, schedule card] and a
                // non-VIP gets [free-trial card] with no header. A VIP with two classes gets
                // [header, class, class].
                if (observableList.isEmpty()) {
                    if (isVip) {
                        addAppointmentItem(JuniorPadAppointmentAdapter.LOOK_CLASS_START_TIME_BEFORE_CLASS)
                    } else {
                        addAppointmentItem(JuniorPadAppointmentAdapter.ITEM_FREE_TRIAL)
                    }
                } else {
                    appointmentList.addAll(observableList)
                }
            })
        }
    }


    /**
     * A cancellation, a successful booking or an explicit refresh request each reload the data.
     */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (event.type == AppointmentEventType.kCancelAppointment
            || event.type == AppointmentEventType.kScheduleApplySuccess
            || event.type == AppointmentEventType.kRefreshAppointment
        ) {
            refresh()
        }
    }

    override fun onHalfClick(route: String, params: Param, tag: String) {
        // The analytics event is reported only for a non-empty tag.
        if (!TextUtils.isEmpty(tag)) {
            UMAnalyticsHelper.reportEvent(mActivity, "Pad", tag)
        }
        // clearFragments is added to the caller's Param itself, on every click.
        params.put("clearFragments", true)
        super.onHalfClick(route, params, tag)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment returns to the foreground, so changes made in routes
        // opened from the cards show up.
        refresh()
    }
}
