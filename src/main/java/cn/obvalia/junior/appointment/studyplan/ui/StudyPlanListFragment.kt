/*
 * Shows the fixed weekly study plans in a vertical list and lets the parent remove one, add one,
 * open the weekly list web page or read an intro. The view model's studyPlans feed the shared
 * studyPlanList that the adapter renders, and onResume asks the view model to reload it. Removing
 * a plan takes a parent check, then a confirmation dialog, then a view-model delete. A successful
 * delete posts a refresh event, drops the row locally and may open a guide page listing affected
 * single classes. Every navigation tries mFragmentTransactor first and falls back to routing
 * through the activity.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentFragmentStudyPlanBinding
import cn.obvalia.junior.appointment.studyplan.adapter.StudyPlanListAdapter
import cn.obvalia.junior.appointment.studyplan.dialog.FixedAppointIntroDialog
import cn.obvalia.junior.appointment.studyplan.model.StudyPlan
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.base.appointment.dialog.AppointmentAlertDialog
import com.obvalia.base.appointment.dialog.AppointmentAlertStatus
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.TimeUtil
import de.greenrobot.event.EventBus
import org.json.JSONObject

/**
 * 固定预约
 */
@Route(name = "固定预约页面", path = "/junior_appointment/parent/studyplan/outer")
class StudyPlanListFragment : BaseFragment<ParentFragmentStudyPlanBinding>() {

