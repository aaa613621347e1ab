/*
 * Shows the teachers a user can pick for an official course and passes the choice on. Arguments
 * injected by ARouter decide which course the TeacherFilterList loads and whether it starts from a
 * chosen time. SelectTeacherViewModel is shared through the activity when there is one. It feeds
 * filter changes into that list and holds the selected teacher. An empty list hides the content. A
 * tapped teacher becomes the view model's selection, opens a schedule table for course types 10
 * and 12, or opens the teacher's profile.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.view.View
import androidx.lifecycle.Observer
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSelectTeacherBestBinding
import cn.obvalia.junior.appointment.selectteacher.header.TeacherFilterHeaderView
import cn.obvalia.junior.appointment.selectteacher.interfaces.OnSelectedTeacherListener
import cn.obvalia.junior.appointment.selectteacher.model.TeacherFilterList
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.Util

@Route(
    path = "/junior_appointment/select/single/teacher/fragment",
    name = "官方课预约，选择老师外层fragment"
)
class OfficialCourseSelectTeacherBestFragment : BaseFragment<FragmentOfficialCourseSelectTeacherBestBinding>(),
        OnSelectedTeacherListener, BaseList.OnListUpdateListener {

    @Autowired(name = "currentTeacher")
    @JvmField
    var mCurrentTeacher: MemberInfo? = null

    /**
     * This is the start time chosen before entering. When it is above zero, the list loads for
     * that time and a selection goes to the view model; filter changes overwrite it.
     */
    @Autowired(name = "start_time")
    @JvmField
    var mStartTime: Long = 0

    @Autowired(name = "sid")
    @JvmField
    var sid: Long = 0

    /**
     * Only a nonzero value lets the adapter's items be selected.
     */
    @Autowired(name = "requestNumber")
    @JvmField
    var mSelectTeacherSerialNumber: Long = 0

    @Autowired(name = "ctype")
    @JvmField
    var ctype: Int = 0

    @Autowired(name = "courseId")
    @JvmField
    var courseId: Long = 0

    @Autowired(name = "stype")
    @JvmField
    var stype = 0

    @Autowired(name = "selectTeacherTabIndex")
    @JvmField
    var mSelectTeacherTabIndex = 0

    @Autowired(name = "selectTeacherType")
    @JvmField
    var selectTeacherType = 1

    @Autowired(name = "from")
    @JvmField
    var mFrom: Long = 0

    @Autowired(name = "afterAction")
    @JvmField
    var afterAction = 0


    /**
     * Used in place of courseId as the list's course only when both this and originLessonId are
     * above zero.
     */
    @Autowired(desc = "仅用于抗遗忘课程", name = "originkid")
    @JvmField
    var originLKId: Long = 0


    @Autowired(desc = "仅用于抗遗忘课程", name = "originlesson")
    @JvmField
    var originLessonId: Long = 0

    @Autowired(name = "k12grade")
    @JvmField
    var k12Grade: Int = 0

    /**
     * Mirrors the view model's dialog flag; while it is true, taps on teachers are ignored.
     */
    private var filterDialogShown = false

    private var mTeacherFilterAdapter: OfficialCourseSelectTeachersNewAdapter? = null
    /**
     * Created in initData before the observers and views that call into it, so nothing may touch
     * it earlier.
     */
    private lateinit var mTeacherFilterList: TeacherFilterList

    private val mViewModel: SelectTeacherViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            SelectTeacherViewModel::class.java,
            activity ?: this
        )
    }

    private fun initObserver() {
        mViewModel.filterDialogShown.observe(this, Observer {
            LogEx.d("篩選框變化")
            filterDialogShown = it
        })
        mViewModel.teacherFilterData.observe(this, Observer {
            LogEx.d("篩選條件變化")
            mTeacherFilterList.setFilterData(it)
        })
        // A first value of 1 marks a single appointment. The second value is the start time, which
        // is also kept in mStartTime so that a later selection takes the time-based path.
        mViewModel.newFilterTriple.observe(this, Observer {
            it?.run {
                // 当切换筛选条件的时候，要同步开始时间
                mStartTime = second
                mTeacherFilterList.setTripleMessage(
                    first == 1,
                    second,
                    it.third
                )
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_official_course_select_teacher_best
    }

    /**
     * Injection must run first because every branch below reads injected fields. For example,
     * originLessonId 3 with originLKId 8 loads course 8, while originLessonId 0 falls back to
     * courseId.
     */
    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        val kid = if (originLessonId > 0 && originLKId > 0) originLKId else courseId
        mTeacherFilterList = TeacherFilterList(kid, k12Grade)
        // With a start time, the list is told whether this is a single appointment and which stamp
        // to use; otherwise it just refreshes.
        if (mStartTime > 0) {
            //用户选择上门时间时直接加载老师列表
            mTeacherFilterList.setSingleAndStamps(afterAction == AfterActionType.TYPE_AFTER_ACTION_SINGLE_APPOINTMENT, mStartTime)
        } else {
            mTeacherFilterList.refresh()
        }
        // Observers are added last because their callbacks write into mTeacherFilterList.
        initObserver()
        return true
    }

    override fun initViews() {
        dataBindingView.let {
            context?.let { _context ->
                if (mStartTime == 0L && !isAntiForgetCourse()) { // 只有不是从时间列表进来的才需要 headerView
                    (it.teacherListView.refreshableView as LinearRecycleView).addHeaderView(
                            TeacherFilterHeaderView(_context, courseId, mViewModel)
                    )
                }
                mTeacherFilterAdapter = OfficialCourseSelectTeachersNewAdapter(_context,null, this, mTeacherFilterList)
                mTeacherFilterAdapter?.canSelect = mSelectTeacherSerialNumber != 0L
                mTeacherFilterAdapter?.let { adapter ->
                    it.teacherListView.init(mTeacherFilterList, adapter)
                }
            }
            // Only loading more is offered: pull-down refresh is off, and the load-more view asks
            // the list for its next page.
            it.teacherListView.disablePullDownRefresh()
            it.loadMoreView.setOnClickListener {
                mTeacherFilterList.queryMore()
            }
        }
    }

    override fun loadData() {
        dataBindingView.teacherListView.refresh()
    }

    override fun onClickTeacher(profile: ServicerProfile?) {
        if (filterDialogShown) return
        // The profile service is looked up by path and used only if the result is a
        // ProfileService; otherwise the tap does nothing.
        val profileService = ARouter.getInstance().build("/app_common/service/profile").navigation()
        if (profileService is ProfileService)
            profileService.openProfileFrom(
                    context, profile, true, "选择老师列表"
            )
    }

    override fun onDestroy() {
        super.onDestroy()

        mTeacherFilterList.unregisterOnListUpdateListener(this)
    }

    override fun onEventMainThread(event: Event) {
        when (event.type()) {
            AppointmentEventType.kScheduleApplySuccess -> {
                // After a schedule is applied, the adapter is given the view model's selected
                // teacher, if there is one.
                mViewModel.selectedTeacher.value?.let { mTeacherFilterAdapter?.setCurrentTeacher(it) }
            }
        }
    }

    override fun onListUpdate() {
        // The count goes to the view model first. An empty list then shows a long toast and hides
        // contentLayout, and any other count shows it again.
        mViewModel.setTeacherListSize(mTeacherFilterList.itemCount())

        if (mTeacherFilterList.itemCount() == 0) {
            RendavelToastUtils.showLENGTH_LONG(getString(R.string.select_teacher_no_teacher))
            dataBindingView.contentLayout.visibility = View.GONE
        } else {
            dataBindingView.contentLayout.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        UMAnalyticsHelper.reportTrack(
                context,
                false,
                1,
                Util.sessionId(),
                "1.2_A850013_page.2_Default_area.2_A850014_ele",
        )
        mTeacherFilterList.registerOnListUpdateListener(this)
    }

    override fun onSelectedTeacher(profile: MemberInfo?): Boolean {
        // Returns false while the filter dialog is open or no profile is given; every other path
        // returns true.
        if (filterDialogShown || profile == null) return false
        if (mStartTime > 0) {
            mViewModel.setSelectedTeacher(profile)
        } else {
            if (isAntiForgetCourse()) {
                // For course types 10 and 12, the teacher opens another schedule table built with
                // this course, the original lesson, the single-class type and a newly created
                // local ID as skuId.
                val table = OtherScheduleTableOption(profile)
                table.courseId = courseId
                table.wordLessonId = originLessonId
                table.courseType = CourseType.kSingleClass
                table.skuId = LocalIdCreator.getInstance().createId()
                val param = Param()
                param.put("option", table)
                RouterConstants.openUrl(
                    activity, "/base_appointment/schedule/activity/otherscheduletable", param
                )
            } else {
                // With no start time and outside those course types, selecting a teacher only
                // opens the profile, and the method still returns true.
                onClickTeacher(ServicerProfile(profile))
            }
        }
        return true
    }

    private fun isAntiForgetCourse(): Boolean {
        return KidDefinition.getCourseType(courseId) in listOf(10, 12)
    }
}
