/*
 * Lets the user pick a day, a half-hour slot and a booking type, then opens the teacher selection
 * route with the chosen start. initViews works out the allowed window from AppointmentTimeUtil and
 * sets the date range. Each time the day changes, setSelectedDate rebuilds dataList, which the
 * adapter displays. Three pieces of state drive checkTimeAndType: selectedDate, selectedTime and
 * singleAppointment. That check decides both how validateButton styles i and whether i's click
 * goes ahead. initViews reads courseId, so the injection in initData has to happen first.
 */
package cn.obvalia.junior.appointment.timepicker

import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerFragmentBinding
import cn.obvalia.junior.appointment.model.AppointmentDateTime
import cn.obvalia.junior.appointment.utils.AppointmentTimeUtil

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.extension.setTextColorRes

import java.util.Calendar

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/junior_appointment/fragment/time_select",
        name = "預約時間選擇頁面")
class AppointmentTimePickerFragment : BaseFragment<JuniorAppointmentTimePickerFragmentBinding>() {
    override fun getLayoutResId(): Int = R.layout.Q


    override fun getNavBar(): View {
        return (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).c
    }

    /**
     * These are filled by ARouter.inject under the keys the activity forwards. All of them are
     * passed on unchanged, except afterAction, which is replaced at confirm.
     */
    @Autowired(name = "currentTeacher")
    @JvmField
    var mCurrentTeacher: MemberInfo? = null

    @Autowired(name = "courseId")
    @JvmField
    var courseId = 0L

    @Autowired(name = "k12grade")
    @JvmField
    var k12Grade = 0

    @Autowired(name = "requestNumber")  //报名编号
    @JvmField
    var mSelectTeacherSerialNumber = 0L

    @Autowired(name = "sid")    //服务id
    @JvmField
    var sid = 0L

    @Autowired(name = "stype")    //服务类型
    @JvmField
    var stype = 0

    @Autowired(name = "ctype")    //课程类型
    @JvmField
    var ctype = 0

    @Autowired(name = "afterAction")
    @JvmField
    var afterAction = 0

    @Autowired(name = "from")
    @JvmField
    var mFrom = 0L