    /**
     * Built on first access, which is after the view exists, and tied to the hosting activity when
     * attached, else to this fragment.
     */
    private val viewModel: StudyPlanViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            StudyPlanViewModel::class.java,
            activity ?: this
        )
    }

    /**
     * One list shared by the adapter, the observer in initObserver and deleteScheduleItem, so
     * every change here is what the list shows.
     */
    private val studyPlanList: ObservableArrayList<StudyPlan> = ObservableArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.parent_fragment_study_plan
    }

    override fun getNavBar(): View {
        return dataBindingView.clNavBar
    }

    override fun initViews() {
        val context = dataBindingView.recyclerView.context
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        dataBindingView.recyclerView.layoutManager = layoutManager
        dataBindingView.recyclerView.isNestedScrollingEnabled = false
        dataBindingView.recyclerView.setHasFixedSize(true)
        dataBindingView.recyclerView.isFocusable = false
        val adapter = StudyPlanListAdapter(context, studyPlanList)
        // The plan is removed only when the parent check returns 0 and the alert's left button is
        // pressed.
        adapter.onRemoveStudyPlanListener = {
            val checkDialog = ParentCheckDlg()
            checkDialog.show(activity, true) { which: Int ->
                if (which == 0) {
                    // schedulestamp is in seconds, so it is scaled to milliseconds before
                    // formatting as weekday plus hour and minute.
                    val dateTimeStr = TimeUtil.format(it.schedulestamp * 1000, "E HH:mm")
                    val msg = adapter.context?.getString(R.string.study_plan_remove_confirm_message, it.name, dateTimeStr)
                    // Falls back to 0 when the message string could not be built, so the colour
                    // span then starts at the beginning.
                    val startIndex: Int = msg?.indexOf(dateTimeStr) ?: 0
                    val span = SpanUtils.setColorSpan(
                        startIndex,
                        dateTimeStr.length,
                        msg,
                        ResourcesUtils.getColor(activity, R.color.study_plan_time_highlight)
                    )
                    AppointmentAlertDialog (
                        requireActivity(),
                        adapter.context?.getString(R.string.study_plan_remove_title),
                        span,
                        teacherAvatar = it.avatar,
                        appointTime = dateTimeStr,
                        courseName = it.title,
                        btnLeft = adapter.context?.getString(R.string.study_plan_remove_confirm),
                        btnRight = adapter.context?.getString(R.string.study_plan_remove_cancel)
                    ) { status: AppointmentAlertStatus ->
                        if (status == AppointmentAlertStatus.kLeft) {
                            // Runs only for the left ("confirm") button; the right button just
                            // closes the alert.
                            deleteScheduleItem(it)
                        }
                    }.show()
                }
            }
        }
        // Keeps the empty view in step whenever the adapter reports a data change.
        adapter.onDataChangedListener = {
            showListEmpty()
        }
        // The dialog cannot be dismissed by back or an outside tap, only by its OK button.
        adapter.showPlanCloseMessage = { title, msg ->
            SimpleAlert.Builder(requireActivity()).setTitle(title).setMessage(msg).setCancelable(false)
                .setConfirmText(adapter.context?.getString(R.string.dialog_ok)).show()
        }
        dataBindingView.recyclerView.adapter = adapter

        dataBindingView.clNavBar.setRightTextSize(16f)
        dataBindingView.clNavBar.setRightTextColor(
            ResourcesUtils.getColor(
                dataBindingView.clNavBar.context,
                R.color.nav_bar_right_text
            )
        )
        dataBindingView.clNavBar.setOnRightTextClick {
            // The web page also opens when mFragmentTransactor exists but transactActivity returns
            // null, because the elvis covers both cases.
            mFragmentTransactor?.transactActivity(URL_FIXED_WEEK_LIST)
                ?: RouterConstants.openWebPage(activity, URL_FIXED_WEEK_LIST)
        }
        dataBindingView.clNavBar.setBackViewClickListener {
            // Same fallback: the activity handles back when there is no transactor or it returns
            // null.
            mFragmentTransactor?.transactBack() ?: activity?.onBackPressed()
        }

        dataBindingView.tvAddStudyPlan.setOnClickListener {
            // The "method" parameter tells the course page it was opened for a study-plan
            // appointment.
            val params = Param()
            params.put("method", "studyPlanAppointment")
            mFragmentTransactor?.transactActivity(
                "/junior_appointment/service/appointment/course",
                params
            ) ?: RouterConstants.openUrl(
                activity,
                "/junior_appointment/service/appointment/course",
                params
            )
        }

        dataBindingView.introView.setOnClickListener {
            FixedAppointIntroDialog(requireActivity()).show()
        }
        // Registered after the adapter is attached, so the first emitted list fills a list the
        // adapter already shows.
        initObserver()

        adaptAddButtonForOrientation()
    }

    private fun adaptAddButtonForOrientation() {
        // Portrait keeps the button's layout values unchanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val tv = dataBindingView.tvAddStudyPlan
            val lp = tv.layoutParams as ConstraintLayout.LayoutParams
            // 宽度改为自适应
            lp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            lp.horizontalBias = 1.0f
            // 增加水平内边距
            val hPadding = resources.getDimensionPixelSize(R.dimen.add_study_plan_button_padding)
            tv.setPadding(hPadding, tv.paddingTop, hPadding, tv.paddingBottom)
            // Assigning the params back makes the view lay itself out again with the new width and
            // bias.
            tv.layoutParams = lp
        }
    }

    private fun deleteScheduleItem(studyPlan: StudyPlan) {
        // When the callback has no result, nothing happens: no toast, no removal.
        viewModel.deleteScheduleStamp(studyPlan.schedule_id, studyPlan.schedulestamp) {
            it.result?.run {
                // On failure only the server's error message is shown and the list stays as it
                // was.
                if (!isSuccess) {
                    RendavelToastUtils.showLENGTH_LONG(errorMessage)
                    return@run
                }
                val result = this.data.optJSONObject("ent")
                // Other screens are told to refresh before the local row is removed.
                EventBus.getDefault().post(Event(AppointmentEventType.kRefreshAppointment))
                LogEx.log("ent:$result")
                studyPlanList.remove(studyPlan)
                // Navigation to the cancel guide happens only when at least one non-zero
                // reservation time was parsed.
                val times = parseMergeReserveSingleClassTime(result)
                if (!TextUtils.isEmpty(times)) {
                    val params = Param()
                    params.put("times", times)
                    mFragmentTransactor?.transactActivity(
                        "/junior_appointment/cancel/guide_single_cancel",
                        params
                    ) ?: RouterConstants.openUrl(
                        activity,
                        "/junior_appointment/cancel/guide_single_cancel",
                        params
                    )
                }
            }
        }
    }

    private fun initObserver() {
        // The whole list is replaced on each emission, with this fragment as the lifecycle owner,
        // and the empty view is updated right after.
        viewModel.studyPlans.observe(this) { list ->
            studyPlanList.clear()
            studyPlanList.addAll(list)
            showListEmpty()
        }
    }

    /**
     * Joins the non-zero "stamp" values (seconds) of "ent.reserve_items" into readable times, e.g.
     * two items with stamps give "timeA、timeB". A null result or a missing array gives "".
     */
    private fun parseMergeReserveSingleClassTime(result: JSONObject?): String {
        val sb = StringBuilder()
        val jsonArray = result?.optJSONArray("reserve_items")
        jsonArray?.let {
            for (i in 0 until it.length()) {
                val stamp = it.optJSONObject(i).optLong("stamp")
                if (stamp != 0L) {
                    sb.append(TimeUtil.format(stamp * 1000, "yyyy-MM-dd E HH:mm"))
                    // The separator is left out only after the array's last index.
                    if (i != jsonArray.length() - 1) {
                        sb.append("、")
                    }
                }
            }
        }
        return sb.toString()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including returns from the add and cancel pages this fragment
        // opens.
        viewModel.scheduleTable()
    }

    private fun showListEmpty() {
        // Driven only by studyPlanList, so the list must be updated before this is called.
        dataBindingView.emptyView.visibility = if(studyPlanList.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Built once, when the companion object is first used, from the shared base URL plus a
         * fixed path.
         */
        private val URL_FIXED_WEEK_LIST =
            RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/fixedappointment/fixedweeklist"
    }
}
