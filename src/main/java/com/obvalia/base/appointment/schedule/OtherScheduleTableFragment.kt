/*
 * Shows a teacher's schedule table for booking a class and turns the screen's callbacks into
 * navigation, dialogs, chat messages and view-model calls. Route arguments are copied into fields
 * in initData, which also starts loading the schedule. SetComposeContent collects the view model's
 * flows and passes their values and the click handlers to OtherScheduleTableScreen. A
 * teacher-change binder registered in initViews and released in onDestroyView can swap the
 * servicer while the page is open. Event-bus events trigger a refresh or close the page.
 */
package com.obvalia.base.appointment.schedule

import android.content.Intent
import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.databinding.ViewDataBinding
import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.dialog.AppointmentForbiddenDlg
import com.obvalia.base.appointment.helper.SingleClassAppointmentHelper
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.utils.OtherScheduleTableEvent
import com.obvalia.base.appointment.viewmodel.BookingActionState
import com.obvalia.base.appointment.viewmodel.OtherScheduleTableViewModel
import com.obvalia.base.appointment.viewmodel.SchedulePageState
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.course.model.LessonEvent
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.Util
import com.obvalia.utils.dialog.SDAlertDlg

/**
 * 预约课程
 */
@Route(
    path = "/base_appointment/schedule/fragment/otherscheduletable",
    name = "预约课程fragment"
)
class OtherScheduleTableFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * Teacher shown on the page, first taken from the route option in initData and replaced when
     * the teacher binder reports a matching id.
     */
    private var mServicer: MemberInfo? = null
    private var mCourseType: CourseType? = null
    /**
     * Compared with the binder's teacherId, so it acts as the key that decides whether a teacher
     * change belongs to this page.
     */
    private var mCourseId: Long = 0

    /**
     * Zero means there is no purchase, which hides the refund button and makes handleRefund do
     * nothing.
     */
    private var mPurchasedId: Long = 0

    /**
     * Assigned only in initData after the option check, so handleSendMessage throws if it runs
     * after initData returned false.
     */
    private lateinit var mChat: Chat
    private lateinit var mChatInfo: ChatInfo

    @JvmField
    @Autowired(name = "option")
    var otherScheduleTableOption: OtherScheduleTableOption? = null

    @JvmField
    @Autowired(name = "refer_url")
    var mReferUrl: String? = null

    /**
     * Passes the host activity as owner when attached, otherwise the fragment, and is created on
     * first access.
     */
    private val viewModel: OtherScheduleTableViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            OtherScheduleTableViewModel::class.java,
            activity ?: this
        )
    }

    @Composable
    override fun SetComposeContent() {
        val pageStateState = viewModel.pageState.collectAsState()
        val forbiddenTipsState = viewModel.forbiddenTips.collectAsState()
        val selectedTabState = viewModel.selectedTab.collectAsState()
        val bookingSlotState = viewModel.bookingSlotState.collectAsState()
        val bookingActionState = viewModel.bookingActionState.collectAsState()

        // Parent builds never show the forbidden banner; other builds show it only for
        // single-class courses, the same rule initData uses before loading the tips.
        val shouldShowForbiddenTips = if (BaseApp.isParentBuild()) {
            false
        } else {
            mCourseType == CourseType.kSingleClass
        }

        // The abroad booking tabs appear only when the app runs as the abroad instance and the
        // course is single-class.
        val isAbroadSingleClass = if (AppInstanceHelper.getInstance().isAbroad) {
            mCourseType == CourseType.kSingleClass
        } else {
            false
        }

        // Show a toast for each finished booking action, then reset it
        val bookingAction = bookingActionState.value
        // Keyed on the current action, so each new Success or Error shows one toast; clearing the
        // action afterwards changes the key, and the relaunched effect falls into the empty
        // branch.
        LaunchedEffect(bookingAction) {
            val action = bookingActionState.value
            when (action) {
                is BookingActionState.Success -> {
                    // The view model reports the fixed keys "submit" and "cancel", mapped to
                    // localized strings; any other text is shown as it is.
                    val message = when (action.message) {
                        "submit" -> getString(R.string.appointment_submit_success)
                        "cancel" -> getString(R.string.appointment_cancel_success)
                        else -> action.message
                    }
                    RendavelToastUtils.showLENGTH_SHORT(message!!)
                    viewModel.clearBookingAction()
                }
                is BookingActionState.Error -> {
                    // An empty error message is cleared without a toast.
                    if (action.message.isNotEmpty()) {
                        RendavelToastUtils.showLENGTH_SHORT(action.message)
                    }
                    viewModel.clearBookingAction()
                }
                else -> {}
            }
        }

        // The refund button shows only for ordinary courses that carry a purchase id, so a
        // single-class course with a purchase id still gets none.
        OtherScheduleTableScreen(
            activity = activity,
            pageState = pageStateState.value,
            forbiddenTips = forbiddenTipsState.value,
            servicer = mServicer,
            shouldShowForbiddenTips = shouldShowForbiddenTips,
            showRefundButton = mCourseType == CourseType.kOrdinary && mPurchasedId != 0L,
            showNavigationBarNew = showNavigationBarNew,
            showNavigationBackView = showNavigationBackView,
            navBarTitle = getString(R.string.other_schedule_table_title),
            onBackClick = {
                mFragmentTransactor?.transactBack() ?: mActivity?.onBackPressed()
            },
            onScheduleItemClick = { model ->
                handleScheduleItemClick(model)
            },
            onSendMessage = { message ->
                handleSendMessage(message)
            },
            onRefundClick = {
                handleRefund()
            },
            onForbiddenBannerClick = {
                handleForbiddenBannerClick()
            },
            onForbiddenRuleClick = {
                viewModel.dismissForbiddenTips()
            },
            onTeacherAvatarClick = {
                handleTeacherAvatarClick()
            },
            showSingleClassAbroadTabs = isAbroadSingleClass,
            selectedTab = selectedTabState.value,
            bookingSlots = bookingSlotState.value,
            onTabSelected = { tab ->
                viewModel.switchTab(tab)
            },
            onSubmitBooking = { teacherId, itemId ->
                viewModel.submitBookingRequest(teacherId, itemId)
            },
            onCancelSlot = { slot ->
                handleCancelSlotClick(slot)
            },
            onClearError = {
                viewModel.clearBookingAction()
            }
        )
    }

    /**
     * Both analytics events fire before the option check, so they are logged even when the page
     * has no option.
     */
    override fun initData(): Boolean {
        UMAnalyticsHelper.onEvent(activity, "reserve_teacher", "页面进入")
        UMAnalyticsHelper.onEvent(activity, "appointment_list", "enter_timetable")

        // Without a route option nothing is initialized and false is returned, leaving the chat
        // fields unset.
        val option = otherScheduleTableOption ?: return false

        mCourseType = option.courseType
        mCourseId = option.courseId
        mPurchasedId = option.purchasedId

        mServicer = option.servicer
        reportActivityShow(mReferUrl, mServicer?.id)

        // Requires option.servicer to be non-null; the !! throws otherwise, as does a missing chat
        // for that info.
        mChatInfo = ChatManager.instance().getChatInfoWithMember(mServicer!!)
        mChat = ChatManager.instance().getChatWithChatInfo(mChatInfo)!!

        // Starts the schedule load; the build flag is passed so the view model can treat parent
        // builds differently.
        viewModel.initScheduleList(option, BaseApp.isParentBuild())

        // Forbidden tips are requested under the same condition that makes the banner visible in
        // SetComposeContent.
        if (!BaseApp.isParentBuild() && mCourseType == CourseType.kSingleClass) {
            viewModel.loadForbiddenTips()
        }

        return true
    }

    override fun initViews() {
        super.initViews()
        bindTeacherChange()

        // An alert message in the route option is shown once as a blocking dialog that cannot be
        // dismissed by back press.
        otherScheduleTableOption?.let { option ->
            if (!TextUtils.isEmpty(option.alertMessage)) {
                SDAlertDlg.showAlert(option.alertMessage, activity, null)
                    .setCancelable(false)
                    .setConfirmText(getString(R.string.alert_confirm))
                    .setConfirmColor(R.color.alert_confirm_color)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters the binder registered in initViews so this fragment no longer gets teacher
        // changes after its view is gone.
        unBindTeacherChange()
        UMAnalyticsHelper.onEvent(activity, "appointment_list", "exit_timetable")
        super.onDestroyView()
    }

    @Suppress("unused")
    override fun onEventMainThread(event: Event) {
        when (event.type) {
            LessonEvent.kEventRefundLesson -> {
                // A refund closes the page; with no transactor the event is ignored.
                mFragmentTransactor?.transactBack() ?: return
            }
            OtherScheduleTableEvent.kEventOtherScheduleTable,
            AppointmentEventType.kScheduleApplySuccess -> {
                // A schedule change or a successful apply both reload the table.
                viewModel.refresh()
            }
        }
    }

    private fun bindTeacherChange() {
        val service = ARouter.getInstance()
            .build("/junior_appointment/service/teacher/binder")
            .navigation() as? AppointmentTeacherBindService

        // The servicer and the view model owner change only when the reported id equals mCourseId,
        // while the page-show report is sent for any non-empty source, matched or not.
        service?.registerBinder(this) { teacherId, info, source ->
            if (teacherId == mCourseId) {
                mServicer = info
                viewModel.updateOwner(info.id)
            }
            if (!TextUtils.isEmpty(source)) {
                reportActivityShow(source, info.id)
            }
        }
    }

    private fun unBindTeacherChange() {
        val service = ARouter.getInstance()
            .build("/junior_appointment/service/teacher/binder")
            .navigation() as? AppointmentTeacherBindService

        service?.unRegisterBinder(this)
    }

    private fun reportActivityShow(referUrl: String?, teacherId: Long?) {
        // A missing refer url is reported as a fixed fallback label so the parameter is never
        // empty.
        UMAnalyticsHelper.reportTrack(
            context, false, 1,
            Util.buildParams(
                "refer_url", if (TextUtils.isEmpty(referUrl)) "其他" else referUrl,
                "teacher_id", teacherId
            ),
            "1.2_A670015_page.2_Default_area.2_A670016_ele"
        )
    }

    /**
     * 处理排课页面点击事件
     */
    private fun handleScheduleItemClick(model: ScheduleTableModel) {
        // Parent builds, empty cells and a detached fragment ignore taps; the finishing check
        // follows so requireActivity below cannot fail.
        if (BaseApp.isParentBuild() || model.schedule == null || activity == null) {
            return
        }

        if (activity?.isFinishing == true) {
            return
        }

        // A missing weekday becomes 0L, so the date label is built from timestamp zero rather than
        // failing.
        val dayFocusTimeStamp = model.weekday ?: 0L
        val currentPageState = viewModel.pageState.value
        // The alert lead time comes from the loaded state: HasSchedule with alertBeforeHours 24
        // passes 24, while any other state, such as loading, passes 0.
        val clickableAlert = when (currentPageState) {
            is SchedulePageState.HasSchedule -> currentPageState.alertBeforeHours
            else -> 0
        }

        // The day label is the formatted date followed by the weekday name in parentheses; the
        // helper receives it with the teacher, course and source fields and runs the booking flow
        // for the tapped schedule.
        SingleClassAppointmentHelper(
            requireActivity(), mFragmentTransactor,
            mServicer, mCourseId,
            otherScheduleTableOption?.fromType ?: 0,
            mCourseType,
            TimeUtil.formatDate(dayFocusTimeStamp) +
                    "(" + ScheduleTimeUtils.getWeekdayName(context, dayFocusTimeStamp) + ")",
            clickableAlert, mReferUrl
        ).setWordLessonId(otherScheduleTableOption?.wordLessonId ?: 0)
            .singleClassAppointmentAction(model.schedule)
    }

    /**
     * 处理发送消息
     */
    private fun handleSendMessage(message: String) {
        // Opening the chat and closing this page happen only when sendText reports success; on
        // failure the page stays as it is.
        if (mChat.sendText(message, 1)) {
            UMAnalyticsHelper.onEvent(activity, "reserve_teacher", "没有预约时发送消息")

            val param = Param().apply {
                put("chat_info", ChatManager.instance().getChatInfoWithMember(mServicer!!))
                put("flags", Intent.FLAG_ACTIVITY_NEW_TASK)
                put("show_history", true)
            }

            RouterConstants.openUrl(null, "/message/activity/chat", param)
            // Closes this page after the chat screen has been requested, passing -1 and no data to
            // the transactor.
            mFragmentTransactor?.transactBack(-1, null)
        }
    }

    /**
     * 处理退费
     */
    private fun handleRefund() {
        // Guards the route even though the button is hidden when the id is zero.
        if (mPurchasedId == 0L) return
        val param = Param().apply {
            put("purchase_id", mPurchasedId)
        }
        RouterConstants.openUrl(activity, "/course/activity/drawback", param)
    }

    /**
     * 处理禁约提示点击
     */
    private fun handleForbiddenBannerClick() {
        // Does nothing until tips have loaded; the text and colour come from the loaded tips.
        val tips = viewModel.forbiddenTips.value.tips ?: return
        activity?.let {
            // Tapping inside this dialog dismisses the tips permanently, unlike the rule link,
            // which calls dismissForbiddenTips.
            val dialog = AppointmentForbiddenDlg(
                it,
                tips.textalert,
                tips.textalertcolor,
                clickListener = {
                    viewModel.dismissForbiddenTipsPermanently()
                }
            )
            dialog.show()
        }
    }

    /**
     * 处理教师入口点击
     */
    private fun handleTeacherAvatarClick() {
        val service = ARouter.getInstance()
            .build("/app_common/service/profile")
            .navigation() as? ProfileService
        // Opens the current servicer's profile; if no profile service is registered the tap does
        // nothing.
        service?.openProfile(context, mServicer)
    }

    /**
     * 处理取消时间段
     */
    private fun handleCancelSlotClick(slot: BookingSlot) {
        // The label uses the slot's day start, formatted the same way as in
        // handleScheduleItemClick, with the slot's reserve time filling the message.
        val act = activity ?: return
        val dateStr = TimeUtil.formatDate(slot.getDayBeginning()) +
            "(" + ScheduleTimeUtils.getWeekdayName(context, slot.getDayBeginning()) + ")"

        SimpleAlert.Builder(act)
            .setTitle(getString(R.string.cancel_slot_title))
            .setMessage(getString(R.string.cancel_slot_message, dateStr, slot.reserveTime()))
            .setCancelText(getString(R.string.cancel_slot_cancel))
            .setConfirmText(getString(R.string.cancel_slot_confirm))
            .setOnSimpleAlert { status ->
                if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                    // Only the confirm button cancels, by the slot's request id; the result comes
                    // back through bookingActionState and its toast.
                    viewModel.cancelBookingRequest(slot.requestId)
                }
            }
            .show()
    }
}
