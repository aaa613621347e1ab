/*
 * Shows the appointment screen as a pager with one page: an AppointmentFragment made in getViews
 * and handed out by an anonymous q subclass built in initViews, so getViews has to run first or
 * the adapter would find an empty slot. The second right icon opens AbnormalRecordsActivity with
 * the argument 1. The nav bar's right view posts an EventMessage carrying
 * AppointmentEvent.kClearCurrentDay through c.b().i.
 */
package cn.obvalia.talk.module.appointment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager

import base.talk.app.R
import base.talk.app.stat.event.EventTracker

import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.module.appointment.fragment.AppointmentFragment
import cn.obvalia.talk.module.appointment.model.AppointmentEvent
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.order.abnormal.AbnormalRecordsActivity

import com.obvalia.utils.EventMessage

import j.a.a.c

class TimeManagerActivity : BaseActivity() {

    private var viewPager: ViewPagerFixed? = null
    private var pagerAdapter: q? = null
    private lateinit var rightButton2: ImageView

    /**
     * The array has one slot, and the adapter's count comes from its size. Adding a page means
     * growing the array and filling the new slot in getViews.
     */
    private val fragments: Array<Fragment?> = arrayOfNulls(1)

    override fun getLayoutResId(): Int = R.layout.activity_time_manager

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager) as ViewPagerFixed?
        rightButton2 = findViewById(R.id.ivRight2) as ImageView
        fragments[0] = AppointmentFragment.newInstance()
    }

    override fun initViews() {
        rightButton2.visibility = View.VISIBLE
        rightButton2.setImageResource(R.drawable.appointment_record_icon)
        pagerAdapter = object : q(supportFragmentManager) {
            override fun d(): Int {
                return fragments.size
            }

            override fun t(i: Int): Fragment {
                // The !! throws if getViews has not filled slot i before the pager asks for it.
                return fragments[i]!!
            }
        }
        viewPager?.adapter = pagerAdapter
        viewPager?.L(0, true)
    }

    override fun onNavBarRightViewClick() {
        EventTracker.onEvent(this, "my_reserve", "清空预约按钮点击")
        EventTracker.onEvent(this, "my_reserve", "清空当天按钮点击")
        c.b().i(EventMessage(AppointmentEvent.kClearCurrentDay))
    }

    override fun initData(): Boolean {
        return true
    }

    override fun registerListeners() {
        rightButton2.setOnClickListener {
            ClickTracker.trackClick(it)
            AbnormalRecordsActivity.Launcher.start(this, 1)
        }
        viewPager?.b(object : ViewPager.OnPageChangeListener {
            // Logs the entry event only for position 0, which is the single page.
            override fun P2(position: Int) {
                if (position == 0) {
                    EventTracker.onEvent(this@TimeManagerActivity, "set_reserve_table", "页面进入")
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun y2(state: Int) {

            }

        })
    }

    companion object Launcher {
        /**
         * Takes no extras, because the screen needs nothing from the caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, TimeManagerActivity::class.java)
            context.startActivity(intent)
        }
    }
}