    /**
     * Millisecond start of the picked day. It stays 0 until initViews calls
     * setSelectedDate(startDate).
     */
    private var selectedDate: Long = 0
    private var selectedTime: Long = -1
    /**
     * startTime and endTime are raw instants. startDate and endDate are day starts, and startDate
     * moves one day later when turnToNextDay(startTime) holds.
     */
    private var startTime: Long = 0
    private var startDate: Long = 0
    private var endTime: Long = 0
    private var endDate: Long = 0
    private var singleAppointment: Boolean? = null   // 是否指定老师上课，true:指定老师上课  false:自由约课
    private val dataList = ObservableArrayList<AppointmentDateTime>()

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        // With afterAction 2, the booking type is preset to free and d is hidden, so only a time
        // is needed. Otherwise singleAppointment stays null until g or j is clicked.
        if (afterAction == 2) { //按课上进入直接选自由约课
            singleAppointment = false
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).d.visibility = View.GONE
        } else {
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).d.visibility = View.VISIBLE
        }
        return true
    }

    override fun initViews() {
        startTime = AppointmentTimeUtil.getStartTime(courseId)
        // For example, a startTime at 23:45 sits 85,500,000 ms into its day, which is more than
        // 84,600,000. So startDate becomes the next day's start (+86,400,000).
        startDate = if (turnToNextDay(startTime)) TimeUtil.getDayStart(startTime) + 3600 * 24 * 1000 else TimeUtil.getDayStart(startTime)
        endTime = AppointmentTimeUtil.endTime
        endDate = TimeUtil.getDayStart(endTime)
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).b.setDateRange(startDate, endDate, startDate)

        val adapter = AppointmentTimePickerAdapter(requireContext(), dataList)
        adapter.setItemPresenter(object : ItemClickPresenter<AppointmentDateTime> {
            override fun onItemClick(v: View, item: AppointmentDateTime) {
                // The 1000L keeps the sum in Long. For 14:33 this gives 14 × 3,600,000 + 33 ×
                // 60,000 = 52,380,000.
                selectedTime = item.hour * 3600 * 1000L + item.minute * 60 * 1000
                validateButton()
            }
        })
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).f.layoutManager = GridLayoutManager(context, 3)
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).f.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Every cell gets the S dimension as left and bottom spacing, with no top or right
            // spacing.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = ResourcesUtils.getDimension(context, R.dimen.S).toInt()
                outRect.bottom = ResourcesUtils.getDimension(context, R.dimen.S).toInt()
                outRect.top = 0
                outRect.right = 0
            }
        })
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).f.adapter = adapter
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).b.setOnSingleDateSelectedListener { _, date ->
            val calendar = Calendar.getInstance()
            // The month is lowered by one because Calendar months count from zero. The current
            // time of day stays in calendar, and getDayStart drops it.
            calendar.set(date.year, date.month - 1, date.day)
            // Tapping the already selected day keeps the current slot and list.
            if (TimeUtil.getDayStart(calendar.timeInMillis) == selectedDate) {
                return@setOnSingleDateSelectedListener
            }
            // The old highlight and time are cleared first, since they belong to the previous
            // day's list.
            adapter.selectedItem = null
            selectedTime = -1
            //当用户选择了新的日期
            setSelectedDate(TimeUtil.getDayStart(calendar.timeInMillis))
            validateButton()
        }

        // If initData already preset the type, setAppointment styles it; either way, it refreshes
        // i.
        setSelectedDate(startDate)
        setAppointment()
        registerListeners()
    }

    /**
     * Confirm needs both a time (00:00 is offset 0; -1 is none) and a booking type.
     */
    private fun checkTimeAndType(): Boolean = selectedTime >= 0 && singleAppointment != null

    private fun registerListeners() {
        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).g.setOnClickListener {
            singleAppointment = false
            setAppointment()
        }

        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).j.setOnClickListener {
            singleAppointment = true
            setAppointment()
        }

        (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).i.setOnClickListener {
            // Clicks do nothing until both a time and a type have been chosen.
            if (!checkTimeAndType()) {
                return@setOnClickListener
            }
            val param = Param()
            param.put("currentTeacher", mCurrentTeacher)
            param.put("courseId", courseId)
            param.put("k12grade", k12Grade)
            param.put("requestNumber", mSelectTeacherSerialNumber)
            param.put("sid", sid)
            param.put("stype", stype)
            param.put("ctype", ctype)
            // The injected afterAction is replaced: 1 for a specific teacher, 2 for free booking.
            param.put("afterAction", if (singleAppointment == true) 1 else 2)
            param.put("from", mFrom)
            // The start is sent in seconds. For example, day start 86,400,000 + 52,380,000 =
            // 138,780,000 ms, which becomes 138,780.
            param.put("start_time", (selectedTime + selectedDate)/1000)
            // The property is copied to a local so the null check allows the call. A present
            // transactor is used instead of openUrl.
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactActivity("/junior_appointment/select/single/teacher", param)
                return@setOnClickListener
            }
            RouterConstants.openUrl(null, "/junior_appointment/select/single/teacher", param).result
        }
    }

    private fun setAppointment() {
        // With no type chosen, nothing is styled and no tip is set, but validateButton still runs.
        singleAppointment?.let {
            val isSingle = it

            // j and g always get opposite styles.
            setTextStyle((dataBindingView as JuniorAppointmentTimePickerFragmentBinding).j, isSingle)
            setTextStyle((dataBindingView as JuniorAppointmentTimePickerFragmentBinding).g, !isSingle)
            setTipText(isSingle)

        }
        validateButton()
    }

    private fun setTextStyle(view: TextView, isSelected: Boolean) {
        if (isSelected) {
            view.setTextColor(ResourcesUtils.getColor(context, R.color.h))
            view.setBackgroundResource(R.drawable.v)
        } else {
            view.setTextColor(ResourcesUtils.getColor(context, R.color.p))
            view.setBackgroundResource(R.drawable.x)
        }
    }

    private fun setTipText(isSingle: Boolean) {
        if (isSingle) {
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).h.setText(R.string.o1)
        } else {
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).h.setText(R.string.c0)
        }
        // For a single teacher, e is anchored to the parent's start with a 90dp start margin; for
        // free booking, to the parent's end with a 90dp end margin. The params are assigned back
        // so the new constraints take effect.
        val layoutParams = (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).e.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            if (isSingle) {
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.setMarginStart(AutoSizeUtils.dp2px(context, 90f))
            } else {
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                layoutParams.setMarginEnd(AutoSizeUtils.dp2px(context, 90f))
            }
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).e.layoutParams = layoutParams
        }
    }

    // Start times later than 23:30 roll over to the next day
    private fun turnToNextDay(millSeconds: Long): Boolean {
        // Compares the offset from TimeUtil.getDayStart against 84,600,000 ms (24 h minus 30 min).
        return millSeconds - TimeUtil.getDayStart(millSeconds) > 3600 * 24 * 1000 - 30 * 60 * 1000
    }

    private fun setSelectedDate(selectedDate: Long) {
        this.selectedDate = selectedDate
        val list = ArrayList<AppointmentDateTime>()
        // Minute offset shared by every slot, e.g. TimeUtil.getZoneOffsetSeconds() = 7,380 gives
        // 180 / 60 = 3, then 3 % 30 = 3, so slots fall at :03 and :33.
        val st = (TimeUtil.getZoneOffsetSeconds() % 3600 / 60 % 30)
        // This local shadows the field and holds the second slot's minute, st + 30. The endDate
        // branch reads the field through this.endTime.
        val endTime = st + 30
        // If startDate equals endDate, the startDate branch wins.
        when (selectedDate) {
            startDate -> {
                // A start that rolled over already moved startDate to the next day, so that whole
                // day is offered.
                if (turnToNextDay(startTime)) {
                    for (h in 0..23) {
                        list.add(AppointmentDateTime(h, st))
                        list.add(AppointmentDateTime(h, st + 30))
                    }
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = startTime
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    // From the starting hour, only the st + 30 slot is offered, and only if it is
                    // still ahead. With st 0: a start at 14:10 gives 14:30, then 15:00 to 23:30; a
                    // start at 14:40 begins at 15:00.
                    if (calendar.get(Calendar.MINUTE) < endTime) {
                        list.add(AppointmentDateTime(hour, endTime))
                    }

                    for (h in hour + 1..23) {
                        list.add(AppointmentDateTime(h, st))
                        list.add(AppointmentDateTime(h, st + 30))
                    }
                }
            }
            endDate -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = this.endTime
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)

                // For example, with the end at 10:45 and st 0, the list is 00:00 to 09:30, then
                // 10:00, and also 10:30 because 45 > 30.
                for (h in 0..hour - 1) {
                    list.add(AppointmentDateTime(h, st))
                    list.add(AppointmentDateTime(h, st + 30))
                }

                list.add(AppointmentDateTime(hour, st))
                if (minute > endTime) {
                    list.add(AppointmentDateTime(hour, endTime))
                }
            }
            else -> {
                for (h in 0..23) {
                    list.add(AppointmentDateTime(h, st))
                    list.add(AppointmentDateTime(h, st + 30))
                }
            }
        }
        // Replacing the contents of the observable list, rather than assigning a new one, is what
        // lets the adapter see the change.
        dataList.clear()
        dataList.addAll(list)
    }

    private fun validateButton() {
        // This only changes i's look; the click handler checks again on its own.
        if (checkTimeAndType()) {
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).i.setBackgroundResource(R.drawable.q)
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).i.setTextColorRes(R.color.b0)
        } else {
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).i.setBackgroundResource(R.drawable.w)
            (dataBindingView as JuniorAppointmentTimePickerFragmentBinding).i.setTextColorRes(R.color.t)
        }
    }

    override fun onResume() {
        super.onResume()
        // On every resume, the route is called with method saveSource and fromStudyPlan false; its
        // result is not used.
        RouterConstants.openUrl(null, "/profile/service/servicer/profile/source", Param().apply {
            put("fromStudyPlan", false)
            put("method", "saveSource")
        })
    }

    companion object {
        const val K_OBJECT_COURSE_ID = "courseId"
        const val K_OBJECT_CTYPE = "ctype"
        const val K_OBJECT_SID = "sid"
        const val K_OBJECT_STYPE = "stype"
        const val K_OBJECT_START_TIME = "start_time"    //手动选择的上课开始时间
        const val K_OBJECT_SERIAL_NUMBER = "requestNumber"
        const val K_OBJECT_SERVICER_PROFILE = "currentTeacher"
        const val K_OBJECT_AFTER_ACTION = "afterAction"
        const val K_OBJECT_FROM = "from"
    }
}
