/*
 * Lets the user pick a day and a half-hour start time for an appointment, and choose between
 * single and fixed booking unless the incoming arguments fix the type. The router fills the
 * annotated fields in initData. initViews then works out the first and last bookable days, builds
 * the slot list for the first day and wires the calendar, the grid and the buttons. Choosing a day
 * rebuilds the slots and clears the chosen time. The Next button sends the chosen day start plus
 * the time offset, in seconds, to the single teacher selection route together with the incoming
 * arguments.
 */
package cn.obvalia.junior.appointment

import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerFragmentBinding
import cn.obvalia.junior.appointment.model.AppointmentDateTime
import cn.obvalia.junior.appointment.utils.AppointmentTimeUtil

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.extension.setTextColorRes

import java.util.Calendar

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/junior_appointment/time/fragment", name = "預約時間選擇頁面")
class AppointmentTimePickerFragment : BaseFragment<JuniorAppointmentTimePickerFragmentBinding>() {
    @Autowired(name = "currentTeacher")
    @JvmField
    var mCurrentTeacher: MemberInfo? = null

    @Autowired(name = "requestNumber")
    @JvmField
    var mSelectTeacherSerialNumber: Long = 0

    @Autowired(name = "courseId")
    @JvmField
    var courseId = 0L

    @Autowired(name = "from")
    @JvmField
    var mFrom = 0L

    @Autowired(name = "sid")
    @JvmField
    var sid = 0L

    @Autowired(name = "stype")
    @JvmField
    var stype = 0

    @Autowired(name = "ctype")
    @JvmField
    var ctype = 0

    @Autowired(name = "afterAction")
    @JvmField
    var afterAction = 0

    /**
     * Milliseconds from the start of the selected day, or -1 while no slot is chosen; for example,
     * a 14:30 slot is stored as 52,200,000.
     */
    private var selectedTime: Long = -1

    /**
     * Start of the day whose slots are shown, in milliseconds; the Next button adds it to
     * selectedTime.
     */
    private var selectedDate = 0L

    private var courseStartTime = 0L

    /**
     * First selectable day: the day of the course start, or the next day when the start falls
     * after 23:30.
     */
    private var startDay = 0L

    /**
     * Upper bound for slots on todayDay, taken from AppointmentTimeUtil.getEndTime rather than the
     * device clock.
     */
    private var nowMillis = 0L

    private var todayDay = 0L

    /**
     * Null until the user picks a type, true for single booking and false for fixed; initData sets
     * false when afterAction is 4.
     */
    private var isSingleAppointment: Boolean? = null

    /**
     * Observable list shared with the adapter, so clearing and refilling it in loadTimeSlots
     * updates the grid.
     */
    private val timeSlots = ObservableArrayList<AppointmentDateTime>()

    /**
     * Next is only enabled once a slot is chosen and, where the type selector is visible, a type
     * is picked.
     */
    private fun isSelectionValid() = selectedTime >= 0 && isSingleAppointment != null

    private fun bindClickListeners() {
        dataBindingView.textFixAppointment.setOnClickListener {
            isSingleAppointment = false
            updateToggleState()
        }
        dataBindingView.textSingleAppointment.setOnClickListener {
            isSingleAppointment = true
            updateToggleState()
        }
        dataBindingView.textNext.setOnClickListener {
            // Taps are ignored while the selection is incomplete, even though the button stays
            // clickable.
            if (!isSelectionValid()) return@setOnClickListener

            val param = Param()
            param.put("currentTeacher", mCurrentTeacher)
            param.put("courseId", courseId)
            param.put("requestNumber", mSelectTeacherSerialNumber)
            param.put("sid", sid)
            param.put("stype", stype)
            param.put("ctype", ctype)
            // The chosen type is sent as an action code: 3 for single, 4 for fixed, matching the
            // afterAction value that hides the selector in initData.
            param.put("afterAction", if (isSingleAppointment == true) 3 else 4)
            param.put("from", mFrom)
            param.put("selectTeacherFirst", true)
            // Converts the absolute start from milliseconds to seconds, e.g. (52,200,000 + day
            // start) / 1000.
            param.put("start_time", (selectedTime + selectedDate) / 1000)

            // Uses the fragment transactor when one is set and its result; otherwise it navigates
            // through the router, and that result decides whether to close.
            val opened = mFragmentTransactor?.transactActivity(
                "/junior_appointment/select/single/teacher",
                param
            )
                ?: RouterConstants
                    .buildRoute(null, "/junior_appointment/select/single/teacher", param)
                    .navigate()

            // The host activity is only finished when it is the picker's own activity, so an
            // embedding screen stays open.
            if (opened && activity is AppointmentTimePickerActivity) {
                activity?.finish()
            }
        }
    }

