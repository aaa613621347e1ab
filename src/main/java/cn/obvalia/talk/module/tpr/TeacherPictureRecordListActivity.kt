/*
 * Hosts three tabs of TPR task lists, each a fragment fetched by route and given the review status
 * it should show. initViews fills the titles, styles the indicator and installs a fixed three-page
 * FragmentPagerAdapter. registerListeners keeps the indicator and the pager in step: scrolling
 * moves the indicator, and indicator taps switch pages.
 */
package cn.obvalia.talk.module.tpr

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.utils.event.EventListener

import lib.base.ResourceUtils
import lib.talk.app.ColorRes2
import lib.talk.app.DimenRes
import lib.talk.app.LayoutRes
import lib.talk.app.StringRes
import lib.talk.app.databinding.TprListBinding

import kit.ui.base.core.activity.BaseActivity
import kit.ui.base.core.viewmodel.BroadcastingPresenter

@Route(path = "/talk/tpr/activity/list", name = "老师上传TPR列表")
class TeacherPictureRecordListActivity :
    BaseActivity<BroadcastingPresenter, TprListBinding>(), EventListener {
    /**
     * One title per tab, index-aligned with the positions passed to createTabFragment.
     */
    private val tabTitles: Array<String?> = arrayOfNulls(3)
    private var pagerAdapter: FragmentPagerAdapter? = null

    private fun createTabFragment(pos: Int): Fragment {
        // Tab 0 maps to status 1, tab 1 to 3 and tab 2 to 5; any other position also falls back to
        // 1.
        val status = when (pos) {
            1 -> 3
            2 -> 5
            else -> 1
        }
        // The navigation result is cast to Fragment, so the route must resolve to a Fragment or
        // the cast throws ClassCastException.
        return ARouter.getInstance()
            .build("/talk/tpr/fragment/list")
            .withInt("tpr_status", status)
            .navigation() as Fragment
    }

    override fun getLayoutResId() = LayoutRes.tpr_activity_tpr_list

    override fun initViews() {
        tabTitles[0] = getString(StringRes.tpr_to_upload_title)
        tabTitles[1] = getString(StringRes.tpr_padding_title)
        tabTitles[2] = getString(StringRes.tpr_passed_title)

        mBindingView.viewPagerIndicator.setTitles(tabTitles)
        mBindingView.viewPagerIndicator.setTextSize(DimenRes.text_size_14)
        mBindingView.viewPagerIndicator.setNormalTextColor(ResourceUtils.getColor(this, ColorRes2.text_color_44))
        mBindingView.viewPagerIndicator.setIndicatorColor(ResourceUtils.getColor(this, ColorRes2.color_ff5534))

        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
        // that position yet, so each tab's fragment is normally built once and then reused.
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return createTabFragment(position)
            }

            override fun getCount(): Int {
                return 3
            }
        }
        mBindingView.viewPager.adapter = this.pagerAdapter
    }

    override fun registerListeners() {
        mBindingView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Forwarding position and offset lets the indicator follow a swipe continuously
                // instead of jumping when a page settles.
                mBindingView.viewPagerIndicator.scroll(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        mBindingView.viewPagerIndicator.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Clicks at or beyond the adapter count, and any click before the adapter exists,
                // are ignored; a count of 3 accepts positions 0 to 2.
                if (pagerAdapter != null && (pagerAdapter?.count ?: 0 > position)) {
                    mBindingView.viewPager.setCurrentItem(position, true)
                }
            }
        })
    }
}
