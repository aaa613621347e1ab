/*
 * Shows a confirmation dialog with the formatted appointment time as soon as the views are set up,
 * and sends a cancellation of the vice course appointment when the user taps button b, with the
 * trimmed text of field c as the reason. The view model reports the result through its
 * cancelViceCourse live data, which loadData observes. On success the fragment shows a toast,
 * posts a cancel event on EventBus and leaves the screen. On failure it only shows a toast.
 * Cancelling the dialog leaves the screen the same way.
 */
package cn.obvalia.junior.appointment.cancel

import android.app.Activity
import android.os.Bundle
import cn.cydevex.ResourcesUtils
import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentCancelViceCourseJuniorBinding
import cn.obvalia.junior.appointment.viewmodel.CancelAppointmentViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.course.schedule.MakeAppointmentDlg
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmField

class JuniorCancelViceCourseFragment :
    BaseFragment<FragmentCancelViceCourseJuniorBinding>() {

    /**
     * Filled by ARouter injection from the "stamp" argument, the same key that instance() writes.
     * It is treated as seconds, since the dialog multiplies it by 1000 before formatting.
     */
    @JvmField
    @Autowired(name = "stamp")
    var stamp: Long = 0

    /**
     * activity ?: this makes the host activity the owner and lifecycle source when there is one,
     * and the fragment itself otherwise.
     */
    private val viewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            CancelAppointmentViewModel::class.java, activity ?: this)
    }

    override fun getLayoutResId(): Int = R.layout.y

    override fun initViews() {
        // Throws if the fragment is not attached, so initViews must only run while an activity is
        // present.
        val activity = activity!!
        showCancelViceCourseAppointmentDialog(activity, stamp) {

        }
        // The result does not come back here; it arrives later through viewModel.cancelViceCourse,
        // which loadData observes.
        dataBindingView.b.setOnClickListener {
            viewModel.cancelViceCourseAppointment(
                this.activity, stamp,
                dataBindingView.c.text.toString().trim()
            )
        }
    }

    override fun loadData() {
        // Observed with the fragment as lifecycle owner, so results are delivered only while the
        // fragment is active.
        viewModel.cancelViceCourse.observe(this) {
            if (it) {
                RendavelToastUtils.showLENGTH_SHORT(getString(R.string.D0))
                EventBus.getDefault().post(Event(AppointmentEventType.kCancelAppointment))
                // Pops the fragment through the transactor when one is set, and finishes the host
                // activity when there is none.
                mFragmentTransactor?.transactBack() ?: activity?.finish()
            } else {
                RendavelToastUtils.showLENGTH_SHORT(getString(R.string.C0))
            }
        }

    }

    companion object {
        fun instance(stamp: Long): JuniorCancelViceCourseFragment {
            val f = JuniorCancelViceCourseFragment()

            val arg = Bundle()
            arg.putLong("stamp", stamp)

            f.arguments = arg
            return f
        }
    }

    private fun showCancelViceCourseAppointmentDialog(
        activity: Activity,
        stamp: Long,
        confirm: () -> Unit
    ) {
        val content = activity.getString(
            R.string.P1,
            GeneralTimeUtil.formatTime(activity, stamp * 1000)
        )
        // The span starts at content.length and covers text.length - content.length characters.
        // For 20-character content it colors index 20, a single character.
        val text = content + "\n"
        // colors the part appended after the message
        val span = SpanUtils.setColorSpan(
            content.length,
            text.length - content.length,
            text,
            ResourcesUtils.getColor(activity, R.color.U)
        )

        // The callback gets true when confirm is pressed, which runs confirm. Any other answer
        // leaves the screen exactly as a successful cancel does.
        MakeAppointmentDlg.showDlg(
            span, activity, R.color.P,
            confirmText = R.string.g,
            cancelText = R.string.f
        ) { confirmClick, isLearnForFree ->
            if (confirmClick) {
                confirm()
            } else {
                mFragmentTransactor?.transactBack() ?: activity.finish()
            }
        }
    }
}
