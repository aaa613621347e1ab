/*
 * Times how long each registered view stays within bounds, and calls its exposure callback when a
 * visible spell ends after at least limitShowTime milliseconds. Views enter through registerView,
 * which stores a TargetViewInfo and hooks window attach and detach. Scrolling reports through
 * viewShowStateChange, and lifecycle pause, resume and destroy act on every entry. All of these
 * funnel into onViewShowStateChanged, the only place that starts, ends or reports a spell.
 */
package cn.cydevex.ui.exposure.scrollview

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cn.cydevex.ui.exposure.BaseMonitor
import com.obvalia.utils.LogEx

/**
 * 监听ScrollView及其子类的控件曝光
 */
class ScrollViewMonitor(lifecycle: Lifecycle?) : BaseMonitor() {

    /**
     * Entries are matched by view equality and emptied on destroy.
     */
    private val targetViewInfos = mutableListOf<TargetViewInfo>()

    /**
     * With a null lifecycle, spells end only through scrolling, detach or re-registration.
     */
    init {
        lifecycle?.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestory() {
                // Visible entries are closed before the list is cleared, so an earned exposure is
                // still reported.
                for (targetViewInfo in targetViewInfos) {
                    if (targetViewInfo.isVShow) {
                        onViewShowStateChanged(targetViewInfo.targetView, false)
                    }
                }
                targetViewInfos.clear()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                for (targetViewInfo in targetViewInfos) {
                    onViewShowStateChanged(targetViewInfo.targetView, false)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Showing rechecks boundsCheck, so only views really in bounds restart timing
                // after resume.
                for (targetViewInfo in targetViewInfos) {
                    onViewShowStateChanged(targetViewInfo.targetView, true)
                }
            }
        })
    }

    // V------------------------------外部调用接口或者自身信息变化触发接口-------------------------------

    fun registerView(view: View?, exposure: (View) -> Unit) {
        if (view == null) {
            return
        }

        if (view.context == null) {
            return
        }

        _registerView(view, exposure)
    }

    private fun _registerView(view: View, exposure: (View) -> Unit) {
        // Re-registering the same view first closes its running spell under the old callback, then
        // swaps in a fresh entry with the new one. The existing attach listener still finds the
        // entry by view, so none is added.
        var targetViewInfo = findView(view)
        if (targetViewInfo != null) { // 如果之前已经注册过，要更新之前注册广告监测属性
            LogEx.debug(" 上一次注册还有效，本次只更新广告监测属性${shortStr(view.toString())}")
            onViewShowStateChanged(view, false)
            targetViewInfos[targetViewInfos.indexOf(targetViewInfo)] = TargetViewInfo(view, exposure).apply {
                setShow(boundsCheck(view))
            }
            return // 注册过是直接跳出
        }
        targetViewInfo = TargetViewInfo(view,exposure).apply {
            setShow(boundsCheck(view))
        } // 创建结构体存广告监测属性
        targetViewInfos.add(targetViewInfo)
        addViewTreeObserverListener(view)
    }

    /**
     * 每一个监测的View都需要配套一个ViewTreeObserver监听器，监测View attach和detach状态
     */
    private fun addViewTreeObserverListener(view: View) {
        view.viewTreeObserver.addOnWindowAttachListener(object :
            ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {
                onViewShowStateChanged(view, boundsCheck(view))
            }

            override fun onWindowDetached() {
                onViewShowStateChanged(view, false)
            }
        })
    }

    /**
     * 查找需要监测的View
     */
    private fun findView(view: View): TargetViewInfo? {
        if (targetViewInfos.isEmpty()) {
            return null
        }

        targetViewInfos.forEach { info ->
            if (view == info.targetView) {
                return info
            }
        }
        return null
    }

    /**
     * Example: shown at 1000 ms and hidden at 1800 ms gives 800 ms on screen. The callback fires
     * only if limitShowTime is at most 800, and either way the entry returns to hidden.
     */
    private fun onViewShowStateChanged(view: View, isShow: Boolean) {
        if (targetViewInfos.isEmpty())
            return

        val targetViewInfo = findView(view)
        if (targetViewInfo == null) {
            return
        }

        if (isShow) { // 曝光
            // An already-visible entry is left alone, so repeated show calls while scrolling keep
            // the first startTime.
            if (!targetViewInfo.isVShow) { // 确保相邻两次执行异步走到这里一定会通知
                if (boundsCheck(view)) { // 严格判断广告位在界面中是否真的完全显示
                    targetViewInfo.setShow(true)
                }
            }
        } else {
            if (!targetViewInfo.isVShow) { // 确保相邻两次执行异步走到这里一定会通知
                return
            }
            // 消失：如果满足最小有效曝光时长，则可以认定为完全曝光
            if (System.currentTimeMillis() - targetViewInfo.startTime >= limitShowTime) {
                LogEx.debug("生成一条曝光事件记录 , View:${shortStr(targetViewInfo.targetView.toString())},曝光时间:${System.currentTimeMillis() - targetViewInfo.startTime}ms")
                // 生成一条曝光记录
                targetViewInfo.exposure(targetViewInfo.targetView)
            } else {
                LogEx.debug("丢掉事件记录 , View:${shortStr(targetViewInfo.targetView.toString())},曝光时间:${System.currentTimeMillis() - targetViewInfo.startTime}ms,时长小于1秒，丢掉")
                // 走到这里是不满足曝光时长，将本次view显示丢掉，不做曝光处理
            }
            targetViewInfo.setShow(false)
        }
    }

    // ------------------------------------Scroll变化触发接口--------------------

    /**
     * 用户滑动ScrollView后，需要调用此函数通知搜索广告到可见情况
     */
    fun viewShowStateChange() {
        // In-bounds views start timing if hidden; out-of-bounds views end their spell.
        for (targetViewInfo in targetViewInfos) {
            onViewShowStateChanged(targetViewInfo.targetView, boundsCheck(targetViewInfo.targetView))
        }
    }
}
