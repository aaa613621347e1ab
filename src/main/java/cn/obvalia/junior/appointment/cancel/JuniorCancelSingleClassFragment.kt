/*
 * Fragment screen for cancelling one booked lesson. It shows the lesson's day and time, asks the
 * shared view model for a cancellation tip with a reason list, and then submits the cancellation
 * with the reason the user picked. loadData starts the tip request and observes two results. The
 * tip result fills tryCancelSingleClass and builds reasonAdapter, and the confirm button reads
 * both later. The cancel result either forwards a guide event carrying the course name or reports
 * success and leaves the screen.
 */
package cn.obvalia.junior.appointment.cancel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCProgressHUD
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentCancelSingleClassReasonJuniorBinding
import cn.obvalia.junior.appointment.dialog.CancelCourseAutoHoldDialog
import cn.obvalia.junior.appointment.dialog.CancelRemindDialog
import cn.obvalia.junior.appointment.model.CancelReason
import cn.obvalia.junior.appointment.model.TryCancelSingleClass
import cn.obvalia.junior.appointment.viewmodel.CancelAppointmentViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil
import de.greenrobot.event.EventBus
import me.jessyan.autosize.utils.AutoSizeUtils

class JuniorCancelSingleClassFragment : BaseFragment<FragmentCancelSingleClassReasonJuniorBinding>() {

    companion object {
        fun instance(stamp: Long, lessonid: Long): JuniorCancelSingleClassFragment {
            val fragment = JuniorCancelSingleClassFragment()
            val bundle = Bundle()
            bundle.putLong("stamp", stamp)
            bundle.putLong("lessonid", lessonid)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Treated as seconds: initViews multiplies it by 1000 before formatting, and it stays 0 when
     * no value is set.
     */
    @Autowired(name = "stamp")
    @JvmField
    var stamp = 0L

    @Autowired(name = "lessonid")
    @JvmField
    var lessonid = 0L

    /**
     * Null until initContentView runs; the confirm button reads a null adapter as no selection
     * (-1).
     */
    private var reasonAdapter: JuniorCancelReasonAdapter? = null

    /**
     * Set from the tip result; every read uses a safe call with a fallback, such as 0 for
     * tryStartTime.
     */
    private var tryCancelSingleClass: TryCancelSingleClass? = null

    /**
     * Built on first use, passing the host activity (or this fragment when there is none) as both
     * owner arguments.
     */
    private val viewModel: CancelAppointmentViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            CancelAppointmentViewModel::class.java,
            activity ?: this
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_cancel_single_class_reason_junior
    }

    /**
     * Passing true hides the reason list and shows the down arrow; false shows the list and the up
     * arrow.
     */
    private fun foldReasonList(fold: Boolean) {
        if (fold) {
            dataBindingView.clReasonContainer.visibility = View.GONE
            dataBindingView.ivReasonArrow.setImageResource(R.drawable.icon_reason_arrow_down)
        } else {
            dataBindingView.clReasonContainer.visibility = View.VISIBLE
            dataBindingView.ivReasonArrow.setImageResource(R.drawable.icon_reason_arrow_up)
        }
    }

    override fun initViews() {
        ShadowDrawable.Builder(dataBindingView.clLessonContainer)
            .setColor(ResourcesUtils.getColor(context, R.color.card_background))
            .setShadowColor(ResourcesUtils.getColor(context, R.color.card_shadow))
            .setOffsetY(AutoSizeUtils.dp2px(context, 10f))
            .setShadowRadius(AutoSizeUtils.dp2px(context, 12f))
            .apply()

        ShadowDrawable.Builder(dataBindingView.clReasonContainer)
            .setColor(ResourcesUtils.getColor(context, R.color.card_background))
            .setShadowColor(ResourcesUtils.getColor(context, R.color.card_shadow))
            .setOffsetY(AutoSizeUtils.dp2px(context, 10f))
            .setShadowRadius(AutoSizeUtils.dp2px(context, 12f))
            .apply()

        // Multiplying by 1000 turns the seconds stamp into the milliseconds the time helpers take.
        dataBindingView.tvLessonDay.text = getString(R.string.cancel_lesson_day_format, getLessonDay(stamp * 1000))
        dataBindingView.tvLessonTime.text = getString(R.string.cancel_lesson_time_format, getLessonTime(stamp * 1000))

        dataBindingView.btnConfirm.setOnClickListener {
            // -1 covers both no chosen reason and an adapter not built yet, so the request is not
            // sent and a toast is shown instead.
            if ((reasonAdapter?.getSelectedReason() ?: -1) == -1) {
                RendavelToastUtils.showLENGTH_SHORT(R.string.cancel_reason_not_selected)
                return@setOnClickListener
            }
            // A non-empty lessonAlert puts CancelRemindDialog in front of the request, and its
            // callback sends it. Both branches send the same arguments.
            if (!TextUtils.isEmpty(tryCancelSingleClass?.lessonAlert)) {
                CancelRemindDialog(
                    requireActivity(),
                    tryCancelSingleClass?.lessonAlert ?: "",
                    tryCancelSingleClass?.lessonStamp ?: 0L,
                    tryCancelSingleClass?.lessonProtectionTip ?: "",
                ) {
                    viewModel.cancelSingleClassAppointment(
                            activity,
                            stamp,
                            lessonid,
                            tryCancelSingleClass?.tryStartTime ?: 0,
                            reasonAdapter?.getSelectedReason() ?: -1
                        )
                }.show()
            } else {
                viewModel.cancelSingleClassAppointment(
                    activity,
                    stamp,
                    lessonid,
                    tryCancelSingleClass?.tryStartTime ?: 0,
                    reasonAdapter?.getSelectedReason() ?: -1
                )
            }
        }

        // Toggles the list by its current visibility: visible folds it, and gone or invisible
        // opens it.
        dataBindingView.tvReason.setOnClickListener {
            if (dataBindingView.clReasonContainer.visibility == View.VISIBLE) {
                foldReasonList(true)
            } else {
                foldReasonList(false)
            }
        }
    }

    /**
     * Runs confirm only for kConfirm; other statuses do nothing here.
     */
    private fun showCancelClassRemindDialog(alert: String, confirm: (() -> Unit)? = null) {
        SimpleAlert.Builder(requireActivity())
            .setTitle(getString(R.string.cancel_remind_title))
            .setMessage(alert)
            .setCancelText(getString(R.string.cancel_remind_cancel))
            .setConfirmText(getString(R.string.cancel_remind_confirm))
            .setOnSimpleAlert { status ->
                if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                    confirm?.invoke()
                }
            }.show()
    }

