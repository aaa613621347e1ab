/*
 * Shows a pager with a single page, an order list fragment, held in a one-slot fragments array.
 * The array is the state the methods share: the anonymous adapter serves pages from it, activity
 * results are forwarded to each slot, and refresh() reaches the slots that implement
 * CourseTabRefresher.
 */
package cn.obvalia.talk.ui.mycourse

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.z
import android.support.v4.view.ViewPager
import android.view.View
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.my.order.kt.OrderListFragment
import cn.obvalia.talk.ui.utils.EventTracker

class MyCourseActivity : BaseActivity() {

    private val fragments = arrayOfNulls<Fragment>(1)

    private var viewPager: ViewPagerFixed? = null
    private var pagerAdapter: z? = null

    companion object {
        val scheduleTabCode = 1001
        val recordTabCode = 1002
        val orderTabCode = 1004

        // Refreshes the tabs of the current activity if it is a MyCourseActivity
        fun openRefreshed() {
            val activity = BaseActivity.currentActivity()
            // The is-check also smart-casts activity, so refresh() needs no explicit cast; when
            // any other activity is current, or none is, nothing happens.
            if (activity != null && activity is MyCourseActivity) {
                activity.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to each fragment created so far; the safe call skips null slots, so a
        // result that arrives before getViews reaches no fragment.
        this.fragments.forEach {
            it?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getLayoutResId() = AppResources.Layout.activity_my_course

    override fun initData(): Boolean {
        return true
    }

    override fun getViews() {
        mNavBar?.setBackViewVisible(false)

        mNavBar?.setLeftText(getString(AppResources.StringRes.course_tab_my_recording))

        viewPager = findViewById<View>(AppResources.Id.viewPager) as ViewPagerFixed

        // Fills the only slot, which must be set before the pager first asks the adapter for page
        // 0, because the adapter reads the array at that moment.
        fragments[0] = OrderListFragment.OrderListFragmentFactory.create(0) as Fragment
    }

    override fun initViews() {
        pagerAdapter = object : z(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun a(i: Int): Fragment? {
                return fragments[i]
            }
        }

        viewPager?.setAdapter(pagerAdapter)
        viewPager?.setCurrentItem(0, true)
    }

    override fun registerListeners() {
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                if (i == 0) {
                    EventTracker.onEvent(this@MyCourseActivity, "Schedule_Kid_Page", "我的课表")
                } else if (i == 1) {
                    EventTracker.onEvent(this@MyCourseActivity, "Schedule_Kid_Page", "上课记录")
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    fun refresh() {
        // filterIsInstance drops null slots and fragments that do not implement
        // CourseTabRefresher, so only tabs that opted in get refreshed.
        fragments.filterIsInstance<CourseTabRefresher>().forEach {
            it.refresh()
        }
    }
}
