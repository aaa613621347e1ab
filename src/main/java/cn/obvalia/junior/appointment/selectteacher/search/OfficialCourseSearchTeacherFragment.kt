/*
 * Shows a searchable, pageable list of teachers for one course. `initData` injects the route
 * arguments and builds the list model from the course id. `initViews` wraps that model in an
 * adapter and hands both to the list view. Text typed in the nav bar is pushed to the model and
 * the adapter alike, so both filter by the same string. Picking a teacher opens the fixed-teacher
 * appointment route, while tapping one opens their profile through the profile service.
 */
package cn.obvalia.junior.appointment.selectteacher.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSearchTeacherBinding
import cn.obvalia.junior.appointment.selectteacher.interfaces.OnSelectedTeacherListener
import cn.obvalia.junior.appointment.selectteacher.model.OfficialTeacherSearchList

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

import kotlin.jvm.JvmField

@Route(
    path = "/junior_appointment/select/single/search/teacher/fragment",
    name = "搜索选择老师页面fragment"
)
class OfficialCourseSearchTeacherFragment :
    BaseFragment<FragmentOfficialCourseSearchTeacherBinding>() {

    /**
     * Defaults to 0 when the route carries no `courseId`.
     */
    @JvmField
    @Autowired(name = "courseId")
    var mCourseId = 0L

    /**
     * The hosting activity forwards only `courseId`, so on that path this stays null when it
     * reaches the adapter.
     */
    @JvmField
    @Autowired(name = "currentTeacher")
    var mCurrentTeacher: MemberInfo? = null

    /**
     * Assigned in `initData`. Reading it before then throws
     * `UninitializedPropertyAccessException`, so `initViews` depends on `initData` running first.
     */
    private lateinit var teacherList: OfficialTeacherSearchList

    override fun getLayoutResId(): Int {
        return R.layout.B
    }

    override fun getNavBar(): View {
        return (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar
    }

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)

        // The list model is keyed by course, so a course id of 0 also reaches the model.
        teacherList = OfficialTeacherSearchList(mCourseId)

        return true
    }

    private lateinit var teacherAdapter: OfficialCourseSearchTeachersAdapter

    override fun initViews() {
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar.setHint(getString(R.string.n1))
        // The adapter shares the same list model object as the list view below.
        teacherAdapter = OfficialCourseSearchTeachersAdapter(mActivity, teacherList,
            mCurrentTeacher, object : OnSelectedTeacherListener {
                // Returns true on both paths, including when the profile is null and nothing is
                // opened.
                override fun onSelectedTeacher(profile: MemberInfo?): Boolean {
                    // Opens the fixed-teacher appointment page for the chosen teacher
                    if (profile != null) {
                        // The appointment page gets the mode string `fixedTeacherAppointment` and
                        // the chosen profile as route parameters.
                        val param = Param()
                        param.put("method", "fixedTeacherAppointment")
                        param.put("profile", profile)
                        RouterConstants.openUrl(mActivity, "/junior_appointment/service/appointment/course", param)
                    }
                    return true
                }

                override fun onClickTeacher(profile: ServicerProfile?) {
                    // The safe cast yields null if the router returns something other than a
                    // `ProfileService`, and `?.` then skips opening the profile.
                    val service = ARouter.getInstance().build("/app_common/service/profile")
                        .navigation() as? ProfileService
                    service?.openUserProfile(mActivity, profile, true)
                }
            })
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).teacherListView.init(
            teacherList,
            teacherAdapter
        )
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).teacherListView.disablePullDownRefresh()
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).teacherListView
            .setLoadMoreOnLastItemVisible(true)

        // The listeners attach only after the adapter exists, because the text watcher calls
        // `teacherAdapter`.
        registerListeners()
    }

    private fun registerListeners() {
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Filters the teacher list by the typed text and shows the clear icon while text is present
                override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Typing "Li" shows the clear icon and sends "Li" to both the list and the
                    // adapter. Deleting back to empty passes 0 as the icon resource and sends "",
                    // keeping the two filters in step.
                    if (charSequence.isNotEmpty()) {
                        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar
                            .setRightImageResource(
                            R.mipmap.a
                        )
                        teacherList.setFilter(charSequence.toString())
                        teacherAdapter.setFilter(charSequence.toString())
                    } else {
                        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar
                            .setRightImageResource(
                            0
                        )
                        teacherList.setFilter("")
                        teacherAdapter.setFilter("")
                    }
                }

                override fun afterTextChanged(editable: Editable) {}
            })
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar.setOnClickListener {
            (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar.focusSearchInput()
        }
        (dataBindingView as FragmentOfficialCourseSearchTeacherBinding).navBar
            .backView.setOnClickListener {
                // Goes back through the fragment transactor when one is set, and otherwise falls
                // back to the activity's back press. The `?.` skips that call if `mActivity` is
                // null.
                if (mFragmentTransactor != null) {
                    mFragmentTransactor!!.transactBack()
                } else {
                    mActivity?.onBackPressed()
                }
            }
    }
}
