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
import cn.weldalor.im.chat.LocalIdCreator
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentFragmentStudyPlanEditBinding
import cn.obvalia.junior.appointment.studyplan.adapter.StudyTimeListAdapter
import cn.obvalia.junior.appointment.studyplan.model.StudyPlanExtraManager
import cn.obvalia.junior.appointment.studyplan.model.TeacherTime
import cn.obvalia.junior.appointment.studyplan.model.TeacherTimeItem
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel
import cn.obvalia.junior.appointment.utils.SingleClassAppointmentUtils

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
import com.obvalia.baselogic.utils.TimeUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.data.Util
import com.obvalia.image.MemberInfo
import com.obvalia.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.profile.profile.ServicerProfile
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/junior_appointment/parent/studyplanedit/outer", name = "固定预约编辑页面")
class StudyPlanEditFragment : BaseFragment<ParentFragmentStudyPlanEditBinding>(),
    SingleClassAppointmentUtils.OnPurchaseCourseUserBind, View.OnClickListener {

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
     * Both view models are keyed to the activity when one is attached, so fragments in the same
     * activity share them. Otherwise they fall back to this fragment.
     */
    private val studyPlanViewModel: StudyPlanViewModel by lazy {
        RendaVelViewModel.create(
            BaseApp.getApplication(),
            activity ?: this,
            StudyPlanViewModel::class.java,
            activity ?: this
        )
    }

    private val forbiddenTipsViewModel: ForbiddenTipsViewModel by lazy {
        RendaVelViewModel.create(
            BaseApp.getApplication(),
            activity ?: this,
            ForbiddenTipsViewModel::class.java,
            activity ?: this
        )
    }

    private var teacherTimes: ArrayList<TeacherTime> = ArrayList()
    private val timeItems: ObservableArrayList<Any> = ObservableArrayList()
    /**
     * Index into teacherTimes for the day shown in the list. It starts at 1, not 0.
     */
    private var selectedDayIndex: Int = 1

    @JvmField
    @Autowired(name = "source")
    var source: Int = -1

    @JvmField
    @Autowired(name = "installurl")
    var installurl: String = ""

    @JvmField
    @Autowired(name = "audio")
    var audio: String = ""

    private var courseTitle: String = ""

    override val layoutResId: Int get() {
        return R.layout.g0
    }

    override fun initViews() {
        dataBindingView.n.layoutManager = LinearLayoutManager(context)

        // The inflated layout is added as the list's header before any items.
        val adapter = StudyTimeListAdapter(context, timeItems)
        val placeHolder = LayoutInflater.from(adapter.getContext()).inflate(
            R.layout.e0,
            null,
            false
        )
        adapter.addHeaderView(placeHolder)

        adapter.setItemClickPresenter(object : ItemClickPresenter<Any>() {
            override fun onItemClick(v: View, item: Any) {
                if (item is TeacherTimeItem) {
                    // A slot with a positive peer only opens an informational dialog and never
                    // sends an appointment request. Only other slots go through confirmation and
                    // appoint.
                    if (item.peer > 0L) {
                        showConfirmDialog(
                            item.startstamp,
                            teacherTimes[selectedDayIndex].startexecstamp
                        )
                    } else {
                        // The confirm callback gives milliseconds and appoint expects seconds, so
                        // 1_700_000_000_000 becomes 1_700_000_000. A source of -1 means none was
                        // supplied, and 5 is sent in its place.
                        FixAppointmentHelper.confirmAppointment(
                            activity,
                            item.startstamp,
                            teacherTimes[selectedDayIndex].startexecstamp,
                            servicerProfile?.avatarUrl(),
                            fetchCourseTitle(kid)
                        ) { timestamp ->
                            studyPlanViewModel.appoint(
                                adapter.getContext(),
                                kid,
                                (servicerProfile?.id() ?: 0L),
                                if (source == -1) 5 else source,
                                timestamp / 1000
                            )
                        }
                    }
                }
            }
        })

        dataBindingView.n.adapter = adapter

        // Values from the extra override the routed ones. Audio and installurl change only when
        // non-null, but source is always overwritten. This must run before the audio check below.
        StudyPlanExtraManager.getExtra()?.let {
            it.audio?.let { audio = it }
            it.installurl?.let { installurl = it }
            source = it.source
        }

        if (!TextUtils.isEmpty(audio)) {
            VoicePlayer.instance().play(context, audio)
        }

        bindServicerProfile()
        dataBindingView.y.visibility = if (InterStudentHelper.isInterStudent()) View.GONE else View.VISIBLE

        dataBindingView.b.setOnDaySelectedListener { index ->
            selectedDayIndex = index
            updateTimeList()
        }

        observeViewModels()
        bindClickListeners()
    }

    /**
     * Binds for any other id are ignored. A match rebuilds the profile, and rebinding also reloads
     * teacher times.
     */
    override fun onUserBind(id: Long, memberInfo: MemberInfo) {
        if (kid == id) {
            servicerProfile = ServicerProfile(memberInfo)
            bindServicerProfile()
        }
    }

    override fun onUserBindFrom(id: Long, memberInfo: MemberInfo, from: String) {
        UMAnalyticsHelper.reportEvent(
            context,
            false,
            1,
            Util.paramsOf(
                "refer_url",
                from,
                "teacher_id",
                memberInfo.id()
            ),
            "1.2_A670017_page.2_Default_area.2_A670018_ele"
        )
    }

    /**
     * Only a non-empty title is cached. When no course matches, "" is returned and the next call
     * routes and scans again.
     */
    private fun fetchCourseTitle(kid: Long): String {
        if (!TextUtils.isEmpty(courseTitle)) {
            return courseTitle
        }
        val courses = RouterConstants.route(
            activity,
            "/junior_appointment/service/appointment/course",
            Param().apply { p("method", "courseList") }
        ).data().optJSONArray("courses")

        if (courses != null && courses.length() != 0) {
            val length = courses.length()
            for (i in 0 until length) {
                val course = courses.optJSONObject(i)
                if (kid == course.optLong("kid")) {
                    courseTitle = course.optString("curriculumtitle")
                    return courseTitle
                }
            }
        }
        return ""
    }

    /**
     * The refresh event is posted before leaving, so listeners update even though this page does
     * not wait for them.
     */
    private fun navigateToStudyPlan() {
        // The event goes out before navigation, whichever path is taken.
        EventBus.getDefault().i(Event(AppointmentEventType.kRefreshAppointment))
        val transactor = mFragmentTransactor
        if (transactor != null) {
            transactor.transactActivity("/junior_appointment/parent/studyplan")
        } else {
            RouterConstants.route(activity, "/junior_appointment/parent/studyplan")
        }
    }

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
                    .route(activity, "/junior_appointment/select/single/teacher", params)
                    .success()
            }

            // Only a successful navigation finishes the host, and only when the host is
            // StudyPlanEditActivity. Any other host stays open.
            if (navigated && activity is StudyPlanEditActivity) {
                activity?.finish()
            }
        }
    }

    /**
     * This undoes addBindListener from bindClickListeners. It also clears the shared extra so a
     * later instance does not read these values.
     */
    override fun onDestroy() {
        super.onDestroy()
        SingleClassAppointmentUtils.removeBindListener(this)
        StudyPlanExtraManager.clear()
    }

    private fun buildSelectParams(): Param {
        val param = Param()
        param.p("courseId", kid)
        param.p("sid", sid)
        param.p("stype", stype)
        param.p("ctype", ctype)
        // A fresh local id is generated for every call, so each selection request is distinct.
        param.p("requestNumber", LocalIdCreator.instance().generate())
        param.p("from", 1)
        param.p("selectTeacherFirst", true)
        param.p("afterAction", 2)
        return param
    }

    /**
     * Special courses hide the p entry that leads to teacher selection.
     */
    private fun isSpecialCourse(): Boolean {
        return source == 7 || KidDefinition.courseType(kid) == 4
    }

    private fun observeViewModels() {
        studyPlanViewModel.teacherTimes().observe(this) { teacherTimes ->
            this@StudyPlanEditFragment.teacherTimes = teacherTimes
            // If no day has any slots, the empty state uses the shadowed variant. If some day has
            // slots but the selected one does not, the plain variant is shown instead.
            if (this@StudyPlanEditFragment.teacherTimes.any { it.items.size > 0 }) {
                // The size check keeps selectedDayIndex, which starts at 1, from indexing past a
                // shorter list.
                if (this@StudyPlanEditFragment.teacherTimes.size > this@StudyPlanEditFragment.selectedDayIndex
                    && this@StudyPlanEditFragment.teacherTimes[this@StudyPlanEditFragment.selectedDayIndex].items.size > 0
                ) {
                    val calendar = TimeUtils.dayStart(
                        this@StudyPlanEditFragment.selectedDayIndex,
                        this@StudyPlanEditFragment.teacherTimes[this@StudyPlanEditFragment.selectedDayIndex].startexecstamp
                    )
                    this@StudyPlanEditFragment.dataBindingView.v.text = String.format(
                        Locale.getDefault(),
                        "%s%s",
                        TimeUtil.formatDate(calendar, "-"),
                        this@StudyPlanEditFragment.getString(R.string.W0)
                    )
                    // The adapter is backed by timeItems, so replacing its contents refreshes the
                    // list.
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

        // Tips are observed only while the stored flag is open. Confirming the dialog closes the
        // flag, so later pages skip the banner entirely.
        if (AppointSPConstants.isForbiddenTipsOpen()) {
            forbiddenTipsViewModel.forbiddenTips().observe(this) { tips ->
                if (tips != null && tips.shouldShow()) {
                    dataBindingView.g.visibility = View.VISIBLE
                    // The close control only hides the banner. The stored flag stays open, so it
                    // returns on the next visit.
                    dataBindingView.i.setOnClickListener { dataBindingView.g.visibility = View.GONE }
                    dataBindingView.g.setOnClickListener {
                        activity?.let { currentActivity ->
                            AppointmentForbiddenDlg(
                                currentActivity,
                                tips.title(),
                                tips.content(),
                                null,
                                {
                                    dataBindingView.g.visibility = View.GONE
                                    AppointSPConstants.setForbiddenTipsOpen(false)
                                }
                            ).show()
                        }
                    }
                    // A TextView marquee scrolls only while selected, which is why the summary is
                    // selected and made focusable.
                    dataBindingView.o.apply {
                        text = tips.summary()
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

        // The first value is success; on failure, the second value is the message shown.
        studyPlanViewModel.appointResult().observe(this) {
            if (it.first) {
                navigateToStudyPlan()
            } else {
                RendavelToastUtils.show(it.second)
            }
        }
    }

    /**
     * True shows f with the V0 text and leaves d's background alone. False hides f, draws the
     * shadow on d and uses the U0 text.
     */
    private fun updateTimeListVisibility(defaultPadding: Boolean) {
        dataBindingView.v.text = ""
        dataBindingView.f.visibility = if (defaultPadding) View.VISIBLE else View.GONE
        dataBindingView.n.visibility = View.GONE

        val shadowRadius = AutoSizeUtils.dp2px(context, 7.0f)
        val shadowOffset = AutoSizeUtils.dp2px(context, 1.0f)

        // The top padding is reduced by the shadow offset. At density 2 that gives 14px on the
        // sides and bottom and 12px on top.
        dataBindingView.d.setPadding(
            shadowRadius,
            shadowRadius - shadowOffset,
            shadowRadius,
            shadowRadius
        )

        if (!defaultPadding) {
            ShadowDrawable.Builder(dataBindingView.d)
                .b(ResourcesUtils.getColor(context, R.color.L))
                .c(0)
                .d(shadowOffset)
                .e(ResourcesUtils.getColor(context, R.color.a))
                .f(shadowRadius)
                .g(ResourcesUtils.getDimension(context, R.dimen.d).toInt())
                .a()
        }

        dataBindingView.d.visibility = View.VISIBLE
        dataBindingView.t.text = getString(if (defaultPadding) R.string.V0 else R.string.U0)
    }

    private fun bindClickListeners() {
        SingleClassAppointmentUtils.addBindListener(this)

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
     * Nothing is shown while the fragment has no activity.
     */
    private fun showConfirmDialog(time: Long, execTime: Long) {
        if (mActivity == null) {
            return
        }

        val date = TimeUtils.execTime(time, execTime)
        // The pattern uses the default locale, for example "Mon 19:30".
        val text = SimpleDateFormat("E HH:mm").format(date)
        val description = mActivity!!.getString(
            R.string.S0,
            servicerProfile?.showName(),
            text
        )

        // Only the first occurrence of the time text in the description gets colored.
        val spannable = SpanUtils.colorSpan(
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
     * With a profile id above 0, the teacher card is shown and that teacher's times are loaded.
     * Otherwise the card is hidden and the shadowed placeholder c is shown, and no times are
     * requested.
     */
    private fun bindServicerProfile() {
        val profile = servicerProfile
        if (profile != null && profile.id() > 0) {
            ImageLoadUtil.loader().displayCircleImage(
                profile.avatarUrl(),
                dataBindingView.m,
                R.mipmap.b
            )

            dataBindingView.x.text = profile.showName()

            // Gender 1 and 2 get their own icon, and any other value clears the drawable.
            when (profile.gender()) {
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

            studyPlanViewModel.loadTeacherTimes(profile.id())
        } else {
            dataBindingView.e.visibility = View.GONE

            val padding = AutoSizeUtils.dp2px(context, 7.0f)
            val px = AutoSizeUtils.dp2px(context, 1.0f)
            dataBindingView.B.setPadding(padding, padding - px, padding, padding)

            ShadowDrawable.Builder(dataBindingView.B)
                .b(ResourcesUtils.getColor(context, R.color.L))
                .c(0)
                .d(px)
                .e(ResourcesUtils.getColor(context, R.color.a))
                .f(padding)
                .g(ResourcesUtils.getDimension(context, R.dimen.d).toInt())
                .a()

            dataBindingView.c.visibility = View.VISIBLE
        }

        dataBindingView.q.visibility = View.VISIBLE
        // The listener is set again on each bind, so only the last one is kept.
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

        // This shows the long, non-daylight name of the device time zone.
        dataBindingView.w.text = String.format(
            Locale.getDefault(),
            getString(R.string.c1),
            TimeZone.getDefault().getDisplayName(false, TimeZone.LONG)
        )
    }

    /**
     * This mirrors the populated branch of the teacherTimes observer. It runs when the user picks
     * a day.
     */
    private fun updateTimeList() {
        if (teacherTimes.size > selectedDayIndex
            && teacherTimes[selectedDayIndex].items.size > 0
        ) {
            val calendar = TimeUtils.dayStart(
                selectedDayIndex,
                teacherTimes[selectedDayIndex].startexecstamp
            )
            dataBindingView.v.text = String.format(
                Locale.getDefault(),
                "%s%s",
                TimeUtil.formatDate(calendar, "-"),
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
