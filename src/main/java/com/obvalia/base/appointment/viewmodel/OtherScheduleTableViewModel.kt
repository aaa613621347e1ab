/*
 * Loads and publishes the state of a teacher's schedule screen, which has an available-schedule
 * tab and a booking-request tab. initScheduleList picks one of three query endpoints for an
 * OtherOpenedScheduleList, registers queryFinishListener and starts the query. The listener turns
 * the result into pageState: either a flat list of day headers and time rows, or one of three
 * empty states. The booking tab is loaded lazily by switchTab. Submit and cancel post a request,
 * report the outcome in bookingActionState and reload the timetable. initScheduleList must run
 * first; until then teacherId and courseId are sent as 0 and refresh does nothing.
 */
package com.obvalia.base.appointment.viewmodel

import com.obvalia.account.AccountImpl
import com.obvalia.base.appointment.constants.AppointSPConstants
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.BookingSlotModel
import com.obvalia.base.appointment.model.OtherOpenedScheduleList
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.module.ForbiddenTips
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * 他人排期页的 ViewModel。
 *
 * 维护三块状态流：
 * - [pageState]：主空态/列表态
 * - [forbiddenTips]：禁预约提示
 * - [selectedTab] + [bookingSlotState] + [bookingActionState]：Tab / 约课请求时间表 / 约课请求提交与取消结果
 *
 */
class OtherScheduleTableViewModel : RendaVelViewModel() {

    /**
     * Null until initScheduleList runs, so refresh and updateOwner do nothing before then.
     */
    private var servicerScheduleList: OtherOpenedScheduleList? = null
    private var courseType: CourseType? = null
    private var isServicer: Boolean = false
    /**
     * Taken from option.servicer, or 0 when there is no servicer; sent as teaid in every booking
     * call.
     */
    private var teacherId: Long = 0
    private var courseId: Long = 0

    private val _pageState = MutableStateFlow<SchedulePageState>(SchedulePageState.Loading)
    val pageState: StateFlow<SchedulePageState> = _pageState

    private val _forbiddenTips = MutableStateFlow(ForbiddenTipsState())
    val forbiddenTips: StateFlow<ForbiddenTipsState> = _forbiddenTips

    private val _selectedTab = MutableStateFlow(ScheduleFilterTab.AVAILABLE)
    val selectedTab: StateFlow<ScheduleFilterTab> = _selectedTab

    private val _bookingSlotState = MutableStateFlow<BookingSlotState>(BookingSlotState.Idle)
    val bookingSlotState: StateFlow<BookingSlotState> = _bookingSlotState

    /** 约课请求提交 / 取消的结果；[clearBookingAction] 复位为 Idle。 */
    private val _bookingActionState = MutableStateFlow<BookingActionState>(BookingActionState.Idle)
    val bookingActionState: StateFlow<BookingActionState> = _bookingActionState

    /**
     * Set only by a successful timetable response, even an empty one; after a failed load, the
     * next switch to REQUEST tries again.
     */
    private var bookingLoaded = false

    /**
     * A failed query is ignored, so pageState keeps its previous value, which is Loading on the
     * first query.
     */
    private val queryFinishListener = IQueryList.OnQueryFinishListener { isSuccess, _, _ ->
        if (!isSuccess) return@OnQueryFinishListener
        // A null list counts as zero items and takes the empty branch.
        if ((servicerScheduleList?.itemCount() ?: 0) > 0) {
            val days = servicerScheduleList?.days() ?: arrayListOf()
            val items = buildScheduleListData(days)
            _pageState.value = SchedulePageState.HasSchedule(
                items = items,
                alertBeforeHours = servicerScheduleList?.alertBeforeHours ?: 0
            )
        } else {
            // The empty states are checked in order: servicer first, then single class, then the
            // IM message, which falls back to an empty string.
            _pageState.value = if (isServicer) {
                SchedulePageState.EmptyServicer
            } else if (courseType == CourseType.kSingleClass) {
                SchedulePageState.EmptySingleClass
            } else {
                SchedulePageState.EmptyIM(servicerScheduleList?.imNotifyString ?: "")
            }
        }
    }

