/*
 * Runs a task center screen with a header for sign-in, sign-in progress and box status, a list of
 * task groups, a loading overlay with an empty-state fallback, and a nav-bar star count that
 * toggles a tips popup. View-model data reaches the nav bar, the header view and showTasks through
 * the observers registered in initObserver. reloadData asks the view model to refresh sign-in,
 * tasks and account, and it runs on every resume and on the reload button. signProgress keeps the
 * latest progress so the sign-in state observer can pass it to the header.
 */
package cn.obvalia.talk.module.taskcenter.view

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer

import app.content.ResourceUtils
import app.talk.main.ColorRes2
import app.talk.main.DrawableRes2
import app.talk.main.IdRes2
import app.talk.main.LayoutRes2
import app.talk.main.RawRes2
import app.talk.main.StringRes2
import app.talk.main.databinding.TaskCenterBinding
import app.talk.main.feature.taskcenter.viewmodel.TaskCenterViewModel

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.taskcenter.model.TaskGroup
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption

import com.obvalia.utils.toast.ToastUtil

import platform.base.app.AppGlobals
import platform.base.router.RouteManager
import platform.base.ui.common.CommonIdRes
import platform.base.ui.common.activity.BaseActivity
import platform.base.ui.common.web.WebUrlType

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

import me.jessyan.autosize.utils.AutoSizeUtils

class TaskCenterActivity : BaseActivity<TaskCenterViewModel, TaskCenterBinding>() {
    /**
     * Built on the first tap of the star count and reused after that; onBackPressed checks it so
     * that back closes the popup before it leaves the screen.
     */
    private var tipsPopup: PopupWindow? = null
    /**
     * Last value from observeSignProgress, with null stored as 0. A sign-in state update that
     * arrives before any progress value passes 0 to the header.
     */
    private var signProgress = 0
    /**
     * Assigned in initViews; any observer that reaches it before then throws, because the property
     * is lateinit.
     */
    private lateinit var taskCenterHeaderView: TaskCenterHeaderView

    override val layoutResId: Int
        get() = LayoutRes2.activity_task_center

    override fun initObserver() {
        mBindingView.setLifecycleOwner(this@TaskCenterActivity)
        // A null count shows as "0". A count of 12 shows "12", formatted with the default locale.
        mViewModel.observeStarCount(this@TaskCenterActivity, Observer { integer: Int? ->
            mBindingView.navBar.setRightText(
                String.format(Locale.getDefault(), "%d", integer ?: 0)
            )
        })
        mViewModel.observeMessage(this@TaskCenterActivity, MessageObserver)
        // A null list becomes an empty list, which showTasks shows as the empty state.
        mViewModel.observeTaskGroups(this@TaskCenterActivity, Observer { taskRewards: ArrayList<TaskGroup>? ->
            showTasks(
                taskRewards ?: ArrayList()
            )
        })
        // Null is treated as false here, and the same holds for box status below.
        mViewModel.observeShowSignIn(this@TaskCenterActivity, Observer { aBoolean: Boolean? -> taskCenterHeaderView.setShowSignIn(aBoolean == true) })
        // The header gets the raw state, which may be null, the stored progress, a callback that
        // asks the view model to sign in, and the toast action.
        mViewModel.observeSignInState(this@TaskCenterActivity, Observer { integer: Int? ->
            taskCenterHeaderView.updateSignIn(
                integer, signProgress,
                {
                    mViewModel.signIn()
                },
                WeeklySignToastAction
            )
        })
        mViewModel.observeBoxStatus(this@TaskCenterActivity, Observer { aBoolean: Boolean? -> taskCenterHeaderView.setBoxStatus(aBoolean == true) })
        // Progress is stored before it is passed on, so later sign-in state updates reuse it.
        mViewModel.observeSignProgress(this@TaskCenterActivity, Observer { integer: Int? ->
            signProgress = integer ?: 0
            taskCenterHeaderView.setSignProgress(signProgress)
        })
    }

    override fun initViews() {
        mBindingView.navBar.setTitleTextColor(ResourceUtils.getColor(this, ColorRes2.white))
        mBindingView.navBar.setRightTextColor(ResourceUtils.getColor(this, ColorRes2.white))
        mBindingView.navBar.setBackImageResource(DrawableRes2.base_nav_back_new_white)
        mBindingView.navBar.setRightTextBackground(DrawableRes2.bg_corner_03b5ee_15)
        mBindingView.navBar.setRightTextDrawable(
            ResourceUtils.getDrawable(
                this,
                DrawableRes2.star_coin_middle
            )
        )
        taskCenterHeaderView = TaskCenterHeaderView(this)
        // The header joins the list before showTasks sets any adapter.
        mBindingView.listTasksGroup.addHeaderView(taskCenterHeaderView.view())
        mViewModel.initData()
        // The overlay stays visible until showTasks handles a task list.
        showLoading()
    }

