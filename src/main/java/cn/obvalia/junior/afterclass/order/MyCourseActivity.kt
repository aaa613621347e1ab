/*
 * Hosts the after-class course screen opened through the router. It injects the optional
 * back-button flag, embeds the course fragment found by route, and shows a ranking entry with a
 * jiggling icon. The icon's rotation plays once when the views are set up. A Runnable that posts
 * itself again then replays it every 3 seconds between onResume and onPause. Activity results go
 * to the embedded fragment when one was created. The ranking entry opens a study-ranking web view
 * through the host's transactor or ARouter.
 */
package cn.obvalia.junior.afterclass.order

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.ActivityMyCourseBinding
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import java.util.Locale

@Route(name = "弹出式课后页面，通过路由弹出", path = "/junior_afterclass/activity/mycourse")
class MyCourseActivity : BaseBindingActivity<RendaVelViewModel, ActivityMyCourseBinding>() {

    /**
     * Filled by ARouter.inject in initData, which must run before initViews reads it. When it is
     * false the back view is hidden and the title uses the dimen meant for the no-back layout.
     */
    @JvmField
    @Autowired(name = "can_back_press", desc = "非必填参数，十分展示返回按钮")
    var canBackPress: Boolean = false

    private var myCourseFragment: Fragment? = null

    override fun getLayoutResId() = R.layout.activity_my_course

    private lateinit var joggleAnimator: ObjectAnimator

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        return true
    }

    override fun initViews() {
        if (UIStyleController.isSinologyStyle()) {
            mBindingView.rankingEntry.visibility = View.GONE
        }
        // Each play rotates 0 → 20 → 0 → −20 → 0 degrees over 250 ms. repeatCount 2 gives three
        // plays, so one start lasts about 750 ms.
        joggleAnimator = ObjectAnimator.ofFloat(mBindingView.joggleView, "rotation", 0.0f, 20.0f, 0.0f, -20.0f, 0.0f)
        joggleAnimator.duration = 250
        joggleAnimator.repeatCount = 2
        joggleAnimator.interpolator = LinearInterpolator()
        joggleAnimator.start()

        mBindingView.navBar.setBackViewVisible(canBackPress)
        if (canBackPress) {
            mBindingView.navBar.setTitleTextSize(ResourcesUtils.getDimension(this, R.dimen.title_text_size_with_back))
        } else {
            mBindingView.navBar.setTitleTextSize(ResourcesUtils.getDimension(this, R.dimen.title_text_size))
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        // navigation() returns an untyped result. The safe cast leaves myCourseFragment null if
        // the route gives nothing or a non-Fragment, and then no transaction is committed.
        val fgOrNull = ARouter.getInstance().build("/junior_afterclass/fragment/mycourse")
                .withBoolean("fragmentShowNavBar", false)
                .navigation()

        myCourseFragment = fgOrNull as? Fragment
        myCourseFragment?.let {
            transaction.replace(R.id.fragment_container, it)
            transaction.commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When a fragment is hosted, the result goes only to it and super.onActivityResult is
        // skipped.
        if (myCourseFragment != null) {
            myCourseFragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun showBackPressButton() = canBackPress

    // Replays the joggle animation every 3 seconds while the activity is resumed
    private val mJoggleAnimatorTask = object : Runnable {

        override fun run() {
            // Removing itself before reposting keeps at most one copy of this task queued on the
            // view, even if run is called while a post is still pending.
            mBindingView.joggleView.removeCallbacks(this)
            mBindingView.joggleView.postDelayed(this, 3000)
            joggleAnimator.start()
        }
    }

    override fun onPause() {
        super.onPause()
        mBindingView.joggleView.removeCallbacks(mJoggleAnimatorTask)
    }

    override fun onResume() {
        super.onResume()
        // Clearing before posting stops a second onResume from starting a parallel 3-second loop.
        mBindingView.joggleView.removeCallbacks(mJoggleAnimatorTask)
        mBindingView.joggleView.post(mJoggleAnimatorTask)
        UMAnalyticsHelper.reportEvent(this, "After_Class", "上课记录访问UV")
    }

    override fun registerListeners() {
        mBindingView.rankingEntry.setOnClickListener {
            UMAnalyticsHelper.reportEvent(this, "After_Class", "点击荣誉榜进入")
            // Both branches open the same web view with the same URL: the ranking suffix formatted
            // with the account uid, plus the flag that disables the back icon. They differ only in
            // whether the host's transactor or ARouter does the navigation.
            if (mFragmentTransactor != null) {
                val params = Param()
                params.put("url", String.format(Locale.getDefault(), RendaVelAppUrlSuffix.kStudyRanking.value(), AccountHelper.getAccount().uid) + "&disable_back_icon=1")
                mFragmentTransactor!!.transactActivity("/webview/web/webview", params)
            } else {
                val postCard = ARouter.getInstance().build("/webview/web/webview")
                val url = String.format(Locale.getDefault(), RendaVelAppUrlSuffix.kStudyRanking.value(), AccountHelper.getAccount().uid) + "&disable_back_icon=1"
                postCard.withString("url", url).navigation()
            }
        }
    }
}
