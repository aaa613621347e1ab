/*
 * Hosts the appointment screens in a swipeable pager and picks the pages by app role. For a
 * servicer, getViews fills three titles and three fragments (appointment list, reserve-time
 * management, other schedule table) and keeps the title indicator. Any other role gets a single
 * appointment list page with the indicator hidden. initViews builds the pager adapter over
 * whichever fragments array getViews left, so it relies on getViews having run first.
 * registerListeners keeps the indicator, the nav bar's right-hand action and the schedule table
 * refresh in step with the current page.
 */
package cn.obvalia.talk.module.appointment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.base.ResourceUtils
import cn.base.classroom.ClassRoomControl
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.appointment.fragment.AppointmentListFragment
import cn.obvalia.talk.module.appointment.fragment.OtherScheduleTableFragment
import cn.obvalia.talk.module.appointment.fragment.ReserveTimeManageFragment
import cn.obvalia.talk.module.appointment.model.AppointmentEvent
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.model.CourseCategory
import cn.obvalia.talk.stats.event.EventTracker
import com.core.account.AccountEvent
import com.core.base.data.profile.RatingOwner
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.utils.EventMessage
import j.a.a.c

class AppointmentActivity : BaseActivity() {


    private var viewPager: ViewPagerFixed? = null
    private var pagerAdapter: androidx.fragment.app.q? = null
    private var indicator: ViewPagerIndicator? = null
    private var navBar: NavigationBarNew? = null
    /**
     * Starting page index, read from the intent in initData and reset to 0 in initViews when it is
     * past the last page.
     */
    private var defaultPosition = 0
    /**
     * Starts with three slots for the servicer layout; getViews replaces it with a one-slot array
     * for other roles.
     */
    private var titles = arrayOfNulls<String>(3)
    /**
     * Sized from titles when the field is created, so it has three slots until getViews
     * reallocates it to match a one-slot titles array.
     */
    private var fragments = arrayOfNulls<Fragment>(titles.size)