    override fun onBackPressed() {
        // While the popup is showing, back only dismisses it.
        if (tipsPopup != null) {
            if (tipsPopup!!.isShowing) {
                tipsPopup!!.dismiss()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Data is refreshed each time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        reloadData()
    }

    override fun registerListeners() {
        mBindingView.navBar.setOnRightTextClick(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                // The star tips popup is built lazily on first tap
                if (tipsPopup == null) {
                    val inflate = LayoutInflater.from(activity)
                        .inflate(LayoutRes2.layout_home_show_coin_tips, null)
                    val vgStarCount = inflate.findViewById<View>(IdRes2.vgStarCount)
                    vgStarCount.visibility = View.VISIBLE
                    // The popup is built on the application context rather than on the activity.
                    tipsPopup = PopupWindow(AppGlobals.appContext)
                    tipsPopup!!.contentView = inflate
                    tipsPopup!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    tipsPopup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Outside-touchable and focusable together let a tap outside the popup close
                    // it.
                    tipsPopup!!.isOutsideTouchable = true
                    tipsPopup!!.isFocusable = true
                    tipsPopup!!.setBackgroundDrawable(null)
                    val rule = inflate.findViewById<View>(IdRes2.tvRule)
                    val record = inflate.findViewById<View>(IdRes2.text_record)
                    // The rule link dismisses the popup first and then opens the star rule page.
                    rule.setOnClickListener(object : View.OnClickListener {
                        @AutoClick
                        override fun onClick(view: View) {
                            ClickTracker.track(view)
                            tipsPopup!!.dismiss()
                            WebViewActivity.open(
                                activity!!,
                                WebViewOption(WebUrlType.kStarRule.url())
                            )
                        }
                    })
                    // The record link dismisses the popup first and then opens the star record
                    // page.
                    record.setOnClickListener(object : View.OnClickListener {
                        @AutoClick
                        override fun onClick(view: View) {
                            ClickTracker.track(view)
                            tipsPopup!!.dismiss()
                            WebViewActivity.open(
                                activity!!,
                                WebViewOption(WebUrlType.kStarRecord.url())
                            )
                        }
                    })
                }
                // The same button both opens and closes the popup.
                if (tipsPopup!!.isShowing) {
                    tipsPopup!!.dismiss()
                } else {
                    // The counts are filled in each time the popup is shown.
                    val starCount = tipsPopup!!.contentView.findViewById<TextView>(IdRes2.tvStarCountNow)
                    val starTotal = tipsPopup!!.contentView.findViewById<TextView>(IdRes2.tvStarCountTotal)
                    // Missing account info, or a missing value, shows 0.
                    starCount.text = java.lang.String.valueOf(
                        mViewModel.accountInfo().getValue()
                            ?.starCount() ?: 0
                    )
                    starTotal.text = java.lang.String.valueOf(
                        mViewModel.accountInfo().getValue()
                            ?.totalStarCount() ?: 0
                    )
                    // The popup is anchored below the nav bar's right text view.
                    tipsPopup!!.showAsDropDown(mBindingView.navBar.findViewById(CommonIdRes.text_right))
                }
            }
        })
        mBindingView.reloadButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                // The overlay is shown again until showTasks hides it with the refreshed list.
                showLoading()
                reloadData()
            }
        })
    }

    /**
     * These are three separate requests; their results come back only through the observers.
     */
    fun reloadData() {
        mViewModel.refreshSignIn()
        mViewModel.refreshTasks()
        mViewModel.refreshAccount()
    }

    // Opens the star shop page full screen through the in-app web route
    fun openStarShop() {
        // The shop URL gets "rendavel_fullscreen=1&disable_back_icon=0" appended after a "?", and
        // the whole string is URL-encoded as UTF-8. Its "?" and "&" then stay inside the route's
        // url value, so "a?b=1&c=0" is sent as "a%3Fb%3D1%26c%3D0".
        RouteManager.instance().open(
            this, "/web?url=" + URLEncoder.encode(
                String.format(
                    Locale.getDefault(), "%s?%s", *arrayOf<Any>(
                        WebUrlType.kStarShoppingUrl.url(),
                        "rendavel_fullscreen=1&disable_back_icon=0"
                    )
                ), "utf-8"
            )
        )
    }

    private fun showLoading() {
        mBindingView.flLoading.visibility = View.VISIBLE
        mBindingView.loadingView.setAnimation(RawRes2.junior_homepage_loading)
        // The animation loops until the overlay is hidden.
        mBindingView.loadingView.repeatCount = ValueAnimator.INFINITE
        mBindingView.loadingView.s()
    }

    private fun showTasks(taskRewards: ArrayList<TaskGroup>) {
        // An empty list shows the empty view and hides both the list and the loading overlay.
        if (taskRewards.isEmpty()) {
            mBindingView.llTaskCenterEmpty.visibility = View.VISIBLE
            mBindingView.listTasksGroup.visibility = View.GONE
            mBindingView.flLoading.visibility = View.GONE
            mBindingView.loadingView.i()
            return
        }
        mBindingView.llTaskCenterEmpty.visibility = View.GONE
        mBindingView.listTasksGroup.visibility = View.VISIBLE
        // A new adapter is built from the groups on every update.
        mBindingView.listTasksGroup.adapter = RatingScoreView(this, taskRewards)
        // Count groups plus their tasks to decide whether the list needs bottom room
        var taskCount = 0
        // Each group counts once, plus its tasks when the list is non-null and non-empty. Groups
        // holding 1 and 2 tasks give 2 + 3 = 5, which is over 3, so 103dp of bottom padding is
        // added. A single group holding 2 tasks gives 3, so no padding is added.
        for (taskReward in taskRewards) {
            taskCount++
            if (taskReward.tasks() != null && taskReward.tasks().size != 0) {
                taskCount += taskReward.tasks().size
            }
        }
        if (taskCount > 3) {
            mBindingView.listTasksGroup.setPadding(0, 0, 0, AutoSizeUtils.dp2px(activity, 103f))
        }
        mBindingView.flLoading.visibility = View.GONE
        mBindingView.loadingView.i()
    }

    /**
     * A function object handed to the header as its sign-in toast action; it shows the weekly
     * sign-in string.
     */
    object WeeklySignToastAction : () -> Unit {
        override fun invoke() {
            ToastUtil.showRes(StringRes2.task_center_weekly_sign_today)
        }
    }

    /**
     * Shows each message from the view model as a toast.
     */
    object MessageObserver : Observer<String> {
        override fun onChanged(message: String) {
            ToastUtil.show(message)
        }
    }
}
