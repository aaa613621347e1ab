/*
 * Hosts a single inner teacher-selection page in a view pager and wraps it with a nav bar for
 * going back, searching and opening a filter panel. ARouter injects the route arguments into the
 * Autowired fields. initData then chooses the header style and starts the observers, and initViews
 * builds the inner fragment from the same arguments and wires the nav bar. Two view models carry
 * shared state: filter visibility, new filter values, the selected teacher and the study-plan
 * binding result. A selected teacher is acted on only while this fragment is resumed and not
 * hidden, with afterAction choosing single-class booking, study-plan hold or going back.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.annotation.SuppressLint
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSelectTeacherNewOutBinding
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.helper.FixAppointmentHelper
import com.obvalia.base.appointment.helper.SingleClassAppointmentHelper
import com.obvalia.base.appointment.module.ReserveType
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.baselogic.FragmentSelector
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService
import com.obvalia.talk.baseservice.service.TradeService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.Util
import com.obvalia.utils.bitmap.BitmapUtil

import de.greenrobot.event.EventBus

import org.json.JSONObject

import kotlin.jvm.JvmField

@Route(
    path = "/junior_appointment/select/single/teacher/fragment/outer",
    name = "官方课预约，选择老师外层fragment"
)
class OfficialCourseSelectTeacherNewOuterFragment : BaseFragment<FragmentOfficialCourseSelectTeacherNewOutBinding>() {
    /**
     * Zero means no course was passed, and initData then returns false.
     */
    @JvmField
    @Autowired(name = "courseId")
    var courseId: Long = 0

    @JvmField
    @Autowired(name = "currentTeacher")
    var mCurrentTeacher: MemberInfo? = null

    /**
     * A nonzero value makes the schedule-apply-success handler also update purchase info before
     * binding the teacher.
     */
    @JvmField
    @Autowired(name = "requestNumber")
    var mSelectTeacherSerialNumber: Long = 0

    @JvmField
    @Autowired(name = "from")
    var mFrom: Long = 0

    @JvmField
    @Autowired(name = "sid")
    var sid: Long = 0

    @JvmField
    @Autowired(name = "stype")
    var stype: Int = 0

    @JvmField
    @Autowired(name = "ctype")
    var ctype: Int = 0

    @JvmField
    @Autowired(name = "k12grade")
    var k12Grade: Int = 0

    /**
     * 1 books a single class, 2 holds a study plan, and any other value goes back. It can be
     * overwritten by newFilterTriple, and the value 2 is saved as a fixed source.
     */
    @JvmField
    @Autowired(name = "afterAction")
    var afterAction: Int = 0

    private var mSelectTeacherTabIndex = 0
    private lateinit var mAdapter: FragmentPagerAdapter

    /**
     * Seconds, since it is multiplied by 1000 before being formatted. A positive value enables the
     * filter entry in the nav bar.
     */
    @JvmField
    @Autowired(name = "start_time")
    var mStartTime: Long = 0
    private var showFilter = true

    /**
     * Created on first use and then reused, so removing the filter panel targets the same instance
     * that was added.
     */
    private var dialogFragment: Fragment? = null
    /**
     * Gate for selectedTeacher changes. It is true only between onResume and onPause while not
     * hidden.
     */
    private var doTeacherChangeAction = false

    /**
     * Uses the activity as the owner when attached, otherwise this fragment, so the model can be
     * shared with sibling fragments of the same activity.
     */
    private val studyPlanViewModel: StudyPlanViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this, StudyPlanViewModel::class.java, activity ?: this,
        )
    }

    private val mViewModel: SelectTeacherViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(), activity ?: this,
            SelectTeacherViewModel::class.java, activity ?: this,
        )
    }

    /**
     * Makes a synchronous route call with method getCourseName and reads the courseName field from
     * the returned data.
     */
    private fun getCourseName(kid: Long): String {
        val p = Param()
        p.put("method", "getCourseName")
        p.put("kid", kid)
        return RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/course", p)
            .data.optString("courseName")
    }

    @JvmField
    @Autowired(desc = "仅用于抗遗忘课程", name = "originlesson")
    var originLessonId: Long = 0L

    @JvmField
    @Autowired(desc = "仅用于抗遗忘课程", name = "originkid")
    var originLKId: Long = 0L

    override fun getLayoutResId(): Int = R.layout.fragment_official_course_select_teacher_new_out

    override fun getNavBar(): View = dataBindingView.clNavBar

    override fun initData(): Boolean {
        if (courseId == 0L) return false
        // The filter only applies when a start time was given. Without one, the header is shown
        // unless the course type is 10 or 12.
        showFilter = mStartTime > 0
        // Example: with mStartTime 0 and a course type of 3, the header becomes visible with the
        // header content background.
        if (!showFilter && !listOf(10, 12).contains(KidDefinition.getCourseType(courseId))) {
            dataBindingView.vgHeader.visibility = View.VISIBLE
            dataBindingView.clContent.setBackgroundColor(ResourcesUtils.getColor(context, R.color.content_bg_with_header))
        } else {
            dataBindingView.vgHeader.visibility = View.GONE
            dataBindingView.clContent.setBackgroundColor(ResourcesUtils.getColor(context, R.color.content_bg))
        }
        // Runs after showFilter is set, because the filterDialogShown observer reads it.
        initObserver()
        return true
    }

    override fun initViews() {
        // Clearing first keeps a repeated initViews from adding a second page.
        mFragments.clear()
        // Forwards every injected argument to the inner fragment, with its own nav bar turned off
        // and the tab index still at 0.
        val fragment: Fragment = ARouter.getInstance()
            .build("/junior_appointment/select/single/teacher/fragment")
            .withBoolean("fragmentShowNavBar", false)
            .withSerializable("currentTeacher", mCurrentTeacher)
            .withSerializable("courseId", courseId)
            .withSerializable("requestNumber", mSelectTeacherSerialNumber)
            .withLong("from", mFrom)
            .withLong("sid", sid)
            .withInt("stype", stype)
            .withInt("ctype", ctype)
            .withInt("k12grade", k12Grade)
            .withInt("afterAction", afterAction)
            .withBoolean("selectTeacherType", true)
            .withInt("selectTeacherTabIndex", mSelectTeacherTabIndex)
            .withLong("start_time", mStartTime)
            .withLong("originlesson", originLessonId)
            .withLong("originkid", originLKId)
            .navigation() as Fragment
        mFragments.add(fragment)
        initTabIndicator()
        registerListeners()
    }

    /**
     * Initialised at construction, so it already exists when initViews runs even though it is
     * declared below it.
     */
    private val mFragments = ArrayList<Fragment>(3)

    private fun initObserver() {
        // first becomes afterAction and second becomes the start time, after which the appointment
        // source is saved again with the new values.
        mViewModel.newFilterTriple.observe(this) {
            it?.let {
                afterAction = it.first
                mStartTime = it.second
                saveTeacherProfileAppointmentSource(courseId, k12Grade, sid, stype, ctype,
                    mStartTime, afterAction == 2)
            }
        }
        // On success it opens the study plan page and posts kScheduleApplySuccess. On failure it
        // shows the returned message.
        studyPlanViewModel.bindStudyPlan.observe(this) {
            if (it.first) {
                mFragmentTransactor?.transactActivity("/junior_appointment/parent/studyplan")
                    ?: RouterConstants.openUrl(activity, "/junior_appointment/parent/studyplan")
                EventBus.getDefault().post(Event(AppointmentEventType.kScheduleApplySuccess))
            } else {
                RendavelToastUtils.showLENGTH_LONG(it.second)
            }
        }
        // One faded transaction per change. When shown, the filter icon is tinted active and the
        // cached filter fragment replaces the container content.
        mViewModel.filterDialogShown.observe(this) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            if (it) {
                dataBindingView.clNavBar.setRightLeftImageDrawable(
                    BitmapUtil.tintDrawable(
                        ResourcesUtils.getDrawable(context, R.drawable.icon_filter),
                        ResourcesUtils.getColor(context, R.color.filter_active)
                    ), getString(R.string.teacher_filter_entry)
                )
                fragmentTransaction.replace(R.id.flFilterContainer, requireDialogFragment())
            } else {
                // When the filter is disabled nothing is added to the transaction, so the commit
                // below is empty.
                if (showFilter) {
                    dataBindingView.clNavBar.setRightLeftImageDrawable(
                        BitmapUtil.tintDrawable(
                            ResourcesUtils.getDrawable(context, R.drawable.icon_filter),
                            ResourcesUtils.getColor(context, R.color.filter_inactive)
                        ), getString(R.string.teacher_filter_entry)
                    )
                    fragmentTransaction.remove(requireDialogFragment())
                }
            }
            fragmentTransaction.commit()
        }

        // Changes arriving while paused or hidden are ignored.
        mViewModel.selectedTeacher.observe(this) {
            if (doTeacherChangeAction) {
                it?.let { teacher -> handleAfterAction(teacher) }
            }
        }
    }

    private fun handleAfterAction(memberInfo: MemberInfo) {
        // Example: with afterAction 1, a selected teacher who passes checkCanHold gets a
        // single-class booking at mStartTime. If the check fails, only the tip is shown.
        when (afterAction) {
            1 -> {
                // The final argument is true here and false in the study-plan branch.
                mViewModel.checkCanHold(courseId, k12Grade, memberInfo.uid(), mStartTime, true) { canHold, tip ->
                    if (canHold) {
                        // Builds a single-class schedule at the chosen stamp for this teacher and
                        // course, with occupy set to 0.
                        val schedule = Schedule().parse(JSONObject().apply {
                            put("occupy", 0)
                            put("stamp", mStartTime)
                            put("uid", memberInfo.uid())
                            put("rtype", ReserveType.kSingleClass.value())
                            put("kid", courseId)
                        })
                        schedule.servicerProfile = ServicerProfile(memberInfo)
                        // The label is the formatted date time followed by the weekday name in
                        // parentheses, both from mStartTime in milliseconds.
                        SingleClassAppointmentHelper(
                            requireActivity(), mFragmentTransactor, memberInfo, courseId,
                            k12Grade, CourseType.kSingleClass,
                            TimeUtil.formatDateTime(mStartTime * 1000) + "(" + ScheduleTimeUtils.getWeekdayName(
                                context,
                                mStartTime * 1000
                            ) + ")",
                            24, "其他"
                        ).singleClassAppointmentAction(schedule)
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(tip)
                    }
                }
            }
            2 -> {
                mViewModel.checkCanHold(courseId, k12Grade, memberInfo.uid(), mStartTime, false) { canHold, tip ->
                    if (canHold) {
                        // After the dialog returns a duration, the study-plan hold uses 7 for
                        // course type 4 and 5 otherwise, and passes the duration divided by 1000.
                        FixAppointmentHelper.showAddStudyPlanAlertDialog(
                            activity, mStartTime, 259200L,
                            memberInfo.avatarUrl(), getCourseName(courseId)
                        ) { duration ->
                            studyPlanViewModel.holdStudyPlanStamp(
                                context, courseId, memberInfo.uid(),
                                if (KidDefinition.getCourseType(courseId) == 4) 7 else 5,
                                duration / 1000,
                                k12Grade
                            )
                        }
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(tip)
                    }
                }
            }
            else -> mFragmentTransactor?.transactBack() ?: activity?.onBackPressed()
        }
    }

    private fun requireDialogFragment(): Fragment {
        // Lazily creates the filter fragment for courseId and keeps it in dialogFragment.
        return dialogFragment ?: OfficialCourseTeacherFilterFragment(courseId).also {
            dialogFragment = it
        }
    }

    private fun initTabIndicator() {
        // Reads mFragments on every call, so the adapter reflects the list as it stands.
        val fragmentSelect: FragmentSelector = object : FragmentSelector {
            override val count: Int
                get() = mFragments.size

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }
        }
        mAdapter = getFragmentAdapter(fragmentSelect)
        dataBindingView.viewPager.setAdapter(mAdapter)
    }

    /**
     * Reports the analytics event, then opens the teacher search page with afterAction and
     * courseId. It uses the transactor when present, otherwise a URL route.
     */
    private fun onNavBarRightViewClick() {
        UMAnalyticsHelper.reportEvent(
            context, false, 2, Util.currentPageId(),
            "1.2_A850013_page.2_Default_area.2_A514543_ele"
        )
        val p = Param()
        p.put("afterAction", afterAction)
        p.put("courseId", courseId)
        mFragmentTransactor?.transactActivity(
            "/junior_appointment/select/single/search/teacher",
            p
        ) ?: RouterConstants.openUrl(activity, "/junior_appointment/select/single/search/teacher", p)
    }

    /**
     * Lets callers check whether selection changes are currently acted on.
     */
    fun getDoTeacherChangeAction(): Boolean {
        return doTeacherChangeAction
    }

    /**
     * Lets callers override the gate. onHiddenChanged, onPause and onResume reset it.
     */
    fun setDoTeacherChangeAction(doTeacherChangeAction: Boolean) {
        this.doTeacherChangeAction = doTeacherChangeAction
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a visible fragment reacts to a teacher selection.
        doTeacherChangeAction = !hidden
    }

    override fun onPause() {
        super.onPause()
        // Stops a selection made on another screen from triggering booking here.
        doTeacherChangeAction = false
    }

    override fun onResume() {
        super.onResume()
        // Re-saves the appointment source on each resume, so returning to this screen restores its
        // course and time as the source.
        doTeacherChangeAction = !isHidden
        saveTeacherProfileAppointmentSource(courseId, k12Grade, sid, stype, ctype,
            mStartTime, afterAction == 2)
    }

    private fun saveTeacherProfileAppointmentSource(
        kid: Long, k12Grade: Int, sid: Long, stype: Int, ctype: Int,
        stamp: Long, isFixed: Boolean = false
    ) {
        // Route call with no context that stores the course, stamp, grade and source fields under
        // method saveSource. Its result is not used.
        RouterConstants.openUrl(null, "/profile/service/servicer/profile/source", Param().apply {
            put("kid", kid)
            put("stamp", stamp)
            put("k12grade", k12Grade)
            put("sid", sid)
            put("stype", stype)
            put("ctype", ctype)
            put("fix", isFixed)
            put("method", "saveSource")
        })
    }


    @SuppressLint("ClickableViewAccessibility")
    fun registerListeners() {
        // Back first closes an open filter panel and only otherwise leaves the screen.
        dataBindingView.clNavBar.setBackViewClickListener {
            if (mViewModel.filterDialogShown.value == true) {
                mViewModel.setTeacherFilterDialog(false)
            } else {
                mFragmentTransactor?.transactBack() ?: activity?.onBackPressed()
            }
        }
        // The initial inactive filter icon is shown only when filtering applies.
        if (showFilter) {
            dataBindingView.clNavBar.setRightLeftImageDrawable(
                BitmapUtil.tintDrawable(
                    ResourcesUtils.getDrawable(context, R.drawable.icon_filter),
                    ResourcesUtils.getColor(context, R.color.filter_inactive)
                ), getString(R.string.teacher_filter_entry)
            )
        }
        dataBindingView.clNavBar.rightView.contentDescription = getString(R.string.navbar_search)
        // The right icon closes an open filter panel, otherwise it opens search.
        dataBindingView.clNavBar.setOnRightImageClick {
            if (mViewModel.filterDialogShown.value == true) {
                mViewModel.setTeacherFilterDialog(false)
            } else {
                onNavBarRightViewClick()
            }
        }
        // The filter icon toggles the panel through the view model, whose observer performs the
        // fragment transaction.
        dataBindingView.clNavBar.setOnRightLeftImageClick {
            if (mViewModel.filterDialogShown.value == true) {
                mViewModel.setTeacherFilterDialog(false)
            } else {
                mViewModel.setTeacherFilterDialog(true)
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        if (event.type === AppointmentEventType.kScheduleApplySuccess) {
            // Without a selected teacher there is nothing to bind, so the event is ignored.
            val mem = mViewModel.selectedTeacher.value ?: return
            if (mSelectTeacherSerialNumber != 0L) {
                // The service may be absent, in which case the purchase update is skipped.
                // Otherwise it is called with 0 and the teacher's uid, and its callback does
                // nothing.
                val service = ARouter.getInstance().build("/course/service/update/purchase/info")
                    .navigation() as? TradeService
                service?.updateCoursePurchase(
                    courseId, sid, stype, ctype,
                    0, mem.uid()
                ) {}
            }
            (ARouter.getInstance().build("/junior_appointment/service/teacher/binder")
                .navigation() as? AppointmentTeacherBindService)
                ?.bindTeacher(courseId, mem, "选择老师列表")
        }
    }
}