    override fun getLayoutResId(): Int {
        return R.layout.activity_appointment
    }

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager)
        indicator = findViewById<View>(R.id.svpiTitle) as ViewPagerIndicator
        navBar = findViewById(R.id.cl_nav_bar)
        // Servicer path: every one of the three slots in both arrays is filled, which the
        // adapter's t relies on because it unwraps each slot with !!.
        if (BaseApp.isServicer()) {
            titles[0] = getString(R.string.my_reserve)
            titles[1] = getString(R.string.my_reserve_time_manage)
            titles[2] = getString(R.string.my_reserve_time_schedule)
            fragments[0] = AppointmentListFragment.newInstance()
            fragments[1] = ReserveTimeManageFragment.newInstance()
            // The rating owner is built here from the current server account profile and servicer
            // status, so those values are read once, when the views are set up.
            fragments[2] = OtherScheduleTableFragment.newInstance(
                0, 0, CourseCategory.kOrdinary, 0,
                RatingOwner(AppInstances.getServerAccountProfile(), AppInstances.getServicerStatusManager().getStatus())
            )
        } else {
            if (indicator != null) {
                indicator!!.setVisibility(View.GONE)
            }

            // The junior app hides the base nav bar, shows the layout's own cl_nav_bar and places
            // the pager below it. The cast assumes the pager's params are RelativeLayout ones; if
            // the pager is missing, params is null and no rule is added.
            if (BaseApp.isJuniorApp()) {
                mNavBar?.setVisibility(View.GONE)
                if (navBar != null) {
                    navBar!!.setVisibility(View.VISIBLE)
                }
                val params =
                    viewPager?.layoutParams as RelativeLayout.LayoutParams?
                if (params != null) {
                    params.addRule(
                        RelativeLayout.BELOW,
                        R.id.cl_nav_bar
                    )
                }
            } else {
                mNavBar?.setLeftText(getString(R.string.my_reserve))
            }
            // Both arrays are replaced rather than resized, so titles and fragments each end with
            // exactly one filled slot.
            titles = arrayOfNulls(1)
            titles[0] = getString(R.string.my_reserve_time_schedule)
            fragments = arrayOfNulls(titles.size)
            fragments[0] = AppointmentListFragment.newInstance()
        }
    }

    override fun initData(): Boolean {
        defaultPosition =
            intent.getIntExtra("default_position", 0)
        ClassRoomControl.setEnabled(true)
        return true
    }

    override fun initViews() {
        if (indicator != null) {
            indicator!!.setTitles(titles)
        }
        if (indicator != null) {
            indicator!!.setTextSize(R.dimen.text_size_16)
        }
        if (indicator != null) {
            indicator!!.setIndicatorColor(ResourceUtils.getColor(this, R.color.main_yellow))
        }
        // The adapter's d returns the fragments count and t returns the fragment at the given
        // index. t throws on a null slot, which getViews avoids by filling every slot it
        // allocates.
        pagerAdapter = object : androidx.fragment.app.q(supportFragmentManager) {
            override fun d(): Int {
                return fragments.size
            }

            override fun t(position: Int): Fragment {
                return fragments[position]!!
            }
        }
        // Only indices at or past the end are reset. For example, a non-servicer started with
        // position 2 gives 2 >= 1, so the pager opens on page 0. A negative value is left as it
        // is.
        if (defaultPosition >= fragments.size) {
            defaultPosition = 0
        }
        // The nav bar is set for the starting page directly, not through a page-change callback.
        updateNavBarRight(defaultPosition)
        if (viewPager != null) {
            viewPager!!.setAdapter(pagerAdapter)
        }
        if (viewPager != null) {
            viewPager!!.setCurrentItem(defaultPosition, true)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Each non-null fragment receives every result, whatever request started it, including
        // request codes meant for the other fragments.
        for (fragment in fragments) {
            fragment?.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onEventMainThread(event: EventMessage) {
        super.onEventMainThread(event)
        if (AccountEvent.kLoggedOut == event.type) {
            finish()
        }
    }

    override fun onNavBarRightViewClick() {
        // Page 0 is used when the pager is missing. It shows a non-cancelable tip with a quoted
        // ellipsis filled into the cancel text and dialog_button_i_see as the confirm text. Every
        // other page tracks the click and hands an EventMessage carrying kClearCurrentDay to
        // c.b().i.
        if ((viewPager?.getCurrentItem() ?: 0) == 0) {

            // 取消预约提示
            EventTracker.onEvent(
                getActivity(),
                "my_reserve",
                "取消预约？ 提示按钮点"
            )
            val dialog = AlertDialogUtil.show(
                getString(
                    R.string.my_appointment_cancel_tip,
                    "\"...\""
                ), this, null
            )
            dialog.setCancelable(false)
            dialog.setConfirmColor(R.color.main_green)
            dialog.setConfirmText(
                getString(R.string.dialog_button_i_see))
        } else {
            // 清空当天
            EventTracker.onEvent(
                getActivity(),
                "my_reserve",
                "清空当天按钮点击"
            )
            c.b().i(EventMessage(AppointmentEvent.kClearCurrentDay))
        }
    }

    /**
     * Acts only in the servicer layout. Other roles have a one-slot array, so the size check
     * fails, and the is check also skips slot 2 when it holds null or another fragment type.
     */
    private fun refreshOtherScheduleTable() {
        if (fragments.size > 2) {
            if (fragments[2] != null) {
                if (fragments[2] is OtherScheduleTableFragment) {
                    val fragment = fragments[2]
                    (fragment as OtherScheduleTableFragment?)!!.refresh()
                }
            }
        }
    }

    /**
     * Sets the base nav bar's right-hand view for each page. On page 0 a servicer gets the ranking
     * icon and other roles get the cancel text in the clickable color. On page 1 only a servicer
     * gets the clear icon. Page 2 clears both the image (resource 0) and the text, and any other
     * index changes nothing.
     */
    private fun updateNavBarRight(position: Int) {
        if (position == 0) {
            if (BaseApp.isServicer()) {
                mNavBar?.setRightImageResource(R.drawable.icon_know_ranking)
            } else {
                mNavBar?.setRightText(getString(R.string.my_appointment_cancel_button))
                mNavBar?.setRightTextColor(
                    ResourceUtils.getColor(
                        this,
                        R.color.text_color_clickable
                    )
                )
            }
        } else if (position == 1) {
            if (BaseApp.isServicer()) {
                mNavBar?.setRightImageResource(R.drawable.clear_reserve_time)
            }
        } else if (position == 2) {
            mNavBar?.setRightImageResource(0)
            mNavBar?.setRightText("")
        }
    }

    override fun registerListeners() {
        if (viewPager != null) {
            // In this listener, L passes the position and offset to the indicator. P2 updates the
            // nav bar, tracks entry to page 1 and refreshes the schedule table on page 2. y2 does
            // nothing.
            viewPager!!.b(object : ViewPager.i_2 {
                override fun L(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    if (indicator != null) {
                        indicator!!.scroll(position, positionOffset)
                    }
                }

                override fun P2(position: Int) {
                    updateNavBarRight(position)
                    if (position == 1) {
                        EventTracker.onEvent(
                            getActivity(),
                            "set_reserve_table",
                            "页面进入"
                        )
                    }
                    if (position == 2) {
                        refreshOtherScheduleTable()
                    }
                }

                override fun y2(state: Int) {}
            })
        }
        if (indicator != null) {
            indicator!!.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
                override fun onItemClick(index: Int) {
                    // A tapped title moves the pager only when its index is below the adapter's d,
                    // which is the fragments count. With one page, any index of 1 or more is
                    // ignored.
                    if (pagerAdapter != null && pagerAdapter!!.d() > index) {
                        if (viewPager != null) {
                            viewPager!!.setCurrentItem(index, true)
                        }
                    }
                }
            })
        }
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    companion object {
        /**
         * The position becomes the default_position extra that initData reads; values past the
         * last page fall back to page 0.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, AppointmentActivity::class.java)
            intent.putExtra("default_position", position)
            context.startActivity(intent)
        }
    }
}