    /**
     * 把后端返回的单课区间列表按「日起点时间戳」分组，插入 section header：
     * ```
     * [SectionHeader(day1), Time, Time, SectionHeader(day2), Time ...]
     * ```
     */
    private fun buildBookingSlotListData(slots: List<BookingSlot>): List<BookingSlotModel> {
        val resultList = ArrayList<BookingSlotModel>()
        // LinkedHashMap keeps days in the order they first appear and merges slots of the same day
        // that are not next to each other; slots A(day1), B(day2), C(day1) become [H(day1), A, C,
        // H(day2), B].
        val grouped = LinkedHashMap<Long, MutableList<BookingSlot>>()
        for (slot in slots) {
            val day = slot.getDayBeginning()
            grouped.getOrPut(day) { ArrayList() }.add(slot)
        }
        for ((day, timeSlots) in grouped) {
            resultList.add(BookingSlotModel(true, day))
            for (slot in timeSlots) {
                resultList.add(BookingSlotModel(false, day, slot))
            }
        }
        return resultList
    }

    /**
     * 把 `weekDays` + 每日排期展开成平铺的 [ScheduleTableModel] 列表。
     * 每天起始是一行首参为 true 的 SectionHeader（含日起点时间戳），
     * 之后跟着该日所有具体时间段 item。
     */
    private fun buildScheduleListData(weekDays: ArrayList<Long>): List<ScheduleTableModel> {
        val resultList = ArrayList<ScheduleTableModel>()
        // A header is added for every day, even when getByDay returns null and no time rows follow
        // it.
        for (dayBeginning in weekDays) {
            resultList.add(ScheduleTableModel(true, dayBeginning))
            servicerScheduleList?.let { list ->
                list.getByDay(dayBeginning)?.let {
                    it.forEach { time ->
                        resultList.add(ScheduleTableModel(false, dayBeginning, time))
                    }
                }
            }
        }
        return resultList
    }

