/*
 * Shows two tabs of abnormal records, orders and requests, in a pager with a title indicator above
 * it. open() limits the starting tab to 0 or 1, initData reads it along with both titles, and
 * initViews installs an adapter sized by the titles array and hands the start index to the pager.
 * Pager scrolling is forwarded to the indicator, and indicator clicks are passed back to the
 * pager. Back first closes an AbnormalHandleDialog if one is showing.
 */
package cn.obvalia.talk.module.order.abnormal

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import base.app.talk.R
import base.app.talk.stats.event.EventTracker
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.module.appointment.record.AbnormalRequestFragment
import cn.obvalia.talk.module.base.BaseActivity
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator

class AbnormalRecordsActivity : BaseActivity() {

    private lateinit var mViewPager: ViewPagerFixed
    private lateinit var mIndicator: ViewPagerIndicator

    /**
     * Kept as a field so the indicator click handler can read the page count through d().
     */
    private var pagerAdapter: androidx.fragment.app.q? = null

    private var initPosition = 0

    /**
     * The array size also serves as the page count, so titles and pages stay the same in number.
     */
    private val titles = arrayOfNulls<String>(2)

    override val layoutResId: Int
        get() = R.layout.activity_abnormal_records

    override fun getViews() {
        mViewPager = findViewById<View>(R.id.viewPager) as ViewPagerFixed
        mIndicator = findViewById<View>(R.id.svpiTitle) as ViewPagerIndicator
    }

    override fun initData(): Boolean {
        EventTracker.track(this, "Error_Record", "页面进入")
        titles[0] = getString(R.string.order_abnormal_title)
        titles[1] = getString(R.string.appointment_record_title)

        // Falls back to 0 when the extra is absent.
        initPosition = intent.getIntExtra("init_position", 0)
        return true
    }

    override fun initViews() {
        mIndicator.setTitles(*titles)
        mIndicator.setIndicatorColor(resources.getColor(R.color.main_yellow))
        pagerAdapter = object : androidx.fragment.app.q(supportFragmentManager) {
            // Returns titles.size, which is 2, and that value bounds the indicator click handler.
            override fun d(): Int {
                return titles.size
            }

            // Position 0 gives AbnormalOrdersFragment and every other position gives
            // AbnormalRequestFragment, with a new instance on each call.
            override fun t(position: Int): Fragment {
                return if (position == 0) {
                    AbnormalOrdersFragment.newInstance()
                } else {
                    AbnormalRequestFragment.newInstance()
                }
            }
        }
        mViewPager.adapter = pagerAdapter
        mViewPager.L(initPosition, true)
    }

    override fun onBackPressed() {
        // A back press that closes the dialog does not leave the screen.
        if (AbnormalHandleDialog.dismissIfShowing(this)) {
            return
        }

        super.onBackPressed()
    }

    override fun registerListeners() {
        mViewPager.setOnPageChangeListener(object : ViewPager.i_2 {
            override fun y2(position: Int) {

            }

            // Passes the page index and fractional offset to the indicator so it follows the drag.
            override fun L(position: Int, positionOffset: Float,
                           positionOffsetPixels: Int) {
                mIndicator.onScrolled(position, positionOffset)
            }

            override fun P2(position: Int) {

            }

        })
        mIndicator.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Clicks at an index not below the page count are ignored; with no adapter the
                // count becomes 0 and every click is ignored.
                if ((pagerAdapter?.d() ?: 0) > position) {
                    mViewPager.L(position, true)
                }
            }
        })
    }

    companion object {

        fun open(context: Context, initPosition: Int) {
            val intent = Intent(context, AbnormalRecordsActivity::class.java)
            // Any other value, such as 5 or -1, becomes 0, so initData never receives a tab index
            // outside the two pages.
            if (initPosition == 0 || initPosition == 1) {
                intent.putExtra("init_position", initPosition)
            } else {
                intent.putExtra("init_position", 0)
            }
            context.startActivity(intent)
        }
    }
}
