/*
 * Shows a two-tab certificate screen: a ViewPager with one fragment per tab, driven by a tab
 * indicator. The adapter takes its page count from tabTitles but its pages from fragments, so the
 * two arrays must stay the same length and both be filled before the pager asks for a page. The
 * obtained-certificates observer rewrites the second tab title with the current count. The data is
 * reloaded on every resume and on every page selection. Indicator taps move the pager, and pager
 * scrolling moves the indicator.
 */
package cn.obvalia.talk.module.certificate.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import base.common.kit.core.activity.BaseActivity
import cn.obvalia.talk.module.certificate.ui.widget.SimpleViewPagerIndicator
import com.obvalia.talk.baseui.utils.FeatureFlags
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.event.EventListener
import kid.app.core.LayoutRes
import kid.app.core.databinding.JuniorBadgeCenterBinding
import kid.app.core.module.certificate.viewmodel.CertificateViewModel
import kid.app.core.util.stat.EventTracker
import me.jessyan.autosize.utils.AutoSizeUtils

class JuniorBadgeCenterActivity :
    BaseActivity<CertificateViewModel, JuniorBadgeCenterBinding>(),
    EventListener {

    private lateinit var mAdapter: FragmentPagerAdapter
    /**
     * Index 1 is later rewritten by the observer, which then sends the whole array to the
     * indicator again.
     */
    private val tabTitles = arrayOfNulls<String>(2)
    /**
     * getItem dereferences these slots with !!, so each index below tabTitles.size must hold a
     * fragment before the pager requests it.
     */
    private val fragments = arrayOfNulls<Fragment>(2)
    private var badgeCount = 0

    override fun getLayoutResId() = LayoutRes.activity_badge_center_junior

    override fun initData(): Boolean {
        tabTitles[0] = "宝贝证书"
        tabTitles[1] = "已获得证书"
        return true
    }

    override fun initViews() {
        fragments[0] = AllBadgeFragment()
        fragments[1] = ObtainedBadgeFragment()

        mBindingView.idStickynavlayoutIndicator.apply {
            visibility = View.VISIBLE
            setTitles(tabTitles, 18)
            setEnableTabDivider(true)
            setEnableDivider(false)

            setNormalColor(Color.parseColor("#999999"))

            setIndicatorColor(Color.parseColor("#32D2FF"))

            setIndicatorLineRaido(0.1f)
            setmIndicatorLineHeight(10)

            setEnableMiddleDivider(false)
        }

        mAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(p0: Int): Fragment {
                // p0 runs from 0 to count minus 1, which is 0 or 1 here.
                return fragments[p0]!!
            }

            override fun getCount(): Int {
                return tabTitles.size
            }
        }

        mBindingView.idStickynavlayoutViewpager.apply {
            setAdapter(mAdapter)
            setCurrentItem(0, true)
            // A limit of 1 keeps one page on each side alive, so with two pages both fragments
            // stay attached.
            offscreenPageLimit = 1
            // leave room for the status bar above the tab indicator
            if (FeatureFlags.DeviceInfo.isTranslucentStatusBar()) {
                // Example: if 48dp converts to 144px and the inset is 72px, the indicator becomes
                // 216px tall, and the 72px top padding keeps 144px for the tabs.
                val topInset = AndroidVersion.getStatusBarHeight(activity!!)
                val lp = mBindingView.idStickynavlayoutIndicator.layoutParams
                // With null layout params, neither the height nor the padding is changed.
                lp?.let {
                    it.height = AutoSizeUtils.dp2px(activity, 48f) + topInset
                    mBindingView.idStickynavlayoutIndicator.setPadding(0, topInset, 0, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.onEvent(this, "My_Certificate", "进入证书页面")
        // The observer is tied to this activity's lifecycle and fires on each new list, including
        // those from onResume and page-selection reloads.
        mViewModel.obtainedCertificates().observe(this, Observer {
            badgeCount = it?.size!!
            if (badgeCount > 0) {
                // This is logged on every non-empty result, so it repeats with each reload.
                EventTracker.onEvent(this@JuniorBadgeCenterActivity, "My_Certificate", "用户已获得过证书")
            }
            // For example, 3 obtained certificates give "已获得证书(3)", while tab 0 keeps its title.
            tabTitles[1] = "已获得证书(${badgeCount})"
            mBindingView.idStickynavlayoutIndicator.setTitles(tabTitles, 18)
        })
    }

    override fun onResume() {
        super.onResume()
        //每次进入页面进行一次刷新
        mViewModel.loadAllCertificates()
        mViewModel.loadObtainedCertificates()
    }

    override fun registerListeners() {
        mBindingView.idStickynavlayoutIndicator.setOnItemClick(object : SimpleViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Guards against positions past the adapter count; a tap at position 2 is ignored.
                if (mAdapter.count > position) {
                    mBindingView.idStickynavlayoutViewpager.setCurrentItem(position, true)
                }
            }
        })

        mBindingView.idStickynavlayoutViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Passes the fractional offset so the indicator line follows the drag; halfway
                // from page 0 to 1 gives position 0 and offset 0.5.
                mBindingView.idStickynavlayoutIndicator.scroll(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 trigger a reload, each of its own list.
                when (position) {
                    0 -> {
                        mViewModel.loadAllCertificates()
                    }
                    1 -> {
                        mViewModel.loadObtainedCertificates()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
}
