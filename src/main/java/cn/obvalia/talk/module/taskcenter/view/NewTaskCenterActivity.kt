/*
 * Shows a task center screen with a task list, a sign-in header and a draggable star coin button.
 * initViews builds the header and button, asks the view model for initial data and starts a
 * loading animation. onResume and a tap on the network error tip call refreshData. The observers
 * in initObserver push view model values into the list, header and count label. starCount and
 * signProgress cache observed values for the click handler and the sign-state binding. A refresh
 * delay from the view model schedules one delayed task refresh on a Timer, which is cancelled when
 * a new delay arrives and in onDestroy.
 */
package cn.obvalia.talk.module.taskcenter.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.taskcenter.model.TaskItem
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.common.ViewMoveUtil
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.toast.ToastUtil
import core.common.ResourceUtils
import core.common.device.DeviceUtils
import core.talk.app.R
import core.talk.app.databinding.TaskCenterBinding
import core.talk.app.module.taskcenter.viewmodel.TaskCenterViewModel
import core.talk.app.stats.tracker.EventTracker
import shared.foundation.analytics.StatisticsUtil
import shared.foundation.kit.ui.activity.BaseActivity
import shared.foundation.kit.ui.web.WebUrlType
import shared.foundation.router.RouteManager
import java.net.URLEncoder
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class NewTaskCenterActivity : BaseActivity<TaskCenterViewModel, TaskCenterBinding>() {
  /**
   * Holds at most one pending delayed refresh, because each new delay cancels the previous one
   * before replacing it.
   */
  private var timer: Timer? = null
  private var refreshTask: TimerTask? = null
  private var taskAdapter: TaskAdapter? = null
  private lateinit var headerView: TaskCenterHeaderView
  /**
   * Holds the last observed progress, with null stored as 0. A sign state that arrives before any
   * progress is bound with 0.
   */
  private var signProgress = 0
  /**
   * Stays null until the first count is observed.
   */
  private var starCount: Int? = null

  override fun getLayoutResId() = R.layout.activity_new_task_center

  override fun initViews() {
    mBindingView.navBar.setTitleTextColor(ResourceUtils.getColor(this, R.color.white))
    mBindingView.navBar.setRightTextColor(ResourceUtils.getColor(this, R.color.white))
    mBindingView.navBar.setBackImageResource(R.drawable.base_nav_back_new_white)
    // headerView is lateinit and the observers write to it, so it must be assigned before any of
    // them fires.
    headerView = TaskCenterHeaderView(this)
    mBindingView.listTasksGroup.addHeaderView(headerView.getView())
    setupStarCoinButton()
    mViewModel.loadInitialData()
    showLoadingAnimation()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so returning to the screen reloads tasks, the star count and sign
    // info.
    refreshData()
  }

  override fun onDestroy() {
    cancelTimers()
    super.onDestroy()
  }

  private fun refreshData() {
    mViewModel.refreshTasks()
    mViewModel.refreshStarCount()
    mViewModel.refreshSignInfo()
  }

  override fun registerListeners() {
    mBindingView.llNetworkErrorTips.setOnClickListener(object : View.OnClickListener {
      @AutoClick
      override fun onClick(view: View) {
        ClickTracker.trackClick(view)
        // The overlay is hidden only in updateTaskList, so it stays visible until a task list
        // arrives.
        showLoadingAnimation()
        refreshData()
      }
    })
  }

  override fun initObserver() {
    // 自动绑定
    mBindingView.lifecycleOwner = this
    mViewModel.observeStarCount(this, Observer { count ->
      starCount = count
      // A null count is displayed as 0.
      mBindingView.tvSuspendStarCoinNum.text = String.format(Locale.getDefault(), "%d", count ?: 0)
    })
    mViewModel.observeToast(this, ToastObserver)
    // 监听任务列表变化
    mViewModel.observeTaskGroups(this, Observer { data -> updateTaskList(data ?: ArrayList()) })
    mViewModel.observeShowSignIn(this, Observer { isShow -> headerView.setShowSignIn(isShow == true) })
    mViewModel.observeSignState(this, Observer { signState ->
      headerView.bindSignState(signState, signProgress, {
        mViewModel.signIn()
      }, WeeklySignToastAction)
    })
    mViewModel.observeBoxStatus(this, Observer { info -> headerView.setBoxStatus(info == true) })
    mViewModel.observeSignProgress(this, Observer { progress ->
      signProgress = progress ?: 0
      headerView.setSignProgress(signProgress)
    })
    mViewModel.observeRefreshDelay(this, Observer { second ->
      cancelTimers()
      // The delay is capped at 30 s and otherwise gets one extra second. For example, 10 gives 11
      // s, 45 gives 30 s, and null gives 0 s, which refreshes at once.
      val time = if (second != null) {
        if (second > 30) {
          30L
        } else {
          second + 1L
        }
      } else {
        0L
      }
      refreshTask = object : TimerTask() {
        override fun run() {
          // Timer runs this on its own background thread, not the main thread.
          mViewModel.refreshTasks()
        }
      }
      timer = Timer().apply { schedule(refreshTask, time * 1000) }
    })
  }

  private fun setupStarCoinButton() {
    mBindingView.flSuspendStarCoin.visibility = View.VISIBLE
    mBindingView.flSuspendStarCoin.setOnClickListener(object : View.OnClickListener {
      @AutoClick
      override fun onClick(view: View) {
        ClickTracker.trackClick(view)
        StatisticsUtil.onEvent(
            this@NewTaskCenterActivity, "star_coin_jar", "starpot_taskfloat_click")
        var router = "/junior_star_coin/my_starcoin"
        val isPad = DeviceUtils.isPad(activity)
        // On a pad the route gains a "/pad" suffix, giving "/junior_star_coin/my_starcoin/pad".
        if (isPad) {
          router += "/pad"
        }
        // A count that has not arrived yet, or arrived as null, is passed as 0.
        ARouter.getInstance().build(router).withInt("starCount", starCount ?: 0).navigation()
      }
    })

    val viewMoveUtil = ViewMoveUtil.Builder(mBindingView.flSuspendStarCoin)
    viewMoveUtil.setGravity("RightBottom")
    viewMoveUtil.setOnMoveListener(object : ViewMoveUtil.OnMoveListener {
      override fun onMoving(l: Int, t: Int, oldl: Int, oldt: Int) {}

      override fun onMoveFinished(left: Int, top: Int, right: Int, bottom: Int) {
        val params = mBindingView.flSuspendStarCoin.layoutParams
        val lp = params as ViewGroup.MarginLayoutParams
        lp?.let {
          val minBottom = ResourceUtils.getDimension(this@NewTaskCenterActivity, R.dimen.space_60).toInt()
          val maxBottom = AndroidVersion.getScreenHeight(this@NewTaskCenterActivity) -
              ResourceUtils.getDimension(this@NewTaskCenterActivity, R.dimen.space_200).toInt()
          // Only values outside [minBottom, maxBottom] change bottomMargin. A value inside that
          // range keeps the existing margin.
          if (bottom > maxBottom) {
            lp.bottomMargin = maxBottom
          } else if (bottom < minBottom) {
            lp.bottomMargin = minBottom
          }
          val minMargin = ResourceUtils.getDimension(this@NewTaskCenterActivity, R.dimen.space_15).toInt()
          // Snaps horizontally to one of two margins. For example, with a screen width of 1080, a
          // width of 100 and minMargin 45, a right value above 490 gives rightMargin 935, and
          // otherwise it gives 45.
          if (right + mBindingView.flSuspendStarCoin.width / 2 >
              AndroidVersion.getScreenWidth(this@NewTaskCenterActivity) / 2) {
            lp.rightMargin = AndroidVersion.getScreenWidth(this@NewTaskCenterActivity) -
                mBindingView.flSuspendStarCoin.width - minMargin
          } else {
            lp.rightMargin = minMargin
          }
          mBindingView.flSuspendStarCoin.layoutParams = lp
        }
      }
    })
    viewMoveUtil.build()
  }

  private fun cancelTimers() {
    // Each call is a no-op when nothing has been scheduled yet. purge removes the cancelled task
    // from the timer's queue.
    refreshTask?.cancel()
    timer?.cancel()
    timer?.purge()
  }

  /**
   * A single shared instance that shows each message exactly as received, including null.
   */
  private object ToastObserver : Observer<String?> {
    override fun onChanged(t: String?) {
      ToastUtil.showMessage(t)
    }
  }

  private fun showLoadingAnimation() {
    mBindingView.flLoading.visibility = View.VISIBLE
    mBindingView.loadingView.setAnimation(R.raw.junior_homepage_loading)
    mBindingView.loadingView.repeatCount = LottieDrawable.INFINITE
    mBindingView.loadingView.s()
  }

  /**
   * Passed to bindSignState next to the sign-in callback, and always shows the same fixed string.
   */
  private object WeeklySignToastAction : () -> Unit {
    override fun invoke() {
      ToastUtil.showMessageRes(R.string.task_center_weekly_sign_today)
    }
  }

  private fun updateTaskList(data: ArrayList<TaskItem>) {
    // With an empty list, the screen shows the empty view, hides both the list and the loading
    // overlay, and returns before touching the adapter.
    if (data.isEmpty()) {
      mBindingView.llTaskCenterEmpty.visibility = View.VISIBLE
      mBindingView.listTasksGroup.visibility = View.GONE
      mBindingView.flLoading.visibility = View.GONE
      mBindingView.loadingView.i()
      return
    }
    mBindingView.llTaskCenterEmpty.visibility = View.GONE
    mBindingView.listTasksGroup.visibility = View.VISIBLE

    // The adapter is created once, from the first non-empty list. Later lists reach it only
    // through setData.
    if (null == taskAdapter) {
      taskAdapter = TaskAdapter(this, data)
      mBindingView.listTasksGroup.adapter = taskAdapter
    }
    data.forEach {
      if (it.getTasks() != null && it.getTasks().size != 0) {
        it.getTasks().size
      }
    }
    taskAdapter?.setData(data)
    // Rebinds every row, because no finer change notification is sent.
    taskAdapter?.notifyDataSetChanged()
    mBindingView.flLoading.visibility = View.GONE
    mBindingView.loadingView.i()
  }

  fun openStarShop() {
    var url = String.format(Locale.getDefault(), "%s?%s",
        WebUrlType.kStarShoppingUrl.url(),
        "rendavel_fullscreen=1&disable_back_icon=0")
    // Encodes the whole address in UTF-8, so its "?" and "&" stay inside the url parameter of the
    // /web route.
    url = "/web?url=" + URLEncoder.encode(url, "utf-8")
    RouteManager.getInstance().open(this, url)
  }

  companion object {
    fun launch(context: Context) {
      // Records a Task_Center entry event on every call, then starts this activity with no extras.
      EventTracker.onEvent(context, "Task_Center", "页面进入")
      val intent = Intent(context, NewTaskCenterActivity::class.java)
      context.startActivity(intent)
    }
  }
}