    private fun updateToggleState() {
        // With no type chosen, the buttons and indicator stay as they are and only the Next button
        // state is refreshed.
        isSingleAppointment?.let { isSingle ->
            setButtonStyle(dataBindingView.textSingleAppointment, isSingle)
            setButtonStyle(dataBindingView.textFixAppointment, !isSingle)
            updateSelectorLayout(isSingle)
        }

        updateNextButton()
    }

    // Builds the half-hour slots offered for the given day.
    private fun loadTimeSlots(date: Long) {
        selectedDate = date

        val times = mutableListOf<AppointmentDateTime>()
        // Slots follow the minute part of the time zone offset, reduced to 0..29: a +5:45 offset
        // gives 15, so slots fall at :15 and :45, while whole-hour offsets give :00 and :30.
        var currentMinute = TimeUtil.getZoneOffsetSeconds() % 3600 / 60
        currentMinute %= 30

        val halfIndex = currentMinute + 30

        // When startDay and todayDay are the same day, the startDay branch wins and applies the
        // same end cap as the todayDay branch.
        when (date) {
            startDay -> {
                // A course starting after 23:30 has no slot left on its own day, and startDay is
                // then the next day, so the whole day is offered.
                if (isLaterThanDay(courseStartTime)) {
                    for (i in 0 until 24) {
                        times.add(AppointmentDateTime(i, currentMinute))
                        times.add(AppointmentDateTime(i, halfIndex))
                    }
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = courseStartTime
                    var startHour = calendar[Calendar.HOUR_OF_DAY]
                    // On the course start day, slots begin at the second half of the start hour
                    // when the start minute is before it; each later hour gets both slots.
                    if (calendar[Calendar.MINUTE] < halfIndex) {
                        times.add(AppointmentDateTime(startHour, halfIndex))
                    }
                    while (++startHour < 24) {
                        times.add(AppointmentDateTime(startHour, currentMinute))
                        times.add(AppointmentDateTime(startHour, halfIndex))
                    }
                }
                if (date == todayDay) {
                    val endCalendar = Calendar.getInstance()
                    endCalendar.timeInMillis = nowMillis
                    val h = endCalendar[Calendar.HOUR_OF_DAY]
                    val m = endCalendar[Calendar.MINUTE]
                    // Keeps slots up to the end bound: with currentMinute 0 and nowMillis at
                    // 14:40, slots through 14:30 remain; at 14:20, the last one is 14:00.
                    times.retainAll {
                        it.hour < h || (it.hour == h && (it.minute == currentMinute || m > halfIndex))
                    }
                }
            }

            todayDay -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = nowMillis
                val h = calendar[Calendar.HOUR_OF_DAY]
                val m = calendar[Calendar.MINUTE]
                // Builds only the slots up to the end bound, using the same cutoff as the
                // retainAll above.
                for (i in 0 until h) {
                    times.add(AppointmentDateTime(i, currentMinute))
                    times.add(AppointmentDateTime(i, halfIndex))
                }
                times.add(AppointmentDateTime(h, currentMinute))
                if (m > halfIndex) {
                    times.add(AppointmentDateTime(h, halfIndex))
                }
            }

            else -> {
                // Any other day offers all 48 slots.
                for (i in 0 until 24) {
                    times.add(AppointmentDateTime(i, currentMinute))
                    times.add(AppointmentDateTime(i, halfIndex))
                }
            }
        }

