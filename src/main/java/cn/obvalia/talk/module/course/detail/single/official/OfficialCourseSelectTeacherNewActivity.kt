/*
 * Hosts a two-tab teacher picker for one course. The first tab is a teacher list and the second is
 * a favourite-teacher list, and both fragments get the same course, current teacher, request
 * number and source read from the intent. initViews depends on initData having injected those
 * extras and set the tab titles, and initData returns false when courseId is zero. After the pager
 * is built, a teacher loader with query type 1 picks the tab shown first. When opened with from
 * equal to 1, an OK result that carries selectTeacherObject is passed back as this screen's own
 * result, and the screen closes.
 */
package cn.obvalia.talk.module.course.detail.single.official

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.model.teacher.CourseTeacherListLoader
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.FeatureFlags
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.event.EventListener
import common.base.model.MemberInfo
import talk.app.core.R
import talk.app.core.stat.report.EventTracker
import talk.data.list.query.callback.OnQueryFinishListener

/**
 * 官方课教师列表界面
 */
@Route(name = "官方课预约，选择老师", path = "/talk/appointment/select/single/teacher")
class OfficialCourseSelectTeacherNewActivity : BaseActivity(), TabPageSwitcher, EventListener {
    private lateinit var navBar: NavigationBarNew
    private lateinit var viewPager: ViewPagerFixed
    private lateinit var pagerAdapter: q

    /**
     * Zero means no course id arrived in the intent, which makes initData return false.
     */
    @JvmField
    @Autowired(name = "courseId")
    var courseId: Long = 0

    private lateinit var tabIndicator: ViewPagerIndicator

    /**
     * Set in initData; index 0 labels the first page and index 1 labels the favourites page.
     */
    private val tabTitles = arrayOfNulls<String>(2)
    /**
     * Set in initViews; the adapter's t() unwraps these slots with !!, so both must be filled
     * before the pager asks for a page.
     */
    private val tabFragments = arrayOfNulls<Fragment>(2)
    @JvmField
    @Autowired(name = "currentTeacher")
    var mCurrentTeacher: MemberInfo? = null

    /**
     * A value of 1 turns on forwarding of the selected teacher in onActivityResult.
     */
    @JvmField
    @Autowired(name = "from")
    var mFrom = 0L

    /**
     * Passed unchanged to both tab fragments and to the search screen.
     */
    @JvmField
    @Autowired(name = "requestNumber")
    var mSelectTeacherSerialNumber = 0L


    override fun selectTab(position: Int) {
        if (position < viewPager.childCount) {
            viewPager.setCurrentItem(position, true)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_official_course_select_teacher_new
    }

    override fun getViews() {
        navBar = findViewById(R.id.cl_nav_bar)
        viewPager = findViewById(R.id.view_pager_teachers)
        tabIndicator = findViewById(R.id.view_tab_indicator)
    }

    /**
     * Injection fills courseId and the other autowired fields from the intent extras, so it has to
     * happen before the zero check below.
     */
    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        if (courseId == 0L) {
            return false
        }

        tabTitles[0] = getString(R.string.free_trial_schedule_table_title2)
        tabTitles[1] = getString(R.string.free_trial_schedule_favourite_teacher)
        return true
    }

    override fun initViews() {
        navBar.setRightImageResource(R.drawable.search)
        tabFragments[0] = OfficialCourseSelectTeacherNewFragment.newInstance(mCurrentTeacher, courseId,mSelectTeacherSerialNumber,mFrom)
        tabFragments[1] = FavoriteTeacherFragment.newInstance(mCurrentTeacher, courseId, mSelectTeacherSerialNumber,mFrom)


        tabIndicator.setTitles(tabTitles)
        tabIndicator.setIndicatorColor(resources.getColor(R.color.main_yellow))
        // Top padding equal to the status bar height keeps the tabs from sitting under the status
        // bar when this flag is on.
        if (FeatureFlags.DeviceInfo.isImmersive()) {
            val statusBarHeight = AndroidVersion.getStatusBarHeight(getActivity() as Context)
            tabIndicator.setPadding(0, statusBarHeight, 0, 0)
        }

        // d() returns the array size (2), and t() returns the fragment stored for that position.
        pagerAdapter = object : q(supportFragmentManager) {
            override fun d(): Int {
                return tabFragments.size
            }

            override fun t(position: Int): Fragment {
                return tabFragments[position]!!
            }
        }
        viewPager.adapter = pagerAdapter
        val loader = CourseTeacherListLoader(courseId)
        loader.setQueryType(1L)
        // Opens the second tab once the query has found any teacher
        loader.registerOnQueryFinishListener(object : OnQueryFinishListener {
            override fun onQueryFinished(success: Boolean, flag: Boolean, message: String?) {
                // Example: a successful query with 3 items gives page 1, while a failed query or
                // an empty result gives page 0.
                val targetPage = if (success && loader.itemCount() > 0) {
                    1
                } else {
                    0
                }
                viewPager.setCurrentItem(targetPage, true)
            }
        })
        loader.refresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding needs from == 1, RESULT_OK and a returned intent holding selectTeacherObject;
        // any other result goes to the base class.
        if (mFrom ==1L && resultCode == Activity.RESULT_OK) {
            if (data?.getSerializableExtra("selectTeacherObject") != null) {
                val intent = Intent()
                // data cannot be null here, because the check above only passes when the extra was
                // read from it.
                intent.putExtra("selectTeacherObject", data?.getSerializableExtra("selectTeacherObject"))
                setResult(Activity.RESULT_OK, intent)
                finish()
                return
            }
        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBackPressed() {
        // Only the first tab's fragment is asked. If it handles the press, the activity stays
        // open.
        val fragment = tabFragments[0]
        if (fragment is OfficialCourseSelectTeacherNewFragment) {
            if (fragment.handleBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onNavBarRightViewClick() {
        // The search screen gets the same course, teacher, request number and source as the tab
        // fragments.
        OfficialCourseSearchTeacherActivity.open(this, courseId, mCurrentTeacher,mSelectTeacherSerialNumber, mFrom)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun registerListeners() {
        navBar.setOnRightImageClick(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                // The click is tracked before the search screen opens.
                ClickTracker.trackClick(view)
                onNavBarRightViewClick()
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The scroll fraction lets the indicator follow the pager between two tabs instead
                // of jumping.
                tabIndicator.moveIndicator(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // Position 1 is the favourites tab, matching tabTitles[1].
                if (position == 1) {
                    EventTracker.onEvent(this@OfficialCourseSelectTeacherNewActivity, "official_lesson_detail", "我关注的TAB进入")
                }

                if (position == 2) {
                    EventTracker.onEvent(this@OfficialCourseSelectTeacherNewActivity, "official_lesson_detail", "中教Tab进入")
                } else {
                    if (position == 3) {
                        EventTracker.onEvent(this@OfficialCourseSelectTeacherNewActivity, "official_lesson_detail", "外教Tab进入")
                    }
                }
            }
        })

        tabIndicator.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Taps on tab indices at or beyond the adapter's page count are ignored.
                if (pagerAdapter.d() > position) {
                    viewPager.setCurrentItem(position, true)
                }
            }
        })
    }
}