    /**
     * On success the timetable is reloaded so the list matches the server; a null result changes
     * no state.
     */
    fun cancelBookingRequest(requestId: Long) {
        val params = JSONObject()
        params.put("request_id", requestId)

        HttpTaskBuilder("/kidapi/ugc/curriculum/classroom/booking/request/cancel")
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                val result = it.result ?: return@setListener
                if (result.success) {
                    _bookingActionState.value = BookingActionState.Success("cancel")
                    loadBookingTimetable()
                } else {
                    // A null error message is published as an empty string.
                    _bookingActionState.value = BookingActionState.Error(result.errorMsg() ?: "")
                }
            }.execute()
    }

    /**
     * Call this after the UI has handled Success or Error, so the state goes back to Idle.
     */
    fun clearBookingAction() {
        _bookingActionState.value = BookingActionState.Idle
    }

    /**
     * Hides the tip for now only; the saved preference is not changed, so a later
     * loadForbiddenTips can show it again.
     */
    fun dismissForbiddenTips() {
        _forbiddenTips.value = _forbiddenTips.value.copy(visible = false)
    }

    /** 关闭提示并持久化开关，之后 [loadForbiddenTips] 不再请求。 */
    fun dismissForbiddenTipsPermanently() {
        _forbiddenTips.value = _forbiddenTips.value.copy(visible = false)
        AppointSPConstants.setShowForbiddenAppointmentTips(false)
    }

    fun initScheduleList(option: OtherScheduleTableOption, isServicer: Boolean) {
        this.isServicer = isServicer
        this.courseType = option.courseType
        this.teacherId = option.servicer?.id() ?: 0L
        this.courseId = option.courseId
        // The own-account check comes first, so a teacher viewing their own schedule uses the
        // fortea endpoint even for a single-class course.
        servicerScheduleList = when {
            teacherId == AccountImpl.getImpl().uid -> {
                OtherOpenedScheduleList("/reserve/pub/fortea", teacherId)
            }
            courseType == CourseType.kSingleClass -> {
                OtherOpenedScheduleList(
                    "/kidapi/ugc/curriculum/classroom/time/table/full/get",
                    teacherId
                ).apply {
                    courseId = option.courseId
                }
            }
            else -> {
                OtherOpenedScheduleList("/reserve/pub/v2", teacherId)
            }
        }
        // The listener is registered before refresh so the first result reaches it.
        servicerScheduleList?.registerOnQueryFinishListener(queryFinishListener)
        servicerScheduleList?.refresh()
    }

    fun loadBookingTimetable() {
        _bookingSlotState.value = BookingSlotState.Loading
        val params = JSONObject()
        params.put("teaid", teacherId)
        params.put("kid", courseId)
        params.put("slot_status", 1)

        HttpTaskBuilder("/kidapi/ugc/curriculum/classroom/booking/request/timetable")
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                val result = it.result ?: return@setListener
                if (result.success) {
                    val entObj = result.data?.optJSONObject("ent")
                    val slotsArray = entObj?.optJSONArray("slots")
                    // A missing ent, a missing slots array and an empty array all give Empty.
                    if (slotsArray != null && slotsArray.length() > 0) {
                        val slots = ArrayList<BookingSlot>()
                        for (i in 0 until slotsArray.length()) {
                            val obj = slotsArray.getJSONObject(i)
                            slots.add(BookingSlot.parse(obj))
                        }
                        val grouped = buildBookingSlotListData(slots)
                        _bookingSlotState.value = BookingSlotState.HasSlots(grouped)
                    } else {
                        _bookingSlotState.value = BookingSlotState.Empty
                    }
                    bookingLoaded = true
                } else {
                    _bookingSlotState.value = BookingSlotState.Empty
                }
            }.execute()
    }

    fun loadForbiddenTips() {
        // When the saved flag is off, no request is made and the tip stays hidden as in the
        // default state.
        if (!AppointSPConstants.getShowForbiddenAppointmentTips()) return

        HttpTaskBuilder("/kidapi/ugc/curriclum/compulsory/education/tips/get")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                val result = it.result ?: return@setListener
                if (result.success) {
                    val tips = ForbiddenTips.parse(result.data)
                    // The state changes only when the tip needs an alert; otherwise the current
                    // value stays.
                    if (tips != null && tips.needshowalert) {
                        _forbiddenTips.value = ForbiddenTipsState(
                            visible = true,
                            tips = tips
                        )
                    }
                }
            }.execute()
    }

    override fun onCleared() {
        // Unregistering before super stops the list from calling this cleared ViewModel again.
        servicerScheduleList?.unregisterOnQueryFinishedListener(queryFinishListener)
        super.onCleared()
    }

    fun refresh() {
        // Runs the query again; the result reaches pageState through queryFinishListener.
        servicerScheduleList?.refresh()
    }

    fun submitBookingRequest(stamp: Long, bookingType: Int) {
        val params = JSONObject()
        params.put("teaid", teacherId)
        params.put("kid", courseId)
        params.put("stamp", stamp)
        // stamp and bookingType are sent unchanged; the server reply decides Success or Error.
        params.put("booking_type", bookingType)

        HttpTaskBuilder("/kidapi/ugc/curriculum/classroom/booking/request/submit")
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                val result = it.result ?: return@setListener
                if (result.success) {
                    _bookingActionState.value = BookingActionState.Success("submit")
                    loadBookingTimetable()
                } else {
                    _bookingActionState.value = BookingActionState.Error(result.errorMsg() ?: "")
                }
            }.execute()
    }

    fun switchTab(tab: ScheduleFilterTab) {
        _selectedTab.value = tab
        // Only the REQUEST tab triggers a load, and only until one has succeeded.
        if (tab == ScheduleFilterTab.REQUEST && !bookingLoaded) {
            loadBookingTimetable()
        }
    }

    fun updateOwner(teacherId: Long) {
        // Only the list's owner changes; teacherId here stays the value from initScheduleList, so
        // booking calls still send it.
        servicerScheduleList?.updateOwner(teacherId)
    }
}