        timeSlots.apply {
            clear()
            addAll(times)
        }
    }

    /**
     * Styles one type button as selected or normal; updateToggleState always calls it for both
     * buttons with opposite flags.
     */
    private fun setButtonStyle(view: TextView, isSelected: Boolean) {
        if (isSelected) {
            view.setTextColor(ResourcesUtils.getColor(context, R.color.appointment_type_selected_text))
            view.setBackgroundResource(R.drawable.bg_appointment_type_selected)
        } else {
            view.setTextColor(ResourcesUtils.getColor(context, R.color.appointment_type_normal_text))
            view.setBackgroundResource(R.drawable.bg_appointment_type_normal)
        }
    }

    private fun updateSelectorLayout(isSingle: Boolean) {
        if (isSingle) {
            dataBindingView.textAppointmentTip.setText(R.string.single_appointment_tip)
        } else {
            dataBindingView.textAppointmentTip.setText(R.string.fixed_appointment_tip)
        }

        (dataBindingView.viewIndicator.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
            if (isSingle) {
                lp.v = -1
                lp.t = 0
                lp.setMarginStart(AutoSizeUtils.dp2px(context, 90f))
            } else {
                lp.v = 0
                lp.t = -1
                lp.setMarginEnd(AutoSizeUtils.dp2px(context, 90f))
            }

            // Assigning the params again makes the view take the changed constraints.
            dataBindingView.viewIndicator.layoutParams = lp
        }
    }

    // True when the time lies after 23:30 of its day.
    private fun isLaterThanDay(millis: Long): Boolean {
        return millis - TimeUtil.getDayStart(millis) > 84600000L
    }

    private fun updateNextButton() {
        if (isSelectionValid()) {
            dataBindingView.textNext.setBackgroundResource(R.drawable.bg_next_enabled)
            dataBindingView.textNext.setTextColorRes(R.color.next_enabled_text)
        } else {
            dataBindingView.textNext.setBackgroundResource(R.drawable.bg_next_disabled)
            dataBindingView.textNext.setTextColorRes(R.color.next_disabled_text)
        }
    }

    override fun getLayoutResId() = R.layout.junior_appointment_time_picker_fragment

    override fun getNavBar(): View {
        return dataBindingView.clNavBar
    }

    override fun initData(): Boolean {
        // Injection must run first so that afterAction and the other arguments are set before they
        // are read here and in initViews.
        ARouter.getInstance().inject(this)

        if (afterAction == 4) {
            isSingleAppointment = false
            dataBindingView.typeSelectLayout.visibility = View.GONE
        } else {
            dataBindingView.typeSelectLayout.visibility = View.VISIBLE
        }

        return true
    }

    override fun initViews() {
        courseStartTime = AppointmentTimeUtil.getStartTime(courseId)
        // 86,400,000 ms is one day, so a late course start moves the first selectable day forward
        // by one.
        startDay = if (isLaterThanDay(courseStartTime)) {
            TimeUtil.getDayStart(courseStartTime) + 86400000L
        } else {
            TimeUtil.getDayStart(courseStartTime)
        }

        nowMillis = AppointmentTimeUtil.getEndTime()
        todayDay = TimeUtil.getDayStart(nowMillis)

        dataBindingView.calendarView.s(startDay, todayDay, startDay)

        val adapter = AppointmentTimePickerAdapter(context!!, timeSlots).apply {
            setItemClickPresenter(object : ItemClickPresenter<AppointmentDateTime>() {
                override fun onItemClick(view: View, data: AppointmentDateTime) {
                    // Converts the slot to milliseconds since the start of the day, e.g. 9:15
                    // gives 9 × 3,600,000 + 15 × 60,000 = 33,300,000.
                    selectedTime = data.hour * 3600000L + data.minute * 60000
                    updateNextButton()
                }
            })
        }

        dataBindingView.recyclerView.layoutManager = GridLayoutManager(context, 3)
        // Adds the item spacing on the left and below each cell of the three-column grid.
        dataBindingView.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.left =
                    ResourcesUtils.getDimension(context, R.dimen.time_item_spacing).toInt()
                outRect.bottom =
                    ResourcesUtils.getDimension(context, R.dimen.time_item_spacing).toInt()
                outRect.top = 0
                outRect.right = 0
            }
        })

        dataBindingView.recyclerView.adapter = adapter
        dataBindingView.calendarView
            .setOnSingleDateSelectedListener { _, date ->
                val calendar = Calendar.getInstance()
                // The three values are passed to Calendar.set as year, month and day, with the
                // month lowered by one because Calendar months count from zero.
                calendar[date.f(), date.d() - 1] = date.c()
                // Choosing the day already shown does nothing; a new day clears the chosen slot so
                // an old time is never paired with the new date.
                if (TimeUtil.getDayStart(calendar.timeInMillis) != selectedDate) {
                    adapter.setSelectedItem(null)
                    selectedTime = -1
                    loadTimeSlots(TimeUtil.getDayStart(calendar.timeInMillis))
                    updateNextButton()
                }
            }

        // Loads the first day before updateToggleState so that selectedDate is set, then applies
        // the type that initData may have forced.
        loadTimeSlots(startDay)
        updateToggleState()
        bindClickListeners()
    }

    companion object
}