    private fun showCancelCourseAppointmentAutoHoldDialog(
        autoHoldAlert: String,
        confirm: (() -> Unit)? = null,
    ) {
        // The statuses are inverted here: kCancel continues through confirm, and kConfirm leaves
        // the screen. Posting to the main looper delays leaving until this callback has returned.
        // loadData passes no confirm, so kCancel just keeps the screen.
        CancelCourseAutoHoldDialog(requireActivity(), autoHoldAlert) { status ->
            when (status) {
                SimpleAlert.SimpleAlertStatus.kCancel -> confirm?.invoke()

                SimpleAlert.SimpleAlertStatus.kConfirm -> Handler(Looper.getMainLooper()).post {
                    // Goes back through mFragmentTransactor, or finishes the activity when the
                    // transactor is null.
                    mFragmentTransactor?.transactBack() ?: activity?.finish()
                }

                else -> {}
            }
        }.show()
    }

    /**
     * Needs tryCancelSingleClass to be set first, because it reads the course name and tip from
     * it.
     */
    private fun initContentView(reasons: ArrayList<CancelReason>) {
        dataBindingView.tvCourseName.text = tryCancelSingleClass?.courseName

        dataBindingView.tvLessonTip.text = Html.fromHtml(tryCancelSingleClass?.lessonTip)

        // Picking a reason folds the list and shows that reason's text on tvReason.
        val reasonList: ObservableArrayList<CancelReason> = ObservableArrayList()
        reasonList.addAll(reasons)

        reasonAdapter = JuniorCancelReasonAdapter(context, reasonList) {
            foldReasonList(true)
            dataBindingView.tvReason.text = it.reason
        }

        dataBindingView.rvReasons.layoutManager = LinearLayoutManager(context)
        dataBindingView.rvReasons.adapter = reasonAdapter
    }

    /**
     * The progress HUD is dismissed on both branches of the tip observer.
     */
    override fun loadData() {
        XCProgressHUD.show(activity)
        viewModel.cancelSingleClassAppointmentTip(activity, stamp)

        viewModel.cancelSingleClassReasons.observe(this) { tryCancelSC ->
            if (tryCancelSC != null) {
                XCProgressHUD.dismiss(activity)

                // The auto-hold dialog is shown before the content is filled, with no confirm
                // callback.
                if (!TextUtils.isEmpty(tryCancelSC.autoHoldAlert)) {
                    showCancelCourseAppointmentAutoHoldDialog(tryCancelSC.autoHoldAlert!!)
                }

                tryCancelSingleClass = tryCancelSC
                initContentView(tryCancelSC.reasons)
            } else {
                XCProgressHUD.dismiss(activity)
            }
        }

        // A non-null result is sent on as an event, copied with courseName from the tip. A null
        // result counts as success: a toast, a kCancelAppointment event, then the screen is left.
        viewModel.cancelSingleClass.observe(this) { guideCancelFixedClass ->
            if (guideCancelFixedClass != null) {
                EventBus.getDefault().post(
                    Event(
                        CancelClassEventType.kGuideCancelFixedClass
                    ).apply {
                        this.setData(
                            guideCancelFixedClass.copy(
                                courseName = tryCancelSingleClass?.courseName
                            )
                        )
                    }
                )

            } else {
                RendavelToastUtils.showLENGTH_SHORT(getString(R.string.cancel_success))
                EventBus.getDefault().post(Event(AppointmentEventType.kCancelAppointment))
                mFragmentTransactor?.transactBack() ?: activity?.finish()
            }
        }
    }

    /**
     * Builds text in the form MM-dd followed by the weekday name in parentheses; time is in
     * milliseconds.
     */
    private fun getLessonDay(time: Long): String {
        return TimeUtil.getTimeStr(time, "MM-dd") + " (" +
                ScheduleTimeUtils.getWeekdayName(context, time) + ")"
    }

    private fun getLessonTime(time: Long): String {
        return TimeUtil.getTimeStr(time, "HH:mm")
    }
}
