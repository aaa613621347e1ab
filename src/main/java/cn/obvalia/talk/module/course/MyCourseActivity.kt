/*
 * Shows the user's course schedule as pages of a view pager, filled in through the hooks this
 * activity overrides from BaseActivity. getViews creates the page fragments into a fixed-size
 * array, and initViews wraps that same array in the pager adapter, so the array must be filled
 * before the pager first asks for a page. Refreshes and activity results reach the activity and
 * are then passed on to each fragment held in the array.
 */
package cn.obvalia.talk.module.course

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.order.CourseScheduleFragment
import cn.obvalia.talk.utils.analytics.EventTracker

class MyCourseActivity : BaseActivity() {

    companion object {

        // Refreshes the course fragments when this activity is the current one
        fun refreshTop() {
            // Does nothing unless this screen is the current activity, so callers can call it from
            // anywhere without checking first.
            val activity = BaseActivity.currentActivity()
            if (activity is MyCourseActivity) {
                activity.refresh()
            }
        }
    }

    private var pager: ViewPagerFixed? = null
    private var adapter: android.support.v4.app.z? = null

    /**
     * Holds one slot per page, and the adapter's page count is the size of this array. Adding a
     * page means enlarging the array and filling the new slot in getViews.
     */
    private val fragmentList = arrayOfNulls<Fragment>(1)

    override val layoutResId: Int
        get() = AppResources.LayoutRes.activity_my_course

    override fun getViews() {
        mNavBar?.setBackViewVisible(false)
        mNavBar?.setLeftText(getString(AppResources.StringRes.course_tab_my_recording))
        pager = findViewById(AppResources.IdRes.view_pager_records) as ViewPagerFixed
        // Fills the only slot. This has to happen before initViews attaches the adapter, or the
        // adapter would return a null page.
        fragmentList[0] = CourseScheduleFragment.newInstance(0)
    }

    override fun initViews() {
        adapter = object : android.support.v4.app.z(supportFragmentManager) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun a(i: Int): Fragment? {
                return fragmentList[i]
            }
        }

        pager?.adapter = adapter
        pager?.setCurrentItem(0, true)

    }

    override fun initData(): Boolean {
        return true
    }

    override fun registerListeners() {
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Logs which tab the user lands on under one event name. Position 0 and position 1
                // each pass a different tab label.
                if (position == 0) {
                    EventTracker.onEvent(this@MyCourseActivity, "Schedule_Kid_Page", "我的课表")
                } else if (position == 1) {
                    EventTracker.onEvent(this@MyCourseActivity, "Schedule_Kid_Page", "上课记录")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    fun refresh() {

        for (fragment in fragmentList) {
            if (fragment is CourseScheduleFragment) {
                fragment.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // Hands every result to each page fragment and skips empty slots.
        for (fragment in fragmentList) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
