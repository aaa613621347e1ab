/*
 * Base for call-aware screens. When its views are looked up, it gets the call manager service
 * through ARouter. If the layout has an R.id.b3 text view, it keeps that view as a top call status
 * bar. It fills the bar from the current call session and refreshes it on every kSessionUpdate
 * event, so getBaseViews has to run before initBaseViews and before events arrive.
 */
package com.obvalia.course.detail.single

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.constants.CallEventType
import com.obvalia.course.R
import com.obvalia.talk.baseservice.service.CallManagerService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event

abstract class BaseCallActivity<VM : RendaVelViewModel, DB : ViewDataBinding> : BaseBindingActivity<VM, DB>() {

    /**
     * Null when ARouter finds nothing at the path or the result is not a CallManagerService; every
     * use goes through ?., so the bar then stays hidden.
     */
    protected var callManagerService: CallManagerService? = null

    /**
     * Null for layouts without R.id.b3; each method checks this before using !!.
     */
    protected var tvTopCallStatus: TextView? = null


    override fun getBaseViews() {
        super.getBaseViews()
        callManagerService = ARouter.getInstance().build("/freetalk/service/call/manager")
            .navigation() as? CallManagerService
        val view: TextView? = findViewById(R.id.b3)
        if (view != null) {
            tvTopCallStatus = view
            // With immersion, the top margin becomes the status bar height; layout params that are
            // not MarginLayoutParams are left unchanged.
            if (ImmersionUtil.supportImmersion()) {
                //重新设置通话状态view的位置
                val marginTop = AndroidPlatformUtil.getStatusBarHeightId(activity)
                val layoutParams: ViewGroup.LayoutParams? = tvTopCallStatus?.layoutParams
                val newParams =
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams
                    } else null
                newParams?.topMargin = marginTop
            }
        }
    }

    override fun initBaseViews() {
        super.initBaseViews()
        if (tvTopCallStatus != null) {
            updateCallStatusView()
            // A tap hands off to the service, which opens the call screen from this activity.
            tvTopCallStatus!!.setOnClickListener { callManagerService?.toNewCallActivity(activity) }
        }
    }

    override fun onEventMainThread(event: Event) {
        // Session updates are consumed here and not passed to super; every other event falls
        // through.
        if (CallEventType.kSessionUpdate == event.getType()) {
            if (tvTopCallStatus != null) {
                updateCallStatusView()
            }
            return
        }
        super.onEventMainThread(event)
    }

    /**
     * Requires a non-null tvTopCallStatus. With no session the bar is hidden; otherwise it shows
     * R.string.E while the service reports the session as calling, and R.string.G if not.
     */
    private fun updateCallStatusView() {
        val session = callManagerService?.getCurrentSession()
        if (session == null) {
            tvTopCallStatus!!.visibility = View.GONE
            return
        }

        tvTopCallStatus!!.visibility = View.VISIBLE

        if (callManagerService?.isCallSessionStatusCalling(session) == true) {
            tvTopCallStatus!!.text = getString(R.string.E)
        } else {
            tvTopCallStatus!!.text = getString(R.string.G)
        }
    }

}
