/*
 * Lets a parent edit a fixed study plan by picking a time slot from a servicer's weekly schedule.
 * Route arguments and the optional StudyPlanExtraManager extra set up the fragment;
 * bindServicerProfile then shows the servicer and requests the weekly time list. The teacherTime
 * observer stores the days in teacherTimes and copies the slots of the day at selectedDayIndex
 * into timeItems, which the list adapter shows. Tapping a free slot holds it through
 * StudyPlanViewModel, and the bindStudyPlan result either opens the study plan page or shows a
 * toast. Tapping a booked slot only shows a confirmation dialog.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager

import cn.cydevex.ResourcesUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentFragmentStudyPlanEditBinding
import cn.obvalia.junior.appointment.studyplan.adapter.StudyTimeListAdapter
import cn.obvalia.junior.appointment.studyplan.model.StudyPlanExtraManager
import cn.obvalia.junior.appointment.studyplan.model.TeacherTime
import cn.obvalia.junior.appointment.studyplan.model.TeacherTimeItem
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel
import cn.obvalia.junior.appointment.component.data.OnPurchaseCourseUserBind
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.base.appointment.constants.AppointSPConstants
import com.obvalia.base.appointment.dialog.AppointmentAlertDialog
import com.obvalia.base.appointment.dialog.AppointmentForbiddenDlg
import com.obvalia.base.appointment.helper.FixAppointmentHelper
import com.obvalia.base.appointment.viewmodel.ForbiddenTipsViewModel
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.Util
import com.obvalia.account.image.MemberInfo
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/junior_appointment/parent/studyplanedit/outer", name = "固定预约编辑页面")
class StudyPlanEditFragment : BaseFragment<ParentFragmentStudyPlanEditBinding>(),
    OnPurchaseCourseUserBind, View.OnClickListener {

    /**
     * Route argument used as the course id: it goes into the select-teacher params as "courseId",
     * into KidDefinition.getCourseType and into the course name request.
     */
    @JvmField
    @Autowired(name = "kid")
    var kid: Long = 0

    @JvmField
    @Autowired(name = "ctype")
    var ctype: Int = 0

    @JvmField
    @Autowired(name = "sid")
    var sid: Long = 0

    @JvmField
    @Autowired(name = "stype")
    var stype: Int = 0

    @JvmField
    @Autowired(name = "servicerProfile")
    var servicerProfile: ServicerProfile? = null

    /**
     * Created lazily with the activity as owner when one is attached, otherwise the fragment, so
     * the same model is shared with other fragments of that activity.
     */
    private val studyPlanViewModel: StudyPlanViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            StudyPlanViewModel::class.java,
            activity ?: this
        )
    }

    private val forbiddenTipsViewModel: ForbiddenTipsViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            ForbiddenTipsViewModel::class.java,
            activity ?: this
        )
    }

    /**
     * Replaced whole by each teacherTime emission and indexed by selectedDayIndex, so a bounds
     * check on size is needed before reading a day.
     */
    private var teacherTimes: ArrayList<TeacherTime> = ArrayList()
    /**
     * Handed to StudyPlanTimeListAdapter as its item list, so the clear and addAll calls on it
     * change what the list shows.
     */
    private val timeItems: ObservableArrayList<Any> = ObservableArrayList()
    /**
     * Starts at 1 and is changed only by the day selector listener; both observeViewModels and
     * updateTimeList read the day at this index.
     */
    private var selectedDayIndex: Int = 1

    /**
     * Kept at -1 when no value is passed; holdStudyPlanStamp then gets 5 instead, and the value 7
     * makes isSpecialCourse true.
     */
    @JvmField
    @Autowired(name = "source")
    var source: Int = -1

    @JvmField
    @Autowired(name = "installurl")
    var installurl: String = ""

    @JvmField
    @Autowired(name = "audio")
    var audio: String = ""

    /**
     * Cache for fetchCourseTitle; empty means the name has not been fetched yet or came back
     * empty.
     */
    private var courseTitle: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.parent_fragment_study_plan_edit
    }

    override fun initViews() {
        dataBindingView.n.layoutManager = LinearLayoutManager(context)

        // The adapter shares timeItems, so later list updates need no new adapter.
        val adapter = StudyTimeListAdapter(context, timeItems)
        // Inflated with a null parent and added as a header, so it sits above the first time slot.
        val placeHolder = LayoutInflater.from(adapter.context).inflate(
            R.layout.e0,
            null,
            false
        )
        adapter.addHeaderView(placeHolder)

        adapter.setItemPresenter(object : ItemClickPresenter<Any> {
            override fun onItemClick(v: View, item: Any) {
                if (item is TeacherTimeItem) {
                    // A slot with a positive peer is already taken and only gets the confirmation
                    // dialog; zero or negative lets the user hold it.
                    if (item.peer > 0L) {
                        showConfirmDialog(
                            item.startstamp,
                            teacherTimes[selectedDayIndex].startexecstamp
                        )
                    } else {
                        // The callback holds the chosen slot for the servicer, falling back to
                        // servicer id 0 when no profile is set and passing the timestamp divided
                        // by 1000, e.g. 5000 becomes 5.
                        FixAppointmentHelper.showAddStudyPlanAlertDialog(
                            activity,
                            item.startstamp,
                            teacherTimes[selectedDayIndex].startexecstamp,
                            servicerProfile?.avatarUrl(),
                            fetchCourseTitle(kid)
                        ) { timestamp ->
                            studyPlanViewModel.holdStudyPlanStamp(
                                adapter.context,
                                kid,
                                (servicerProfile?.id() ?: 0L),
                                if (source == -1) 5 else source,
                                timestamp / 1000,
                                0
                            )
                        }
                    }
                }
            }
        })

        dataBindingView.n.adapter = adapter

        // Values from the extra override route arguments: audio and installurl only when non-null,
        // but source is always overwritten once an extra exists.
        StudyPlanExtraManager.getExtra()?.let {
            it.audio?.let { audio = it }
            it.installurl?.let { installurl = it }
            source = it.source
        }

        // The audio clip plays only when some value was passed; an empty string skips playback.
        if (!TextUtils.isEmpty(audio)) {
            VoicePlayer.instance().play(context, audio)
        }

        bindServicerProfile()
        dataBindingView.y.visibility = if (InterStudentHelper.isInterStudent()) View.GONE else View.VISIBLE

        // Changing the day only redraws from the stored teacherTimes and makes no new request.
        dataBindingView.b.setOnDaySelectedListener { index ->
            selectedDayIndex = index
            updateTimeList()
        }

        // Observers and click listeners are set up after bindServicerProfile, which has already
        // requested the time list.
        observeViewModels()
        bindClickListeners()
    }

    /**
     * Reports the bind event every time, but only replaces the profile when the bound id equals
     * kid.
     */
    override fun onBindFrom(id: Long, memberInfo: MemberInfo, from: String) {
        UMAnalyticsHelper.reportEvent(
            context,
            false,
            1,
            Util.buildParams(
                "refer_url",
                from,
                "teacher_id",
                memberInfo.id()
            ),
            "1.2_A670017_page.2_Default_area.2_A670018_ele"
        )
        if (kid == id) {
            servicerProfile = ServicerProfile(memberInfo)
            bindServicerProfile()
        }
    }

    /**
     * Returns the cached name; otherwise it runs a getCourseName request through the router and
     * reads "courseName". An empty answer is not cached, so the next call asks again.
     */
    private fun fetchCourseTitle(kid: Long): String {
        if (!TextUtils.isEmpty(courseTitle)) {
            return courseTitle
        }
        courseTitle = RouterConstants.openUrl(
            activity,
            "/junior_appointment/service/appointment/course",
            Param().apply { put("method", "getCourseName"); put("kid", kid) }
        ).data.optString("courseName")
        return courseTitle
    }

    /**
     * The refresh event is posted first so pages listening for kRefreshAppointment reload before
     * the study plan page opens, either through the fragment transactor or through the router.
     */
    private fun navigateToStudyPlan() {
        EventBus.getDefault().post(Event(AppointmentEventType.kRefreshAppointment))
        val transactor = mFragmentTransactor
        if (transactor != null) {
            transactor.transactActivity("/junior_appointment/parent/studyplan")
        } else {
            RouterConstants.openUrl(activity, "/junior_appointment/parent/studyplan")
        }
    }

    /**
     * Only clicks from views with ids D2 or Z3 open teacher selection; the fragment itself is set
     * as the click listener on p and C.
     */
    @AutoClick
    override fun onClick(v: View) {
        AutoClickHelper.handleClick(v)
        if (v.id == R.id.D2 || v.id == R.id.Z3) {
            val params = buildSelectParams()
            val transactor = mFragmentTransactor
            val navigated = if (transactor != null) {
                transactor.transactActivity("/junior_appointment/select/single/teacher", params)
            } else {
                RouterConstants
                    .openUrl(activity, "/junior_appointment/select/single/teacher", params)
                    .result
            }

            // The hosting activity is finished only if navigation reports success and the host is
            // StudyPlanEditActivity.
            if (navigated && activity is StudyPlanEditActivity) {
                activity?.finish()
            }
        }
    }

    /**
     * Undoes the listener registration made in bindClickListeners and clears the extra read in
     * initViews, so a later page does not reuse it.
     */
    override fun onDestroy() {
        super.onDestroy()
        SingleClassAppointmentUtils.unregisterUserBindListener(this)
        StudyPlanExtraManager.clear()
    }

    /**
     * A fresh local id from LocalIdCreator is put in each time, so every call gets a different
     * requestNumber.
     */
    private fun buildSelectParams(): Param {
        val param = Param()
        param.put("courseId", kid)
        param.put("sid", sid)
        param.put("stype", stype)
        param.put("ctype", ctype)
        param.put("requestNumber", LocalIdCreator.instance().generate())
        param.put("from", 1)
        param.put("selectTeacherFirst", true)
        param.put("afterAction", 2)
        return param
    }

    /**
     * True for source 7 or course type 4; in that case bindServicerProfile hides p.
     */
    private fun isSpecialCourse(): Boolean {
        return source == 7 || KidDefinition.getCourseType(kid) == 4
    }

    /**
     * The time observer has three outcomes: the selected day has slots, so they are listed; some
     * other day has slots, so updateTimeListVisibility(true) runs; no day has any slot, so
     * updateTimeListVisibility(false) runs. E.g. with seven days, index 1 empty and day 3 holding
     * two slots, the second outcome applies.
     */
    private fun observeViewModels() {
        studyPlanViewModel.teacherTime.observe(this) { teacherTimes ->
            this@StudyPlanEditFragment.teacherTimes = teacherTimes
            if (this@StudyPlanEditFragment.teacherTimes.any { it.items.size > 0 }) {
                if (this@StudyPlanEditFragment.teacherTimes.size > this@StudyPlanEditFragment.selectedDayIndex
                    && this@StudyPlanEditFragment.teacherTimes[this@StudyPlanEditFragment.selectedDayIndex].items.size > 0
                ) {
                    val dayStart = ScheduleTimeUtils.getWeekdayTime(
                        this@StudyPlanEditFragment.selectedDayIndex,
                        this@StudyPlanEditFragment.teacherTimes[this@StudyPlanEditFragment.selectedDayIndex].startexecstamp
                    )
                    this@StudyPlanEditFragment.dataBindingView.v.text = String.format(
                        Locale.getDefault(),
                        "%s%s",
                        TimeUtil.formatDate(dayStart, "-"),
                        this@StudyPlanEditFragment.getString(R.string.W0)
                    )
                    this@StudyPlanEditFragment.timeItems.clear()
                    this@StudyPlanEditFragment.timeItems.addAll(this@StudyPlanEditFragment.teacherTimes[this@StudyPlanEditFragment.selectedDayIndex].items)
                    this@StudyPlanEditFragment.dataBindingView.d.visibility = View.GONE
                    this@StudyPlanEditFragment.dataBindingView.f.visibility = View.VISIBLE
                    this@StudyPlanEditFragment.dataBindingView.n.visibility = View.VISIBLE
                } else {
                    this@StudyPlanEditFragment.updateTimeListVisibility(true)
                    this@StudyPlanEditFragment.dataBindingView.v.text = ""
                }
            } else {
                this@StudyPlanEditFragment.updateTimeListVisibility(false)
            }
        }

        // The tips are only observed while the stored flag is set; confirming the forbidden dialog
        // clears that flag, so later visits skip the observer.
        if (AppointSPConstants.getShowForbiddenAppointmentTips()) {
            forbiddenTipsViewModel.forbiddenTips().observe(this) { tips ->
                if (tips != null && tips.needshowalert) {
                    dataBindingView.g.visibility = View.VISIBLE
                    dataBindingView.i.setOnClickListener { dataBindingView.g.visibility = View.GONE }
                    dataBindingView.g.setOnClickListener {
                        activity?.let { currentActivity ->
                            AppointmentForbiddenDlg(
                                currentActivity,
                                tips.textalert,
                                tips.textalertcolor,
                                clickListener = {
                                    dataBindingView.g.visibility = View.GONE
                                    AppointSPConstants.setShowForbiddenAppointmentTips(false)
                                }
                            ).show()
                        }
                    }
                    // Setting isSelected and focus on o is what lets a TextView with marquee
                    // ellipsizing scroll its text.
                    dataBindingView.o.apply {
                        text = tips.textmarquee
                        isSelected = true
                        isFocusable = true
                        isFocusableInTouchMode = true
                    }
                } else {
                    dataBindingView.g.visibility = View.GONE
                }
            }
        } else {
            dataBindingView.g.visibility = View.GONE
        }

        // The pair's first value tells whether holding the plan worked; on failure its second
        // value is shown as a toast.
        studyPlanViewModel.bindStudyPlan.observe(this) {
            if (it.first) {
                navigateToStudyPlan()
            } else {
                RendavelToastUtils.showLENGTH_SHORT(it.second)
            }
        }
    }

    /**
     * The argument chooses the message (V0 or U0) and whether f stays visible; the shadow
     * background is only drawn when it is false.
     */
    private fun updateTimeListVisibility(defaultPadding: Boolean) {
        dataBindingView.v.text = ""
        dataBindingView.f.visibility = if (defaultPadding) View.VISIBLE else View.GONE
        dataBindingView.n.visibility = View.GONE

        val shadowRadius = AutoSizeUtils.dp2px(context, 7.0f)
        val shadowOffset = AutoSizeUtils.dp2px(context, 1.0f)

        // The top padding is smaller by the vertical shadow offset, e.g. if 1dp maps to 3px then
        // 7dp gives 21px and the padding becomes 21, 18, 21, 21.
        dataBindingView.d.setPadding(
            shadowRadius,
            shadowRadius - shadowOffset,
            shadowRadius,
            shadowRadius
        )

        if (!defaultPadding) {
            ShadowDrawable.Builder(dataBindingView.d)
                .setColor(ResourcesUtils.getColor(context, R.color.L))
                .setOffsetX(0)
                .setOffsetY(shadowOffset)
                .setShadowColor(ResourcesUtils.getColor(context, R.color.a))
                .setShadowRadius(shadowRadius)
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.d).toInt())
                .apply()
        }

        dataBindingView.d.visibility = View.VISIBLE
        dataBindingView.t.text = getString(if (defaultPadding) R.string.V0 else R.string.U0)
    }

    private fun bindClickListeners() {
        SingleClassAppointmentUtils.registerUserBindListener(this)

        dataBindingView.h.setOnClickListener {
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactBack()
            } else {
                activity?.onBackPressed()
            }
        }

        dataBindingView.k.setOnClickListener {
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactBack()
            } else {
                activity?.onBackPressed()
            }
        }

        dataBindingView.p.setOnClickListener(this)
        dataBindingView.C.setOnClickListener(this)
    }

    /**
     * Does nothing once mActivity is null, because every string below is read through it.
     */
    private fun showConfirmDialog(time: Long, execTime: Long) {
        if (mActivity == null) {
            return
        }

        // The slot time is aligned against the day's execution start and formatted as a weekday
        // and 24-hour time, such as "Mon 09:30".
        val date = ScheduleTimeUtils.getAlignedStartTime(time, execTime)
        val text = SimpleDateFormat("E HH:mm").format(date)
        val description = mActivity!!.getString(
            R.string.S0,
            servicerProfile?.showName(),
            text
        )

        // The formatted time is colored where it first appears inside the description string.
        val spannable = SpanUtils.setColorSpan(
            description.indexOf(text, 0),
            text.length,
            description,
            ResourcesUtils.getColor(context, R.color.e)
        )

        AppointmentAlertDialog(
            context as Activity,
            mActivity!!.getString(R.string.X0),
            spannable,
            null,
            servicerProfile?.avatarUrl(),
            text,
            fetchCourseTitle(kid),
            null,
            mActivity!!.getString(R.string.z)
        ).show()
    }

    /**
     * With a profile whose id is above 0 it shows avatar, name, gender icon and description, then
     * requests that servicer's time list; otherwise it hides e, shows c and draws a shadow on B.
     */
    private fun bindServicerProfile() {
        val profile = servicerProfile
        if (profile != null && profile.id() > 0) {
            ImageLoadUtil.getInstance().displayCircleImage(
                profile.avatarUrl(),
                dataBindingView.m,
                R.mipmap.b
            )

            dataBindingView.x.text = profile.showName()

            // Gender 1 and 2 each place a drawable at the end of the name; any other value removes
            // compound drawables.
            when (profile.getGender()) {
                1 -> dataBindingView.x.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.Z,
                    0
                )
                2 -> dataBindingView.x.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.Q,
                    0
                )
                else -> dataBindingView.x.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            dataBindingView.y.text = profile.description()
            dataBindingView.e.visibility = View.VISIBLE
            dataBindingView.c.visibility = View.GONE

            // This request is what leads to the teacherTime emission handled in observeViewModels.
            studyPlanViewModel.getTeacherTimeList(profile.id())
        } else {
            dataBindingView.e.visibility = View.GONE

            val padding = AutoSizeUtils.dp2px(context, 7.0f)
            val px = AutoSizeUtils.dp2px(context, 1.0f)
            dataBindingView.B.setPadding(padding, padding - px, padding, padding)

            ShadowDrawable.Builder(dataBindingView.B)
                .setColor(ResourcesUtils.getColor(context, R.color.L))
                .setOffsetX(0)
                .setOffsetY(px)
                .setShadowColor(ResourcesUtils.getColor(context, R.color.a))
                .setShadowRadius(padding)
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.d).toInt())
                .apply()

            dataBindingView.c.visibility = View.VISIBLE
        }

        // The listener is set on both branches, so q can be used with or without a servicer.
        dataBindingView.q.visibility = View.VISIBLE
        dataBindingView.q.setOnClickListener {
            UMAnalyticsHelper.onEvent("Bind_Study_Plan", "用户编辑后再完成")
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactBack()
            } else {
                activity?.finish()
            }
        }

        if (isSpecialCourse()) {
            dataBindingView.p.visibility = View.GONE
        }

        // The zone name uses the non-daylight long form, e.g. "Pacific Standard Time" even during
        // summer.
        dataBindingView.w.text = String.format(
            Locale.getDefault(),
            getString(R.string.c1),
            TimeZone.getDefault().getDisplayName(false, TimeZone.LONG)
        )
    }

    /**
     * Same per-day check as the observer, but an empty selected day always falls back to
     * updateTimeListVisibility(true), even if no day has slots.
     */
    private fun updateTimeList() {
        if (teacherTimes.size > selectedDayIndex
            && teacherTimes[selectedDayIndex].items.size > 0
        ) {
            val dayStart = ScheduleTimeUtils.getWeekdayTime(
                selectedDayIndex,
                teacherTimes[selectedDayIndex].startexecstamp
            )
            dataBindingView.v.text = String.format(
                Locale.getDefault(),
                "%s%s",
                TimeUtil.formatDate(dayStart, "-"),
                getString(R.string.W0)
            )
            dataBindingView.n.visibility = View.VISIBLE
            dataBindingView.d.visibility = View.GONE
            timeItems.clear()
            timeItems.addAll(teacherTimes[selectedDayIndex].items)
        } else {
            dataBindingView.n.visibility = View.GONE
            dataBindingView.v.text = ""
            updateTimeListVisibility(true)
        }
    }
}
