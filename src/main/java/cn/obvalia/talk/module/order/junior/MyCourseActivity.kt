/*
 * Shows the after-class course records screen, opened by the router path below, with one
 * CourseRecordsFragment in a view pager. canBackPress is filled by router injection in initData
 * and read in initViews, so injection must come first. onResume starts a runnable that replays a
 * wiggle on the ranking icon every 3 seconds and logs a visit event; onPause cancels it. Tapping
 * the ranking frame opens a web page whose URL contains the user id.
 */
package cn.obvalia.talk.module.order.junior

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.ViewPagerFixed
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.AccountManager
import com.obvalia.talk.baseui.widgets.NavigationBarNew

import core.app.talk.R
import core.app.talk.stat.event.EventTracker
import core.util.ResourceUtils

import platform.module.kit.common.url.AppUrlSuffix

import java.util.Locale

import kotlin.jvm.JvmField

@Route(path = "/talk/activity/afterclass/junior", name = "弹出式课后页面，通过路由弹出")
class MyCourseActivity : BaseActivity() {
    private var viewPager: ViewPagerFixed? = null
    private var pagerAdapter: q? = null
    /**
     * One slot, filled in getViews; the adapter's getItem uses !!, so the slot must be set before
     * the pager asks for it.
     */
    private val fragments = arrayOfNulls<Fragment>(1)

    private lateinit var rankingImage: ImageView
    private lateinit var navBar: NavigationBarNew

    /**
     * Built in initViews and started by joggleRunnable, so the runnable must not run before
     * initViews.
     */
    private lateinit var joggleAnimator: ObjectAnimator

    /**
     * Each run removes any pending copy of itself, reposts itself after 3000 ms and then starts
     * the animation. It loops until removed, and it never queues more than one copy.
     */
    private val joggleRunnable = object : Runnable {
        override fun run() {
            rankingImage.removeCallbacks(this)
            rankingImage.postDelayed(this, 3000)
            joggleAnimator.start()
        }
    }

    /**
     * Every callback is empty.
     */
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
        }

    }

    /**
     * Returns the value injected from the can_back_press extra.
     */
    fun canGoBack(): Boolean {
        return canBackPress
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_course
    }

    override fun getViews() {
        viewPager = findViewById(R.id.view_pager_records)
        rankingImage = findViewById(R.id.img_study_ranking)
        navBar = findViewById(R.id.cl_nav_bar)
        fragments[0] = CourseRecordsFragment.newInstance()
    }

    @Autowired(desc = "非必填参数，十分展示返回按钮", name="can_back_press")
    @JvmField
    var canBackPress: Boolean = false

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        return true
    }

    override fun initViews() {
        // Rotates 0 → 20 → 0 → -20 → 0 degrees in 250 ms. repeatCount 2 plays it 3 times, about
        // 750 ms for each start.
        joggleAnimator = ObjectAnimator.ofFloat(
            rankingImage,
            "rotation",
            0F,
            20F,
            0F,
            -20F,
            0F
        )
        joggleAnimator.duration = 250
        joggleAnimator.repeatCount = 2
        joggleAnimator.interpolator = LinearInterpolator()
        joggleAnimator.start()


        navBar.setBackViewVisible(canBackPress)

        // With a back button the title uses text_size_18, without one text_size_24.
        if(canBackPress){
            navBar.setTitleTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_18))
        }else{
            navBar.setTitleTextSize(ResourceUtils.getDimension(this, R.dimen.text_size_24))
        }

        pagerAdapter = object : q(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]!!
            }
        }

        viewPager?.adapter = pagerAdapter
        viewPager?.setCurrentItem(0, true)
    }

    /**
     * Forwards the result to every non-null fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments.forEach { fragment ->
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        rankingImage.removeCallbacks(joggleRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps repeated resumes from starting a second loop.
        rankingImage.removeCallbacks(joggleRunnable)
        rankingImage.post(joggleRunnable)
        EventTracker.track(this,"After_Class","上课记录访问UV")
    }

    override fun registerListeners() {
        // Attaches a PageChangeListener whose callbacks do nothing.
        viewPager?.b(PageChangeListener())

        findViewById<FrameLayout>(R.id.fl_study_ranking).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                EventTracker.track(this@MyCourseActivity,"After_Class","点击荣誉榜进入")
                // The template is formatted with the user id in the default locale, then
                // "&disable_back_icon=1" is appended. The leading & assumes the formatted URL
                // already has a query part.
                WebViewActivity.open(
                    this@MyCourseActivity, WebViewOption(
                        String.format(
                            Locale.getDefault(),
                            AppUrlSuffix.kStudyRanking.value(),
                            AccountManager.instance().userId
                        )+"&disable_back_icon=1"
                    )
                )
            }
        })
    }
}
