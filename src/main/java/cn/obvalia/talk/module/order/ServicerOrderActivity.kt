/*
 * Hosts two order list pages in a view pager under a title indicator, with a red badge for
 * abnormal-record counts. start passes an after-class count. initData turns that count into a
 * suffix on the first title, and initViews uses it to pick the opening page. getViews must create
 * both pages before the adapter serves them. The badge is refreshed through AbnormalSubmitter when
 * the views are set up and on each AbnormalEvent.SubmitSuccess, and results with request code 1000
 * reload the first page.
 */
package cn.obvalia.talk.module.order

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
import cn.obvalia.talk.module.order.abnormal.AbnormalRecordsActivity
import cn.obvalia.talk.module.order.api.AbnormalSubmitter
import cn.obvalia.talk.module.order.event.abnormal.AbnormalEvent
import com.talk.app.R
import com.util.ResourceUtils
import com.obvalia.talk.baseui.widgets.RedPointNumberView
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.utils.EventMessage

/**
 * 订单列表
 */
class ServicerOrderActivity : BaseActivity() {

    private lateinit var viewPager: ViewPagerFixed

    private lateinit var indicator: ViewPagerIndicator

    private lateinit var numberView: RedPointNumberView

    /**
     * Zero when the extra is missing; a positive value adds "(n)" to the first title and opens the
     * first page.
     */
    private var afterClassCount = 0

    private var titles = arrayOfNulls<String>(2)

    /**
     * Sized from titles, so both arrays hold two entries that line up by index.
     */
    private var pages = arrayOfNulls<OrderListFragment>(titles.size)

    private lateinit var adapter: q

    companion object Launcher {
        fun start(context: Context, afterClassCount: Int) {
            val intent = Intent(context, ServicerOrderActivity::class.java)
            intent.putExtra("after_class_count", afterClassCount)
            context.startActivity(intent)
        }
    }

    override fun onEventMainThread(event: EventMessage) {
        when(event.getType()) {
            AbnormalEvent.SubmitSuccess -> {
                refreshUnreadCount()
            }
        }
    }

    private fun refreshUnreadCount()
    {
        // Each call adds a new listener; a count sets the badge and an error resets it to 0.
        AbnormalSubmitter.addListener(object: AbnormalSubmitter.Listener {
            override fun onCount(count: Int) {
                numberView.data = count
            }

            override fun onError(message: String) {
                numberView.data = 0
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_servicer_order
    }

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager)
        indicator = findViewById(R.id.svpiTitle)
        numberView = findViewById(R.id.vCrumbNumber)

        // The first page is built with 1 and the second with 0, in the same order as the titles.
        pages[0] = OrderListFragment.newInstance(1)
        pages[1] = OrderListFragment.newInstance(0)
    }

    override fun initData(): Boolean {
        afterClassCount = intent.getIntExtra("after_class_count", 0)
        // For a count of 3 the first title is the string resource followed by "(3)"; a count of 0
        // or less adds no suffix.
        titles[0] = getString(R.string.order_lesson_record_wait2) + (if (afterClassCount > 0) "($afterClassCount)" else "")
        titles[1] = getString(R.string.all)

        return true
    }

    override fun initViews() {
        indicator.titles = titles
        indicator.setIndicatorColor(ResourceUtils.getColor(this, R.color.main_yellow))

        adapter = object : q(supportFragmentManager) {
            override fun getCount(): Int {
                return pages.size
            }

            override fun getItem(position: Int): Fragment {
                // Relies on getViews having filled both slots; a null entry would throw here.
                return pages[position]!!
            }
        }

        viewPager.adapter = adapter

        // Opens page 0 when afterClassCount is positive and page 1 otherwise, with a smooth
        // scroll.
        viewPager.setCurrentItem(if (afterClassCount > 0) 0 else 1, true)

        refreshUnreadCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000){
            pages[0]?.refresh()
        }
    }

    override fun registerListeners() {
        viewPager.b(object : ViewPager.OnPageChangeListener {
            override fun y2(position: Int) {

            }

            override fun P2(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Keeps the indicator in step with the swipe position and offset while the pager
                // scrolls.
                indicator.updateIndicator(position, positionOffset)
            }
        })

        indicator.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(index: Int) {
                // Ignores indices at or beyond the page count.
                if (adapter.getCount() > index) {
                    viewPager.setCurrentItem(index, true)
                }
            }
        })

        findViewById<View>(R.id.imvAbnormalIcon).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                AbnormalRecordsActivity.start(this@ServicerOrderActivity, 0)
            }

        })
    }
}
